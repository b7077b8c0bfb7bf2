/*
 * Runs a fight from the simulation screen and checks the replay it leads to, and checks that an
 * arena too small for the chosen warriors and distance is refused with its message and a way back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class SimulationTest extends ClientDriver {

    @Test
    public void fightShowsTheReplayOfTheServersFight() throws Exception {
        String user = login();
        store(";name Imp\nMOV 0, 1", ";name Dwarf\nADD #4, 3\nMOV 2, @2\nJMP -2\nDAT #0, #0");
        SimulationDialog s = fight(10, 200, user + "@Dwarf", user + "@Imp");
        Replay r = await(Replay.class);
        // the waiting screen's animation ends with it
        BooleanSupplier animating = () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().equals("WaitingDialog$WaitAnimation"));
        waitFor(() -> !animating.getAsBoolean());
        assertFalse(animating.getAsBoolean());
        // The dialog keeps the chosen warriors in the order of their slots.
        assertArrayEquals(new String[] { user + "@Dwarf", user + "@Imp" }, s.playerList);
        assertEquals(200, field(r, "arenaSize"));
        Vector<HistoryElement> history = (Vector<HistoryElement>) field(r, "history");
        // Step 1 comes from no source cell, -1, while step 2 carries Dwarf's ADD as its source
        // instruction.
        assertEquals(-1, history.get(1).sourcePosition);
        assertEquals(14, history.get(1).changes.get(0).pc);
        assertEquals(Opcode.ADD, history.get(2).sourceInstruction.opcode);
        assertEquals(3, history.get(2).changes.get(0).pc);
        menu(r, 185, 19);
        await(MainMenu.class);
    }

    @Test
    public void refusedValueShowsItsMessageAndBackLeads() throws Exception {
        String user = login();
        store(";name Imp\nMOV 0, 1");
        // Size 21 with distance 10 is refused for two one-line Imps.
        SimulationDialog s = fight(10, 21, user + "@Imp", user + "@Imp");
        ErrorDialog e = await(ErrorDialog.class);
        assertTrue(shows(e, "The warriors and their distances do not fit into the arena."));
        press("OK");
        // OK returns to the same simulation dialog object, so its entries stay as they were.
        assertEquals(s, await(SimulationDialog.class));
        press("Back");
        await(MainMenu.class);
    }
}

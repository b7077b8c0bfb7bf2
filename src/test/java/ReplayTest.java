/*
 * Replays small fights and checks the replay screen's state through its private fields: history
 * position, arena cells, ranking and speed. Menu actions go through ClientDriver.menu at fixed
 * offsets from the bottom, which the inline notes name, and each test ends by clicking the
 * back-to-menu spot at 185, 19.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JSpinner;

import org.junit.Test;

public class ReplayTest extends ClientDriver {

    /**
     * Imp copies itself one cell forward each turn; Dead is a single DAT, so it dies as soon as it
     * runs.
     */
    static final String IMP = ";name Imp\nMOV 0, 1";
    static final String DEAD = ";name Dead\nDAT 0, 0";

    /** Imp at cell 0 against Dead at cell 6 of 20: Dead dies in cycle 1, after 4 steps. */
    Replay impAgainstDead() throws Exception {
        String user = login();
        store(IMP, DEAD);
        return replay(5, 20, user + "@Imp", user + "@Dead");
    }

    /**
     * Shows a cell as opcode, both operand values, the owning player and the players who died
     * there, e.g. DAT 0, 0 of 2 deaths [2].
     */
    static String cell(Replay r, int i) {
        Object cell = ((Object[]) field(r, "arena"))[i];
        Instruction in = (Instruction) field(cell, "instruction");
        return in.opcode + " " + in.opA.value + ", " + in.opB.value + " of " + field(cell, "actionTaker") + " deaths " + field(cell, "deathOf");
    }

    /**
     * Lists each player in ranking order as id:acCycle:lostAgainst, with a space after each.
     */
    static String ranking(Replay r) {
        String ranking = "";
        for (Object p : (Object[]) field(r, "sortedPlayerInfo")) {
            ranking += field(p, "id") + ":" + field(p, "acCycle") + ":" + field(p, "lostAgainst") + " ";
        }
        return ranking;
    }

    static int position(Replay r) {
        return (Integer) field(r, "historyPosition");
    }

    @Test
    public void replayPlaysTheFightToItsEnd() throws Exception {
        Replay r = impAgainstDead();
        assertEquals(800, r.getSpeed());
        // There are four steps in all: loading Imp, loading Dead, Imp's copy into cell 1 and
        // Dead's death at cell 6.
        waitFor(() -> position(r) == 4);
        assertEquals(4, position(r));
        assertEquals("MOV 0, 1 of 1 deaths []", cell(r, 1));
        assertEquals("DAT 0, 0 of 2 deaths [2]", cell(r, 6));
        // the survivor ranks first with an infinite lifetime, Dead lost against its own cell
        assertEquals("0:-1:-1 1:1:2 ", ranking(r));
        waitFor(() -> r.getSpeed() == 0);
        assertEquals(0, r.getSpeed());
        assertEquals(-800, field(field(r, "playButton"), "savedSpeed"));
        menu(r, 185, 19);
        await(MainMenu.class);
    }

    @Test
    public void stepsForwardAndBackRestoreCellsOwnersAndDeaths() throws Exception {
        Replay r = impAgainstDead();
        menu(r, 33, 46); // to start; again, after a step the playing replay may have been taking
        Thread.sleep(100);
        menu(r, 33, 46);
        // Position 0 comes before any warrior is loaded, so cell 0 is an empty DAT 0, 0 with owner
        // 0.
        assertEquals(0, position(r));
        assertEquals("DAT 0, 0 of 0 deaths []", cell(r, 0));

        menu(r, 132, 26); // step forward
        // Two steps forward load both warriors, Dead at cell 6 for distance 5.
        menu(r, 132, 26);
        assertEquals("MOV 0, 1 of 1 deaths []", cell(r, 0));
        assertEquals("DAT 0, 0 of 2 deaths []", cell(r, 6));
        menu(r, 132, 26);
        assertEquals("MOV 0, 1 of 1 deaths []", cell(r, 1));
        // Stepping back undoes Imp's copy, restoring cell 1's instruction and owner.
        menu(r, 62, 26); // step back
        assertEquals("DAT 0, 0 of 0 deaths []", cell(r, 1));

        menu(r, 161, 46); // to end
        assertEquals(4, position(r));
        assertEquals("DAT 0, 0 of 2 deaths [2]", cell(r, 6));
        menu(r, 62, 26);
        assertEquals("DAT 0, 0 of 2 deaths []", cell(r, 6));
        assertEquals(3, position(r));
        // undone, the last step takes back the survivor's infinite lifetime
        assertEquals("0:1:-1 1:1:-1 ", ranking(r));
        menu(r, 132, 26);
        assertEquals("0:-1:-1 1:1:2 ", ranking(r));
        menu(r, 185, 19);
    }

    @Test
    public void goToCycleJumpsThroughTheDialog() throws Exception {
        Replay r = impAgainstDead();
        menu(r, 161, 46);
        assertEquals(4, position(r));
        Thread answer = answer(w -> w instanceof java.awt.Dialog && "Jump".equals(((java.awt.Dialog) w).getTitle()), jump -> {
            ((JSpinner) jump.getComponent(1)).setValue(0);
            ((JButton) jump.getComponent(2)).doClick();
        });
        // The answer thread sets the Jump dialog's spinner to 0 and clicks its button once this
        // click opens it; join waits for that.
        menu(r, 97, 26);
        answer.join();
        assertEquals(0, field(r, "acPosition"));
        // both warriors stay loaded, only the steps of cycle 1 are undone
        assertEquals(2, position(r));
        assertEquals("DAT 0, 0 of 2 deaths []", cell(r, 6));
        assertEquals("DAT 0, 0 of 0 deaths []", cell(r, 1));
        menu(r, 185, 19);
    }

    @Test
    public void speedButtonsChangeRateAndDirection() throws Exception {
        String user = login();
        store(IMP);
        Replay r = replay(5, 20, user + "@Imp", user + "@Imp");
        assertEquals(800, r.getSpeed());
        // The speeds trace the buttons: the right one halves a forward value, 800 to 400; the left
        // one doubles it back to 800, then turns it into backward play at -1400, where it halves
        // to -700; two right clicks then go to -1400 and on to forward 1400.
        menu(r, 132, 46); // faster
        assertEquals(400, r.getSpeed());
        menu(r, 62, 46); // slower
        assertEquals(800, r.getSpeed());
        menu(r, 62, 46);
        assertEquals(-1400, r.getSpeed());
        menu(r, 62, 46);
        assertEquals(-700, r.getSpeed());
        menu(r, 132, 46);
        menu(r, 132, 46);
        assertEquals(1400, r.getSpeed());
        menu(r, 97, 46); // pause
        assertEquals(0, r.getSpeed());
        menu(r, 132, 46);
        // While paused, the faster button leaves 0, and play brings back the last speed, 1400.
        assertEquals(0, r.getSpeed());
        menu(r, 97, 46); // play
        assertEquals(1400, r.getSpeed());
        menu(r, 185, 19);
    }

    @Test
    public void mouseZoomsPansAndShowsTheHoveredCell() throws Exception {
        Replay r = impAgainstDead();
        double cell = (Double) field(r, "elementDim");
        r.mouseMoved(new MouseEvent(r, MouseEvent.MOUSE_MOVED, 0, 0, (int) (1.5 * cell), (int) (1.5 * cell), 0, false));
        assertEquals(true, field(r, "marked"));
        assertEquals(7, field(r, "markedID"));

        click(r, 300, 200, MouseEvent.BUTTON1);
        // A left click sets scaleTo to half the height divided by the cell size, e.g. 0.5 * 600 /
        // 10 = 30, and the zoom animation then brings scaleFactor to within 0.005 of it.
        assertEquals(0.5 * r.getHeight() / cell, (Double) field(r, "scaleTo"), 0.001);
        waitFor(() -> (Double) field(r, "scaleTo") - (Double) field(r, "scaleFactor") <= 0.005);
        double x = (Double) field(r, "translateX");
        r.mousePressed(new MouseEvent(r, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 200, 1, false, MouseEvent.BUTTON1));
        r.mouseDragged(new MouseEvent(r, MouseEvent.MOUSE_DRAGGED, 0, 0, 280, 200, 1, false, MouseEvent.BUTTON1));
        r.mouseReleased(new MouseEvent(r, MouseEvent.MOUSE_RELEASED, 0, 0, 280, 200, 1, false, MouseEvent.BUTTON1));
        // Dragging 20 pixels left moves the view by the same 20 pixels.
        assertEquals(x - 20, (Double) field(r, "translateX"), 0.001);

        click(r, 300, 200, MouseEvent.BUTTON3);
        assertTrue((Double) field(r, "scaleTo") < 1.1);
        menu(r, 185, 19);
    }

    /**
     * Sends only press and release, the pair the replay's zoom reacts to.
     */
    static void click(Replay r, int x, int y, int button) {
        r.mousePressed(new MouseEvent(r, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
        r.mouseReleased(new MouseEvent(r, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, button));
    }
}

/*
 * Drives the warriors screen: the tree of users and their warriors, saving, editing, deleting and
 * faulty code, the hints for a missing name, opening a local file and starting a fight with the
 * selected warrior. Tests that need two users open a second Main and swap the main field, since
 * every screen helper reads the window that main points to.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTree;

import org.junit.Test;

public class WarriorDialogTest extends ClientDriver {

    static final String IMP = ";name Imp\nMOV 0, 1";

    /**
     * Lists the label of each visible tree row, top to bottom.
     */
    static List<String> rows(WarriorDialog d) {
        JTree tree = (JTree) field(d, "tree");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
        }
        return rows;
    }

    static List<String> warriors(WarriorDialog d, String user) {
        JTree tree = (JTree) field(d, "tree");
        List<String> warriors = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            // Depth 3 means root, user and warrior, so only that user's warriors count.
            if (tree.getPathForRow(i).getPathCount() == 3 && tree.getPathForRow(i).getPathComponent(1).toString().equals(user)) {
                warriors.add(tree.getPathForRow(i).getLastPathComponent().toString());
            }
        }
        return warriors;
    }

    /** Logs in as a new user with an Imp, and opens the warriors screen. */
    WarriorDialog edit(String... code) throws Exception {
        // Saves each given code in turn; with none, nothing is saved.
        login();
        press("Edit");
        await(WarriorDialog.class);
        for (String c : code) {
            save(c);
        }
        return (WarriorDialog) screen();
    }

    @Test
    public void treeListsUsersWithTheOwnFirstAndReloadsThem() throws Exception {
        Main first = main;
        String other = edit(";name Early\nJMP 0").parent.username;
        main = new Main();
        WarriorDialog d = edit(";name Own\nJMP 0");
        String user = d.parent.username;
        // The tree starts with New warrior, then the logged-in user with their own warriors.
        assertEquals(List.of("New warrior", user, "Own"), rows(d).subList(0, 3));
        assertEquals(List.of("Early"), warriors(d, other));

        Main second = main;
        main = first;
        // With main pointing at the first window, save adds Late for the other user there; the
        // second tree learns of it only when that user's node is selected.
        save(";name Late\nJMP 0");
        main = second;
        assertEquals(List.of("Early"), warriors(d, other));
        select(d, other);
        assertEquals(List.of("Early", "Late"), warriors(d, other));

        main = first;
        save(";name Latest\nJMP 0");
        main = second;
        // Update reloads the tree, showing Latest without any selection.
        press("Update");
        assertEquals(List.of("Early", "Late", "Latest"), warriors(d, other));
        // @After disposes only the window main points to, so the first one is closed here.
        first.dispose();
    }

    @Test
    public void newWarriorIsSavedAndShown() throws Exception {
        String user = edit(IMP).parent.username;
        WarriorDialog d = (WarriorDialog) screen();
        assertEquals(List.of("New warrior", user, "Imp"), rows(d).subList(0, 3));
    }

    @Test
    public void faultyWarriorIsNotSavedAndItsLineHighlighted() throws Exception {
        WarriorDialog d = edit(";name Bad\nMOV 0, 1\nFOO 1");
        assertEquals("\"Bad\" not saved: ", text(d, "titleLabel"));
        assertEquals("Unknown opcode FOO", text(d, "messageLabel"));
        assertEquals(2, field(field(d, "hl"), "line"));

        save(";name Bad\nMOV 0, 1, 2");
        assertEquals("More than two operands", text(d, "messageLabel"));
        save(";name Bad\nMOV 0, x");
        assertEquals("Bad operand x", text(d, "messageLabel"));
        assertEquals(1, field(field(d, "hl"), "line"));
        save(";name Bad\n; no code");
        assertEquals("No instruction", text(d, "messageLabel"));
        // None of the faulty versions was stored.
        assertEquals(List.of(), warriors(d, d.parent.username));
    }

    @Test
    public void warriorWithoutNameGetsTheHint() throws Exception {
        WarriorDialog d = edit();
        // Typing code without a ;name line shows the hint in place of a name.
        type(d, "MOV 0, 1");
        assertEquals("Warrior: No name is given.", text(d, "warriorNameLabel"));
        assertEquals("To save your warrior, insert a ;name yourWarriorName without space.", text(d, "messageLabel"));
        press("Save");
        assertEquals("No ;name line", text(d, "messageLabel"));
    }

    @Test
    public void ownWarriorIsShownAndEdited() throws Exception {
        WarriorDialog d = edit(IMP);
        String user = d.parent.username;
        select(d, user, "Imp");
        assertEquals(IMP, text(d, "editor"));

        // Changes the code of the selected Imp, then saves it over the stored one.
        type(d, IMP + "\nDAT #0, #0");
        press("Save");
        assertEquals("\"Imp\" successfully saved.", text(d, "titleLabel"));
        // Selecting another node and then Imp again loads the code anew, showing the saved text.
        select(d, "New warrior");
        select(d, user, "Imp");
        assertEquals(IMP + "\nDAT #0, #0", text(d, "editor"));

        press("Back");
        press("Exit");
        // Another new user sees the owner's Imp in the tree but only a notice in place of its
        // code.
        login("user" + System.nanoTime(), "x", "localhost:" + port);
        await(MainMenu.class);
        press("Edit");
        d = await(WarriorDialog.class);
        select(d, user, "Imp");
        assertEquals("Sorry, you can just see your own warriors.", text(d, "editor"));
    }

    @Test
    public void deleteRemovesTheWarrior() throws Exception {
        WarriorDialog d = edit(IMP, ";name Dwarf\nADD #4, 3\nMOV 2, @2\nJMP -2\nDAT #0, #0");
        select(d, d.parent.username, "Imp");
        press("Delete");
        assertEquals("\"Imp\" successfully deleted.", text(d, "titleLabel"));
        assertEquals(List.of("Dwarf"), warriors(d, d.parent.username));
    }

    @Test
    public void openShowsALocalFile() throws Exception {
        WarriorDialog d = edit();
        File file = File.createTempFile("warrior", ".txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write(IMP);
        }
        // A thread waits for the Open chooser, selects the temporary file and approves it; join
        // waits until it has done so.
        Thread chooser = answer(w -> w instanceof javax.swing.JDialog && "Open".equals(((javax.swing.JDialog) w).getTitle()), w -> {
            JFileChooser fc = (JFileChooser) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        press("Open ...");
        chooser.join();
        // The editor shows the file's text after a leading newline.
        assertEquals("\n" + IMP, text(d, "editor"));
    }

    @Test
    public void fightOpensTheSimulationWithTheWarrior() throws Exception {
        WarriorDialog d = edit(IMP, ";name Dwarf\nADD #4, 3\nMOV 2, @2\nJMP -2\nDAT #0, #0");
        select(d, d.parent.username, "Imp");
        press("Fight!");
        SimulationDialog s = await(SimulationDialog.class);
        // The first warrior slot of the simulation screen is preset to the selected user@Imp.
        assertEquals(d.parent.username + "@Imp", ((javax.swing.JComboBox) ((Object[]) field(s, "warrior"))[0]).getSelectedItem());
    }
}

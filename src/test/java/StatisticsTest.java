/*
 * Plays short fights between fresh warriors, then checks the statistics screen: per-warrior totals
 * and lifetimes, the opponent sub table for a selected row, Update after fights from a second
 * window, rank order by score, and sorting by header clicks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class StatisticsTest extends ClientDriver {

    static final String IMP = ";name Imp\nMOV 0, 1";
    static final String DEAD = ";name Dead\nDAT 0, 0";
    static final String DEAD2 = ";name Deader\nDAT 1, 1";

    /** Fights from the main menu and goes back to it from the replay. */
    void fightAndLeave(String... warriors) throws InterruptedException {
        // Fights at distance 5 in an arena of 30 cells and leaves the replay at once through its
        // menu.
        menu(replay(5, 30, warriors), 185, 19);
        await(MainMenu.class);
    }

    /** The row's warrior, wins, draws, losses and lifetime. */
    static List<Object> results(JTable table, int row) {
        List<Object> values = new ArrayList<Object>();
        // Reads the last five columns, so it fits both the main table, which starts with a rank,
        // and the sub table.
        for (int c = table.getColumnCount() - 5; c < table.getColumnCount(); c++) {
            values.add(table.getValueAt(row, c));
        }
        return values;
    }

    static int row(JTable table, String warrior) {
        for (int i = 0; i < table.getRowCount(); i++) {
            // Column 1 holds the user@warrior name.
            if (warrior.equals(table.getValueAt(i, 1))) {
                return i;
            }
        }
        throw new AssertionError("no row " + warrior);
    }

    static void clickHeader(JTable table, int column) {
        JTableHeader header = table.getTableHeader();
        Rectangle r = header.getHeaderRect(column);
        // Dispatches the click 5 pixels inside the column's header cell, where the header's mouse
        // listeners receive it.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
    }

    static void assertOrdered(JTable table, int column, int direction) {
        for (int i = 1; i < table.getRowCount(); i++) {
            // Direction 1 requires each row's value to be at most the next one's, and -1 requires
            // it to be at least the next one's.
            assertTrue(direction * ((Comparable) table.getValueAt(i - 1, column)).compareTo(table.getValueAt(i, column)) <= 0);
        }
    }

    @Test
    public void statisticsShowTheFightsResults() throws Exception {
        String user = login();
        store(IMP, DEAD);
        fightAndLeave(user + "@Imp", user + "@Dead");
        press("Stats");
        StatisticsDialog s = await(StatisticsDialog.class);
        // a survivor lives all 32000 cycles, Dead dies in cycle 1
        assertEquals(List.of(user + "@Imp", 1, 0, 0, 32000), results(s.table, row(s.table, user + "@Imp")));
        assertEquals(List.of(user + "@Dead", 0, 0, 1, 1), results(s.table, row(s.table, user + "@Dead")));

        // Selecting Imp's row fills the sub table with one row per opponent, here only Dead.
        s.table.setRowSelectionInterval(row(s.table, user + "@Imp"), row(s.table, user + "@Imp"));
        assertEquals(1, s.subTable.getRowCount());
        assertEquals(List.of(user + "@Dead", 1, 0, 0, 32000), results(s.subTable, 0));

        // A second window logs in as another user and fights the same warriors in reverse order;
        // the first window sees this only after Update, when Imp has 2 wins.
        Main first = main;
        main = new Main();
        login();
        fightAndLeave(user + "@Dead", user + "@Imp");
        main.dispose();
        main = first;
        press("Update");
        assertEquals(List.of(user + "@Imp", 2, 0, 0, 32000), results(s.table, row(s.table, user + "@Imp")));
        press("Back");
        await(MainMenu.class);
    }

    @Test
    public void rowsAreRankedTotalledAndSortedByHeaderClicks() throws Exception {
        String user = login();
        store(IMP, DEAD, DEAD2);
        fightAndLeave(user + "@Imp", user + "@Dead");
        fightAndLeave(user + "@Deader", user + "@Imp");
        fightAndLeave(user + "@Dead", user + "@Deader");
        press("Stats");
        StatisticsDialog s = await(StatisticsDialog.class);
        JTable t = s.table;
        for (int i = 0; i < t.getRowCount(); i++) {
            assertEquals(i + 1, t.getValueAt(i, 0));
            // The score is 3 per win plus 1 per draw and must not rise from one row to the next;
            // ranks count from 1.
            int score = 3 * (Integer) t.getValueAt(i, 2) + (Integer) t.getValueAt(i, 3);
            assertTrue(i == 0 || score <= 3 * (Integer) t.getValueAt(i - 1, 2) + (Integer) t.getValueAt(i - 1, 3));
        }
        // Deader's lifetime is the mean of 1 against Imp and 32000 for the draw against Dead
        assertEquals(List.of(user + "@Imp", 2, 0, 0, 32000), results(t, row(t, user + "@Imp")));
        assertEquals(List.of(user + "@Deader", 0, 1, 1, 16000), results(t, row(t, user + "@Deader")));

        // The first click on a column sorts ascending, the second descending, and a click on
        // another column starts ascending again.
        clickHeader(t, 2);
        assertOrdered(t, 2, 1);
        clickHeader(t, 2);
        assertOrdered(t, 2, -1);
        clickHeader(t, 1);
        assertOrdered(t, 1, 1);

        List<Integer> signalled = new ArrayList<Integer>();
        // Records the sub table's row count at every change it signals.
        s.subTable.getModel().addTableModelListener(e -> signalled.add(s.subTable.getModel().getRowCount()));
        t.setRowSelectionInterval(row(t, user + "@Imp"), row(t, user + "@Imp"));
        assertEquals(2, s.subTable.getRowCount());
        // the last change the sub table hears of has the new rows
        assertEquals(2, (int) signalled.get(signalled.size() - 1));
        assertEquals(List.of(user + "@Dead", 1, 0, 0, 32000), results(s.subTable, 0));
        // Both opponent rows must have a value in each of their five cells.
        for (int i = 0; i < 2; i++) {
            for (int c = 0; c < 5; c++) {
                assertNotNull(s.subTable.getValueAt(i, c));
            }
        }
        t.setRowSelectionInterval(row(t, user + "@Deader"), row(t, user + "@Deader"));
        // Deader's first opponent row is its loss to Imp, which it survived for 1 cycle.
        assertEquals(List.of(user + "@Imp", 0, 0, 1, 1), results(s.subTable, 0));
    }
}

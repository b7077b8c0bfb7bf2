/*
 * Shows fight statistics in two linked tables: a ranking of every warrior found in a list of
 * SingleFight records fetched when the dialog is built, and a per-opponent breakdown for the
 * warrior selected in that ranking. getSingleFights fills the shared list field, which both table
 * models read directly. StatsTableModel turns that list into ranked rows, and a selection listener
 * passes the chosen row's warrior name to SubTableModel.setDataOf. ResultRenderer and
 * CyclesRenderer draw each number as a proportional bar behind its text. Update fetches the list
 * again and rebuilds the ranking model, sorter and renderers; Back switches to the main menu.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

class StatisticsDialog extends Dialog implements ActionListener {

    /**
     * Joins names into keys: "u@w" for display and sub-table lookup, and "u@w@hash" for the
     * ranking's distinct warriors.
     */
    private final String separator = "@";
    RoundButton backButton = null;
    RoundButton updateButton = null;
    /**
     * Read in place by both table models, so it must be assigned before either model is built or
     * refilled.
     */
    Vector<SingleFight> list = null;
    JTable table = null;
    StatsTableModel model = null;
    TableSorter sorter = null;
    JScrollPane tableView = null;
    JTable subTable = null;
    SubTableModel subModel = null;
    TableSorter subSorter = null;
    JScrollPane subTableView = null;

    private class SubTableModel extends AbstractTableModel {

        private String[] header = {"Versus", "Wins", "Draws", "Losses", "Lifetime"};
        /**
         * A single placeholder row, so the sub-table has something to show before any warrior is
         * selected.
         */
        private Object[][] data = {{"n/a", new Integer(0), new Integer(0), new Integer(0), new Integer(0)}};

        public SubTableModel() {
            setDataOf(null);
        }

        /**
         * Rebuilds the rows for one "user@warrior" name, with one row per fight involving it,
         * always seen from that warrior's side. A null name restores the placeholder row. The name
         * must contain the separator.
         */
        public void setDataOf(String name) {
            if (name == null) {
                header[0] = " vs. ";
                // subTable is still null while the constructor of this model runs, so the header
                // is updated only on later calls.
                if (subTable != null) {
                    // JTable copies header values into its column model when the columns are
                    // created, and fireTableDataChanged does not recreate them, so the visible
                    // header has to be set here as well as in header[].
                    subTable.getColumnModel().getColumn(0).setHeaderValue(" vs ");
                    subTable.getTableHeader().repaint();
                }
                // A new array is needed because an earlier selection may have left any number of
                // rows.
                data = new Object[1][5];
                data[0][0] = "n/a";
                data[0][1] = new Integer(0);
                data[0][2] = new Integer(0);
                data[0][3] = new Integer(0);
                data[0][4] = new Integer(0);
                fireTableDataChanged();
                return;
            }

            header[0] = name + " vs. ";
            if (subTable != null) {
                subTable.getColumnModel().getColumn(0).setHeaderValue(name + " vs. ");
                subTable.getTableHeader().repaint();
            }

            // name has the form "user@warrior"
            String userName = name.substring(0, name.lastIndexOf(separator));
            String warriorName = name.substring(name.lastIndexOf(separator) + 1, name.length());

            Vector<String> insertedWarriors = new Vector<String>();

            for (SingleFight s : list) {
                if (!insertedWarriors.contains(s.userName + separator + s.warriorName)) {
                    insertedWarriors.add(s.userName + separator + s.warriorName);
                } else if (!insertedWarriors.contains(s.againstUserName + separator + s.againstWarriorName)) {
                    insertedWarriors.add(s.againstUserName + separator + s.againstWarriorName);
                }
            }

            int nRow = 0;

            // Each fight yields at most one row, so list.size() is an upper bound; the array is
            // trimmed once the rows are filled.
            data = new Object[list.size()][5];

            for (SingleFight s : list) {
                try {
                    // The selected warrior is on the first side here, so its values are copied as
                    // stored. The continue stops a fight against itself from also matching the
                    // reversed case below.
                    if (s.userName.equals(userName) && s.warriorName.equals(warriorName)) {
                        this.setValueAt(s.againstUserName + separator + s.againstWarriorName, nRow, 0);
                        this.setValueAt(new Integer(s.getWins()), nRow, 1);
                        this.setValueAt(new Integer(s.getDraws()), nRow, 2);
                        this.setValueAt(new Integer(s.getLosses()), nRow, 3);
                        this.setValueAt(new Integer(s.getCyclesToDeath()), nRow, 4);
                        nRow++;
                        continue;
                    }

                    // The selected warrior is the opponent here, so wins and losses swap places
                    // and the reverse cycle count is used. For example, a fight stored as 5 wins
                    // and 2 losses for the other side shows 2 wins and 5 losses.
                    if (s.againstUserName.equals(userName) && s.againstWarriorName.equals(warriorName)) {
                        this.setValueAt(s.userName + separator + s.warriorName, nRow, 0);
                        this.setValueAt(new Integer(s.getLosses()), nRow, 1);
                        this.setValueAt(new Integer(s.getDraws()), nRow, 2);
                        this.setValueAt(new Integer(s.getWins()), nRow, 3);
                        this.setValueAt(new Integer(s.getReverseCyclesToDeath()), nRow, 4);
                        nRow++;
                        continue;
                    }
                } catch (ArrayIndexOutOfBoundsException a) {
                    System.err.println(a.toString());
                    continue;
                }
            }
            // Trims the array to the rows actually filled. With no matching fight the table
            // becomes empty.
            data = Arrays.copyOf(data, nRow);
            fireTableDataChanged();
            subTable.repaint();
        }

        public void setValueAt(Object value, int row, int column) {
            data[row][column] = value;
            fireTableCellUpdated(row, column);
        }

        /**
         * Adds wins, draws and losses of the first row, e.g. 3 + 1 + 2 = 6. It returns 1 when
         * there are no rows.
         */
        public int getSum() {
            if (data.length == 0) {
                return 1;
            }
            try {
                return ((Integer) data[0][1]).intValue() + ((Integer) data[0][2]).intValue() + ((Integer) data[0][3]).intValue();
            } catch (ArrayIndexOutOfBoundsException a) {
                return 1;
            }
        }

        public int getColumnCount() {
            return header.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return header[col];
        }

        public Object getValueAt(int row, int column) {
            return data[row][column];
        }

        /**
         * Column 0 holds names and the others integers, so JTable picks a default renderer per
         * class; columns 1 to 4 are given explicit renderers in the constructor.
         */
        public Class getColumnClass(int c) {
            if (c == 0) {
                return String.class;
            }
            return Integer.class;
        }
    }

    /**
     * Ranking model: one Row per distinct warrior, holding totals over all of its fights and
     * sorted by score.
     */
    private class StatsTableModel extends AbstractTableModel {

        String[] header = {"#", "Warrior", "Wins", "Draws", "Losses", "Lifetime"};
        Row[] data = null;

        /**
         * computeData reads the dialog's list field, not the argument, so callers assign list
         * first.
         */
        public StatsTableModel(Vector<SingleFight> list_) {
            super();
            computeData();
        }

        /**
         * Collects the fights of one "user@warrior@hash" key. When the warrior is on the opponent
         * side, it builds a copy with the two sides exchanged, losses passed in place of wins and
         * the two cycle counts swapped, so callers can always read the first side.
         */
        private Vector<SingleFight> getSingleFightsOf(String warr) {
            Vector<SingleFight> r = new Vector<SingleFight>();
            for (SingleFight s : list) {
                String userwarr = s.userName + separator + s.warriorName + separator + s.hashCode;
                String against = s.againstUserName + separator + s.againstWarriorName + separator + s.againstHashCode;

                if (userwarr.equals(warr)) {
                    r.add(new SingleFight(s));
                } else if (against.equals(warr)) {
                    r.add(new SingleFight(s.againstUserName, s.againstWarriorName, s.againstHashCode, s.userName, s.warriorName, s.hashCode, s.losses, s.wins, s.draws, s.reverseCyclesToDeath, s.cyclesToDeath));
                }
            }
            return r;
        }

        /**
         * The first pass adds every key not yet present from both sides of each fight, in
         * first-seen order. Each key then gets one Row with summed results, after which the rows
         * are sorted and ranked.
         */
        public void computeData() {
            Vector<String> warriorList = new Vector<String>();
            for (SingleFight s : list) {
                if (!warriorList.contains(s.userName + separator + s.warriorName + separator + s.hashCode) && !warriorList.contains(s.againstUserName + separator + s.againstWarriorName + separator + s.againstHashCode)) {
                    warriorList.add(s.userName + separator + s.warriorName + separator + s.hashCode);
                    warriorList.add(s.againstUserName + separator + s.againstWarriorName + separator + s.againstHashCode);
                } else if (!warriorList.contains(s.userName + separator + s.warriorName + separator + s.hashCode)) {
                    warriorList.add(s.userName + separator + s.warriorName + separator + s.hashCode);
                } else if (!warriorList.contains(s.againstUserName + separator + s.againstWarriorName + separator + s.againstHashCode)) {
                    warriorList.add(s.againstUserName + separator + s.againstWarriorName + separator + s.againstHashCode);
                }
            }

            data = new Row[warriorList.size()];

            int n = 0;

            for (String warrior : warriorList) {
                int wins = 0;
                int draws = 0;
                int losses = 0;
                // -1 marks that no fight has been counted yet; CyclesRenderer shows -1 as "n/a".
                int lifetime = -1;

                Vector<SingleFight> fights = getSingleFightsOf(warrior);
                int sum = 0;
                for (SingleFight s : fights) {
                    sum++;
                    wins += s.getWins();
                    draws += s.getDraws();
                    losses += s.getLosses();
                    if (lifetime == -1) {
                        lifetime = s.cyclesToDeath;
                    } else {
                        // A running integer mean of cycles to death. Fights of 100, 200 and 300
                        // cycles give 100, then (100*1+200)/2 = 150, then (150*2+300)/3 = 200.
                        // Each step truncates.
                        lifetime = (lifetime * (sum - 1) + s.cyclesToDeath) / sum;
                    }
                    // The row is replaced on every fight with the running totals, so the last pass
                    // leaves the warrior's full totals. After the mirroring in getSingleFightsOf,
                    // s.userName is this warrior's own user.
                    data[n] = new Row(0, "", 0, 0, 0, 0);
                    this.setValueAt(-1, n, 0);
                    this.setValueAt(s.userName + separator + s.warriorName, n, 1);
                    this.setValueAt(wins, n, 2);
                    this.setValueAt(draws, n, 3);
                    this.setValueAt(losses, n, 4);
                    this.setValueAt(lifetime, n, 5);
                    // Row's constructor computed its score from the zeros passed in, and
                    // setValueAt only changes cells, so the score must be recomputed from them.
                    data[n].computeScore();
                }
                n++;
            }

            if (data != null) {
                // compareTo puts higher scores first. Arrays.sort on objects is stable, so
                // warriors with equal scores keep their first-seen order.
                Arrays.sort(data);
            }

            // Ranks are written after sorting, so rank 1 goes to the highest score.
            for (int i = 0; i < data.length; i++) {
                this.setValueAt(i + 1, i, 0);
            }

        }

        /**
         * Total fights (wins + draws + losses) of the top-ranked row, used by the constructor as
         * the percentage base for the ranking bars. For example, 10 + 2 + 3 = 15, so another
         * warrior with 6 wins shows 40%. Returns 1 when empty.
         */
        public int getSum() {
            if (data.length == 0) {
                return 1;
            }
            return ((Integer) data[0].row[2]).intValue() + ((Integer) data[0].row[3]).intValue() + ((Integer) data[0].row[4]).intValue();
        }

        public int getColumnCount() {
            return header.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return header[col];

        }

        public Object getValueAt(int row, int column) {
            return data[row].row[column];
        }

        /**
         * The class comes from the first row's cell: Integer for every column but column 1, which
         * is a String.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public void setValueAt(Object value, int row, int column) {
            data[row].row[column] = value;
            fireTableCellUpdated(row, column);
        }

        /**
         * The six cells are rank, warrior, wins, draws, losses and lifetime. The score counts 3
         * points per win and 1 per draw.
         */
        private class Row implements Comparable<Row> {

            public Object[] row = new Object[6];
            private int score = 0;

            public Row(int rank, String warrior, int wins, int draws, int losses, int lifetime) {
                row[0] = rank;
                row[1] = warrior;
                row[2] = wins;
                row[3] = draws;
                row[4] = losses;
                row[5] = lifetime;

                // For example, 4 wins and 2 draws give 3*4 + 2 = 14.
                score = (3 * wins + draws);
            }

            public int compareTo(Row r) {
                if (score > r.getScore()) {
                    return -1;
                } else if (score < r.getScore()) {
                    return 1;
                } else {
                    return 0;
                }
            }

            public int getScore() {
                return score;
            }

            /**
             * Recomputes the score from cells 2 and 3 after setValueAt has changed them.
             */
            public void computeScore() {
                score = (3 * ((Integer) row[2]).intValue() + ((Integer) row[3]).intValue());
            }
        }
    }

    /**
     * Draws a bar whose width is a cell value's share of a fixed total, with the value as a
     * truncated percentage on top. The label picks the bar colour and prefixes the tooltip.
     */
    private class ResultRenderer extends DefaultTableCellRenderer {

        private int sum = -1;
        private int value = -1;
        private String what = "";

        public ResultRenderer(int sum_, String what_) {
            super();
            sum = sum_;
            what = what_;
            setBackground(new Color(0, 145, 255));
            setToolTipText(what + "n/a");
        }

        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            // The colour depends on an exact match with the label passed to the constructor; any
            // other label gets blue.
            if (what.equals("Wins: ")) {
                g2.setColor(new Color(145, 255, 0));
            } else if (what.equals("Draws: ")) {
                g2.setColor(new Color(255, 255, 0));
            } else if (what.equals("Losses: ")) {
                g2.setColor(new Color(255, 145, 0));
            } else {
                g2.setColor(new Color(0, 125, 245));
            }


            // A value of zero or less draws no bar, only the text and background.
            if (this.value <= 0) {
                super.paint(g);
                return;
            }
            // For example, value 6 with sum 15 in a 40-pixel cell gives a 16-pixel bar.
            double ratio = (double) value / sum;
            double length = getWidth() * ratio;
            Rectangle rect = new Rectangle(0, 0, (int) length, getHeight());
            g2.fill(rect);

            super.paint(g);
        }

        /**
         * JTable calls this for every cell before painting it with the same renderer instance, so
         * the field always holds the cell currently being painted.
         */
        public void setValue(Object v) {
            if (v instanceof Integer) {
                value = ((Integer) v).intValue();
            }
            // A sum of -1 or 0 shows "n/a" instead of dividing by zero.
            if (sum == -1 || sum == 0) {
                this.setText("n/a");
                this.setToolTipText(what + "n/a");
                return;
            }
            // Integer arithmetic truncates: 2 out of 30 gives 6%.
            int percent = 100 * ((Integer) v).intValue() / sum;
            this.setText("" + percent + "%");
            this.setToolTipText(what + v);
        }
    }

    /**
     * Draws the lifetime value as a bar scaled against a fixed 32000 cycles.
     */
    private class CyclesRenderer extends DefaultTableCellRenderer {

        private int value = -1;

        public CyclesRenderer() {
            super();
            setBackground(new Color(0, 145, 255));
        }

        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(new Color(0, 125, 245));

            if (value < 0) {
                super.paint(g);
                return;
            }
            // For example, 8000 cycles fill a quarter of the cell width.
            double ratio = value / 32000.0;
            double length = getWidth() * ratio;
            Rectangle rect = new Rectangle(0, 0, (int) length, getHeight());
            g2.fill(rect);
            super.paint(g);
        }

        public void setValue(Object v) {
            if (v instanceof Integer) {
                value = ((Integer) v).intValue();
            }
            // -1 is the marker for "no lifetime yet" set in computeData.
            if (value == -1) {
                this.setText("n/a");
                return;
            }
            this.setText("" + v);
        }
    }

    /**
     * The list is fetched first because both models read it. The sub-table is then created before
     * the ranking table, so its selection listener always has a model to fill.
     */
    public StatisticsDialog(Automat parent) {
        super(parent);
        // With no layout manager, every component is placed by the setBounds calls below.
        this.setLayout(null);
        this.setBackground(new Color(0, 0, 0));
        this.setForeground(new Color(255, 255, 255));
        this.setPreferredSize(new Dimension(800, 600));

        list = new Vector<SingleFight>();
        // getSingleFights returns an empty vector on failure, so list is never null afterwards.
        list = getSingleFights();

        subModel = new SubTableModel();
        subTable = new JTable(subModel);
        subTable.setBackground(new Color(0, 145, 255));
        subTable.setGridColor(new Color(0, 0, 0));
        subTable.getColumnModel().getColumn(0).setPreferredWidth(300);
        subTable.getColumnModel().getColumn(1).setPreferredWidth(40);
        subTable.getColumnModel().getColumn(2).setPreferredWidth(40);
        subTable.getColumnModel().getColumn(3).setPreferredWidth(40);
        subTable.getColumnModel().getColumn(4).setPreferredWidth(60);
        subTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        subTableView = new JScrollPane(subTable);
        subTableView.setBounds(50, 300, 700, 200);
        super.add(subTableView);

        model = new StatsTableModel(list);
        // Sub-table percentages are relative to a fixed total of 30.
        subTable.getColumnModel().getColumn(1).setCellRenderer(new ResultRenderer(30, "Wins: "));
        subTable.getColumnModel().getColumn(2).setCellRenderer(new ResultRenderer(30, "Draws: "));
        subTable.getColumnModel().getColumn(3).setCellRenderer(new ResultRenderer(30, "Losses: "));
        subTable.getColumnModel().getColumn(4).setCellRenderer(new CyclesRenderer());
        // The table shows the sorter, not the model, so row indices in selection events are view
        // indices and must be read back through the sorter.
        sorter = new TableSorter(model);
        table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        table.setBackground(new Color(0, 145, 255));
        table.setGridColor(new Color(0, 0, 0));
        // All three bars share the top-ranked warrior's total fights, computed once from the
        // sorted model.
        table.getColumnModel().getColumn(2).setCellRenderer(new ResultRenderer(model.getSum(), "Wins: "));
        table.getColumnModel().getColumn(3).setCellRenderer(new ResultRenderer(model.getSum(), "Draws: "));
        table.getColumnModel().getColumn(4).setCellRenderer(new ResultRenderer(model.getSum(), "Losses: "));
        table.getColumnModel().getColumn(5).setCellRenderer(new CyclesRenderer());
        table.getColumnModel().getColumn(0).setPreferredWidth(6);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        table.getColumnModel().getColumn(2).setPreferredWidth(40);
        table.getColumnModel().getColumn(3).setPreferredWidth(40);
        table.getColumnModel().getColumn(4).setPreferredWidth(40);
        table.getColumnModel().getColumn(5).setPreferredWidth(60);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Events during an ongoing selection change are skipped, so setDataOf runs once
                // per change.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // An empty selection, for example after clearSelection during Update, resets the
                // sub-table to its placeholder.
                if (lsm.isSelectionEmpty()) {
                    subModel.setDataOf(null);
                } else {
                    // Find out which index is selected.
                    int minIndex = lsm.getMinSelectionIndex();
                    // Column 1 holds "user@warrior", the form setDataOf splits.
                    String name = (String) sorter.getValueAt(minIndex, 1);
                    subModel.setDataOf(name);
                }
            }
        });

        tableView = new JScrollPane(table);
        tableView.setBounds(50, 40, 700, 250);
        super.add(tableView);

        backButton = new RoundButton("Back");
        backButton.addActionListener(this);
        backButton.setColor(new Color(0, 145, 255));
        backButton.setBounds(100, 517, 150, 35);
        super.add(backButton);

        updateButton = new RoundButton("Update");
        updateButton.setColor(new Color(0, 145, 255));
        updateButton.addActionListener(this);
        updateButton.setBounds(550, 517, 150, 35);
        super.add(updateButton);


    }

    /**
     * Collects each distinct "user@warrior@hash" key from both sides of the fights, in first-seen
     * order.
     */
    private Vector<String> getWarriorList() {
        Vector<String> r = new Vector<String>();
        for (SingleFight s : list) {
            String user = s.userName + separator + s.warriorName + separator + s.hashCode;
            String against = s.againstUserName + separator + s.againstWarriorName + separator + s.againstHashCode;

            if (r.contains(user) || r.contains(against)) {
                if (!r.contains(against)) {
                    r.add(against);
                } else if (!r.contains(user)) {
                    r.add(user);
                }
            } else {
                r.add(user);
                r.add(against);
            }
        }
        return r;
    }

    /**
     * Writes the "stats" request, calls init(), then reads one serialized Vector back. On failure
     * it switches to an error dialog and returns an empty vector.
     */
    private Vector<SingleFight> getSingleFights() {
        Vector<SingleFight> r = new Vector<SingleFight>();
        try {
            out.println("stats");
            init();
            r = (Vector<SingleFight>) in.readObject();

        } catch (IOException io) {
            System.err.println(io);
            // A broken connection leads to an error dialog whose follow-up is a new login dialog.
            LoginDialog l = new LoginDialog(parent);
            parent.changeTo(new ErrorDialog(parent, new Status(false, "Connection interruped: " + io.toString()), l));
        } catch (ClassNotFoundException c) {
            System.err.println(c);
            // A reply that cannot be deserialized leads to an error dialog that returns to this
            // dialog.
            parent.changeTo(new ErrorDialog(parent, new Status(false, "Unable to download statistics."), this));
        }

        return r;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == backButton) {
            parent.changeTo(new MainMenu(parent));
        } else if (e.getSource() == updateButton) {
            // The list is refreshed first because the new model reads it. JTable.setModel rebuilds
            // the columns by default, so the renderers and widths set in the constructor must all
            // be applied again.
            list = getSingleFights();
            model = new StatsTableModel(list);
            sorter = new TableSorter(model);
            table.setModel(sorter);
            sorter.setTableHeader(table.getTableHeader());
            table.getColumnModel().getColumn(2).setCellRenderer(new ResultRenderer(model.getSum(), "Wins: "));
            table.getColumnModel().getColumn(3).setCellRenderer(new ResultRenderer(model.getSum(), "Draws: "));
            table.getColumnModel().getColumn(4).setCellRenderer(new ResultRenderer(model.getSum(), "Losses: "));
            table.getColumnModel().getColumn(5).setCellRenderer(new CyclesRenderer());
            table.getColumnModel().getColumn(0).setPreferredWidth(6);
            table.getColumnModel().getColumn(1).setPreferredWidth(300);
            table.getColumnModel().getColumn(2).setPreferredWidth(40);
            table.getColumnModel().getColumn(3).setPreferredWidth(40);
            table.getColumnModel().getColumn(4).setPreferredWidth(40);
            table.getColumnModel().getColumn(5).setPreferredWidth(60);
            subTable.repaint();
            // If a row was selected, clearing it fires the listener with an empty selection, which
            // resets the sub-table.
            table.clearSelection();
        }
    }
}

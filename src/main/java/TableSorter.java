/*
 * Presents another TableModel's rows sorted by one column, passing columns and cells through
 * unchanged. sort rebuilds rows as model row indices, left in model order until a column is
 * chosen, and getValueAt maps each shown row through that array. The listener setTableHeader adds
 * turns a header click into a model column and a direction, re-sorts and fires a data change so
 * the table redraws.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another TableModel in the order of one column.
 * A click on a column header sorts by that column, a second click on the same column
 * reverses the order.
 */
class TableSorter extends AbstractTableModel {

    private TableModel model = null;
    /**
     * Model row of each shown row.
     */
    private Integer[] rows = new Integer[0];
    private int sortColumn = -1;
    private boolean descending = false;

    public TableSorter(TableModel model) {
        this.model = model;
        sort();
    }

    public void setTableHeader(JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                JTableHeader h = (JTableHeader) e.getSource();
                int column = h.columnAtPoint(e.getPoint());
                if (column < 0) {
                    return;
                }
                column = h.getColumnModel().getColumn(column).getModelIndex();
                // The first click on a column sorts ascending and each further click on it flips
                // the direction: from -1, clicking column 2 gives false, again true, again false.
                descending = column == sortColumn && !descending;
                sortColumn = column;
                sort();
                fireTableDataChanged();
            }
        });
    }

    private void sort() {
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        if (sortColumn < 0) {
            return;
        }
        Arrays.sort(rows, new Comparator<Integer>() {

            public int compare(Integer a, Integer b) {
                // Cells of the sort column must be non-null and Comparable with each other; ties
                // keep model order, since rows is reset to model order first and the object sort
                // is stable.
                int c = ((Comparable) model.getValueAt(a, sortColumn)).compareTo(model.getValueAt(b, sortColumn));
                return descending ? -c : c;
            }
        });
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows[row], column);
    }
}

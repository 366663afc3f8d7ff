package ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import system.Lang;

import util.ArrayUtil;
import util.TimeUtil;

/**
 * Table over a list of rows (each a map keyed by lower-case column name) in a scroll pane. The
 * caller's list is used as it is, so changes made to getTableData() show after fireDataChanged.
 * Sorting and searchList change only the view: every row number taken or returned here is the
 * row's index in the data list.
 */
public class ScrollList extends JScrollPane
{
    // column display formats
    private static final char DATE = 'D', TIME = 'T', WEEK = 'W', DECIMAL = 'B', INTEGER = 'I',
                              AREA = 'A', CHECKBOX = 'C', COMBO = 'N';

    private ArrayList g_Data;
    private String[] g_Cols;
    private boolean[] g_Editable;
    private HashMap g_Formats = new HashMap();  // column index -> Format

    // rows whose g_MatchCols equal g_MatchValues
    private String[] g_MatchCols;
    private String[] g_MatchValues;
    private Color g_MatchColor;
    private boolean g_MatchEditable = true;

    private Model gModel = new Model();
    private JTable gTable;
    private TableRowSorter gSorter;

    /** special display and editing of one column */
    private static class Format {
        char type;
        Object arg1, arg2;  // date of a time column, pattern, Y/N values, combo box
        TableCellEditor editor;
        Format(char type, Object arg1, Object arg2)
        {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    public ScrollList(int width, int height, ArrayList data, int[] widths, String[] titles,
                      String[] cols, boolean[] editable)
    {
        g_Data = data;
        g_Cols = cols;
        g_Editable = editable;
        gTable = new JTable(gModel) {
            public TableCellRenderer getCellRenderer(int row, int col) {
                Format f = getFormat(convertColumnIndexToModel(col));
                if (f != null && f.type == CHECKBOX) return getDefaultRenderer(Boolean.class);
                return g_Renderer;
            }
            public TableCellEditor getCellEditor(int row, int col) {
                Format f = getFormat(convertColumnIndexToModel(col));
                return f == null ? super.getCellEditor(row, col) : f.editor;
            }
            public Component prepareRenderer(TableCellRenderer r, int row, int col) {
                Component c = super.prepareRenderer(r, row, col);
                boolean matched = isMatched(convertRowIndexToModel(row));
                if (!isRowSelected(row))
                    c.setBackground(matched ? g_MatchColor : getBackground());
                return c;
            }
        };
        for (int i = 0; i < cols.length; i++) {
            gTable.getColumnModel().getColumn(i).setHeaderValue(Lang.set(titles[i]));
            gTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        gSorter = new TableRowSorter(gModel);
        for (int i = 0; i < cols.length; i++)
            gSorter.setComparator(i, COMPARE);
        gTable.setRowSorter(gSorter);
        // typing starts editing only in editing mode; a click always edits an editable cell
        gTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        // an edit is kept when the user goes to a button
        gTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setViewportView(gTable);
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
    }

    // numbers by value, like classes by their own order, the rest by text; nulls come first
    private static final Comparator COMPARE = new Comparator() {
        public int compare(Object a, Object b) {
            if (a instanceof Number && b instanceof Number)
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            if (a instanceof Comparable && a.getClass() == b.getClass())
                return ((Comparable) a).compareTo(b);
            return a.toString().compareTo(b.toString());
        }
    };

    /************ data *************************************************************************/

    public ArrayList getTableData()
    {
        return g_Data;
    }

    /**
     * Shows a new list, in full (a searchList filter is dropped). The sort column stays.
     */
    public void refreshTable(ArrayList data)
    {
        g_Data = data;
        gSorter.setRowFilter(null);
        gModel.fireTableDataChanged();
    }

    /**
     * Redraws after rows were added, removed or changed in getTableData().
     */
    public void fireDataChanged()
    {
        gModel.fireTableDataChanged();
    }

    public void refreshTableRow(int row)
    {
        gModel.fireTableRowsUpdated(row, row);
    }

    /**
     * The listener hears every edit of a cell and every refresh; getChangedColName tells the
     * column.
     */
    public void addActionListener(TableModelListener l)
    {
        gModel.addTableModelListener(l);
    }

    /**
     * The column name (as given to the constructor) of an edited cell, or "" when the event is a
     * refresh of whole rows.
     */
    public String getChangedColName(TableModelEvent e)
    {
        int col = e.getColumn();
        return col >= 0 && col < g_Cols.length ? g_Cols[col] : "";
    }

    /************ selection ********************************************************************/

    /**
     * Data index of the selected row, -1 when none.
     */
    public int getSelectedRow()
    {
        int row = gTable.getSelectedRow();
        return row == -1 ? -1 : gTable.convertRowIndexToModel(row);
    }

    /**
     * Data indexes of the selected rows, in the order shown.
     */
    public int[] getSelectedRows()
    {
        int[] rows = gTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            rows[i] = gTable.convertRowIndexToModel(rows[i]);
        return rows;
    }

    /**
     * Selects the cell of a data row and scrolls to it; nothing happens when the row is hidden by
     * searchList.
     */
    public void setSelectedRow(int row, int col)
    {
        int view_row = gTable.convertRowIndexToView(row);
        if (view_row != -1)
            gTable.changeSelection(view_row, col, false, false);
    }

    /**
     * Shows only the rows where a column contains the text (case ignored); "" shows all again.
     */
    public void searchList(String text)
    {
        final String t = text.toLowerCase();
        gSorter.setRowFilter(t.equals("") ? null : new RowFilter() {
            public boolean include(RowFilter.Entry e) {
                int row = ((Integer) e.getIdentifier()).intValue();
                for (int col = 0; col < g_Cols.length; col++)
                    if (toText(col, getValue(row, col), false).toLowerCase().indexOf(t) >= 0)
                        return true;
                return false;
            }
        });
    }

    /**
     * Sorts the view on one column.
     */
    public void setSortCol(String col, boolean ascending)
    {
        gSorter.setSortKeys(List.of(new RowSorter.SortKey(colIndex(col),
                ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
    }

    /************ display and editing **********************************************************/

    /**
     * In editing mode typing into a cell starts editing it; otherwise keys are left to the
     * dialog's own listeners (Enter, space) and cells are edited by mouse only.
     */
    public void setEditing_mode(boolean editing_mode)
    {
        gTable.putClientProperty("JTable.autoStartsEdit", Boolean.valueOf(editing_mode));
    }

    /**
     * Rows whose columns hold the given values are painted in the color; when editable is false
     * their cells cannot be edited.
     */
    public void setMatchedRowProperties(String[] cols, String[] values, Color color,
                                        boolean editable)
    {
        g_MatchCols = cols;
        g_MatchValues = values;
        g_MatchColor = color;
        g_MatchEditable = editable;
        gTable.repaint();
    }

    public void setDateTextFieldColumn(String col)
    {
        setFormat(col, DATE, null, null);
    }

    /**
     * Shows the time; an edited time is taken on the given date.
     */
    public void setTimeTextFieldColumn(String col, Timestamp date)
    {
        setFormat(col, TIME, date, null);
    }

    /**
     * Shows the weekday of a date.
     */
    public void setWeekTextFieldColumn(String col)
    {
        setFormat(col, WEEK, null, null);
    }

    public void setBigDecimalTextFieldColumn(String col)
    {
        setBigDecimalTextFieldColumn(col, "#,##0.00");
    }

    /**
     * Shows numbers in a DecimalFormat pattern; edits are stored as BigDecimal.
     */
    public void setBigDecimalTextFieldColumn(String col, String pattern)
    {
        setFormat(col, DECIMAL, new DecimalFormat(pattern), null);
    }

    public void setIntegerTextFieldColumn(String col)
    {
        setFormat(col, INTEGER, null, null);
    }

    /**
     * Multi-line text; every row of the table gets the given height.
     */
    public void setTextAreaFieldColumn(String col, int row_height)
    {
        setFormat(col, AREA, null, null);
        gTable.setRowHeight(row_height);
    }

    /**
     * Shown as a check box: ticked when the value is yes_value; editing stores yes_value or
     * no_value.
     */
    public void setCheckBoxYNColumn(String col, String yes_value, String no_value)
    {
        setFormat(col, CHECKBOX, yes_value, no_value);
    }

    /**
     * The column holds the combo box's values and shows their names; it is edited with the combo
     * box.
     */
    public void setComboxNVColumn(String col, ComboBoxNV combo)
    {
        setFormat(col, COMBO, combo, null);
    }

    private void setFormat(String col, char type, Object arg1, Object arg2)
    {
        Format f = new Format(type, arg1, arg2);
        f.editor = type == CHECKBOX ? gTable.getDefaultEditor(Boolean.class)
                 : type == AREA ? new AreaEditor()
                 : type == COMBO ? new ComboEditor((ComboBoxNV) arg1)
                 : new TextEditor(f);
        g_Formats.put(Integer.valueOf(colIndex(col)), f);
        gTable.repaint();
    }

    private Format getFormat(int col)
    {
        return (Format) g_Formats.get(Integer.valueOf(col));
    }

    private int colIndex(String col)
    {
        for (int i = 0; i < g_Cols.length; i++)
            if (g_Cols[i].equalsIgnoreCase(col))
                return i;
        throw new IllegalArgumentException("no column " + col);
    }

    private boolean isMatched(int row)
    {
        if (g_MatchCols == null)
            return false;
        for (int i = 0; i < g_MatchCols.length; i++)
            if (!String.valueOf(get(row, g_MatchCols[i])).equals(g_MatchValues[i]))
                return false;
        return true;
    }

    /**
     * The text of a value in a column, for showing (edit false) or for a text editor.
     */
    private String toText(int col, Object value, boolean edit)
    {
        Format f = getFormat(col);
        if (value == null)
            return "";
        if (f == null)
            return value.toString();
        switch (f.type) {
        case DATE: return TimeUtil.getStringByDate((Timestamp) value);
        case TIME: return TimeUtil.getStringByTime((Timestamp) value);
        case WEEK: return TimeUtil.getWeekByDate((Timestamp) value);
        case DECIMAL: return edit ? value.toString() : ((DecimalFormat) f.arg1).format(value);
        case COMBO:
            ComboBoxNV combo = (ComboBoxNV) f.arg1;
            for (int i = 0; i < combo.getItemCount(); i++) {
                ComboBoxNV.Item item = (ComboBoxNV.Item) combo.getItemAt(i);
                if (item.value != null && item.value.toString().equals(value.toString()))
                    return item.name;
            }
            return "";
        default: return value.toString();
        }
    }

    /**
     * The value of a text typed in a column; throws when the text does not fit the column.
     */
    private static Object toValue(Format f, String text)
    {
        text = text.trim();
        switch (f.type) {
        case INTEGER: return Integer.valueOf(text);
        case DECIMAL: return new BigDecimal(text.replace(",", ""));
        case DATE:
            if (text.equals("")) return null;
            if (!TimeUtil.isValidDateString(text)) throw new IllegalArgumentException(text);
            return TimeUtil.getDateByString(text);
        case TIME:
            if (text.equals("")) return null;
            if (!TimeUtil.isValidTimeString(text)) throw new IllegalArgumentException(text);
            return TimeUtil.getDateByString(TimeUtil.getStringByDate((Timestamp) f.arg1), text);
        default: return text;
        }
    }

    /************ row access ********************************************************************/

    private Object getValue(int row, int col)
    {
        return get(row, g_Cols[col]);
    }

    private Object get(int row, String col)
    {
        return ArrayUtil.getObject(col, row, g_Data);
    }

    private class Model extends AbstractTableModel
    {
        public int getRowCount() { return g_Data.size(); }
        public int getColumnCount() { return g_Cols.length; }
        public String getColumnName(int col) { return g_Cols[col]; }

        public Object getValueAt(int row, int col)
        {
            Object value = getValue(row, col);
            Format f = getFormat(col);
            if (f != null && f.type == CHECKBOX)
                return Boolean.valueOf(f.arg1.equals(value));
            return value;
        }

        public boolean isCellEditable(int row, int col)
        {
            return g_Editable[col] && (g_MatchEditable || !isMatched(row));
        }

        public void setValueAt(Object value, int row, int col)
        {
            Format f = getFormat(col);
            if (f != null && f.type == CHECKBOX)
                value = ((Boolean) value).booleanValue() ? f.arg1 : f.arg2;
            ((Map) g_Data.get(row)).put(g_Cols[col].toLowerCase(), value);
            fireTableCellUpdated(row, col);
            // listeners may have changed other cells
            gTable.repaint();
        }
    }

    /************ renderers and editors *********************************************************/

    private final TableCellRenderer g_Renderer = new DefaultTableCellRenderer() {
        private JTextArea gArea = new JTextArea();
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                       boolean focus, int row, int col) {
            int model_col = table.convertColumnIndexToModel(col);
            Format f = getFormat(model_col);
            String text = toText(model_col, value, false);
            if (f != null && f.type == AREA) {
                gArea.setLineWrap(true);
                gArea.setText(text);
                gArea.setForeground(selected ? table.getSelectionForeground()
                                             : table.getForeground());
                gArea.setBackground(selected ? table.getSelectionBackground()
                                             : table.getBackground());
                return gArea;
            }
            super.getTableCellRendererComponent(table, text, selected, focus, row, col);
            boolean number = value instanceof Number && (f == null || f.type != COMBO);
            setHorizontalAlignment(number ? RIGHT : LEFT);
            return this;
        }
    };

    /**
     * Edits the text of a date, time, number or plain value; a text that does not fit the
     * column keeps the cell in editing with a red border.
     */
    private class TextEditor extends DefaultCellEditor
    {
        private Format g_Format;
        private Object g_Value;

        TextEditor(Format f)
        {
            super(new JTextField());
            g_Format = f;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
                                                     int row, int col)
        {
            JComponent c = (JComponent) super.getTableCellEditorComponent(table,
                    toText(table.convertColumnIndexToModel(col), value, true), selected, row, col);
            c.setBorder(new LineBorder(Color.black));
            return c;
        }

        public boolean stopCellEditing()
        {
            try {
                g_Value = toValue(g_Format, (String) super.getCellEditorValue());
            } catch (RuntimeException e) {
                ((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
                return false;
            }
            return super.stopCellEditing();
        }

        public Object getCellEditorValue()
        {
            return g_Value;
        }
    }

    /**
     * Edits with the column's combo box; its nil item stores -1 in a number column, else "".
     */
    private static class ComboEditor extends DefaultCellEditor
    {
        private ComboBoxNV gCombo;
        private Object g_Old;

        ComboEditor(ComboBoxNV combo)
        {
            super(combo);
            gCombo = combo;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
                                                     int row, int col)
        {
            g_Old = value;
            gCombo.setItemSelected(value == null ? "" : value.toString());
            return gCombo;
        }

        public Object getCellEditorValue()
        {
            if (gCombo.isSelected())
                return ((ComboBoxNV.Item) gCombo.getSelectedItem()).value;
            return g_Old instanceof Number ? Integer.valueOf(-1) : "";
        }
    }

    private static class AreaEditor extends AbstractCellEditor implements TableCellEditor
    {
        private JTextArea gArea = new JTextArea();

        AreaEditor()
        {
            gArea.setLineWrap(true);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
                                                     int row, int col)
        {
            gArea.setText(value == null ? "" : value.toString());
            return new JScrollPane(gArea);
        }

        public Object getCellEditorValue()
        {
            return gArea.getText();
        }
    }
}

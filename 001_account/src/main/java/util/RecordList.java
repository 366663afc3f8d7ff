package util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Rows of named columns, as a query returns them, with a current row. Each row is a map from
 * column name (lower case) to value; names are looked up case-insensitively. Getters without a row
 * index read the current row, which starts at 0.
 * Null values read back as "" (getS), -1 (getI), 0 (getD) and null (getT).
 */
public class RecordList extends ArrayList<HashMap<String, Object>> {

    private List<String> gCols = new ArrayList<String>();
    private int gCurrentRow = 0;

    public RecordList() {
    }

    /**
     * An empty list with these columns, in this order, for addItem. DBUtil builds a query result
     * this way: the column labels, then addItem with each row's values.
     */
    public RecordList(String[] cols) {
        for (String c : cols) {
            gCols.add(c.toLowerCase());
        }
    }

    /**
     * Appends a row holding values in the order of the constructor's columns.
     */
    public void addItem(Object[] values) {
        ComparableHashMap row = new ComparableHashMap();
        for (int i = 0; i < values.length; i++) {
            row.put(gCols.get(i), values[i]);
        }
        add(row);
    }

    public int getCurrentRow() {
        return gCurrentRow;
    }

    public void setCurrentRow(int row) {
        gCurrentRow = row;
    }

    public String getS(String col) {
        return getS(col, gCurrentRow);
    }

    public String getS(String col, int row) {
        return ArrayUtil.getString(col, row, this);
    }

    public int getI(String col) {
        return getI(col, gCurrentRow);
    }

    public int getI(String col, int row) {
        return ArrayUtil.getInt(col, row, this);
    }

    public Integer getInteger(String col, int row) {
        return getI(col, row);
    }

    public double getD(String col) {
        return getD(col, gCurrentRow);
    }

    public double getD(String col, int row) {
        return ArrayUtil.getDouble(col, row, this);
    }

    /**
     * The number without trailing zeros: a qty of 2.00 gives "2", 1.50 gives "1.5".
     */
    public String getDStr(String col) {
        return BigDecimal.valueOf(getD(col)).stripTrailingZeros().toPlainString();
    }

    public Timestamp getT(String col) {
        return getT(col, gCurrentRow);
    }

    public Timestamp getT(String col, int row) {
        return ArrayUtil.getTimestamp(col, row, this);
    }

    /**
     * Whether the row holds a non-null value for the column.
     */
    public boolean hasObj(String col, int row) {
        return ArrayUtil.getObject(col, row, this) != null;
    }

    public void setS(String col, String val) {
        setS(col, val, gCurrentRow);
    }

    /**
     * The set methods with a row index append a new row when row equals size().
     */
    public void setS(String col, String val, int row) {
        row(row).put(col.toLowerCase(), val);
    }

    public void setI(String col, int val, int row) {
        row(row).put(col.toLowerCase(), val);
    }

    public void setD(String col, double val) {
        setD(col, val, gCurrentRow);
    }

    public void setD(String col, double val, int row) {
        row(row).put(col.toLowerCase(), BigDecimal.valueOf(val));
    }

    private HashMap<String, Object> row(int row) {
        if (row == size()) {
            add(new ComparableHashMap());
        }
        return get(row);
    }

    /**
     * The values of one column, one per row.
     */
    public ArrayList getCol(String col) {
        return ArrayUtil.getCol(this, col);
    }

    /**
     * Exact sum of a column; null values count as 0.
     */
    public double getColumnSum(String col) {
        return ArrayUtil.getDoubleSum(this, col);
    }

    /**
     * Sets newVal on every row whose column equals oldVal.
     */
    public void replaceColValue(String col, String oldVal, String newVal) {
        for (int i = 0; i < size(); i++) {
            if (getS(col, i).equals(oldVal)) {
                setS(col, newVal, i);
            }
        }
    }

    public RecordList getGroupItems(String col, Object val) {
        return getGroupItems(new String[]{col}, new Object[]{val});
    }

    /**
     * The rows whose columns equal the values, in list order. The rows are shared with this list.
     * Numbers compare by value, so an int finds the same seq read as BIGINT or DECIMAL.
     */
    public RecordList getGroupItems(String[] cols, Object[] vals) {
        RecordList r = newList();
        List<Object> k = ArrayUtil.key(vals);
        for (HashMap<String, Object> row : this) {
            if (ArrayUtil.key(row, cols).equals(k)) {
                r.add(row);
            }
        }
        return r;
    }

    public int indexOf(String col, Object val) {
        return indexOf(new String[]{col}, new Object[]{val});
    }

    /**
     * The first row whose columns equal the values, or -1.
     */
    public int indexOf(String[] cols, Object[] vals) {
        List<Object> k = ArrayUtil.key(vals);
        for (int i = 0; i < size(); i++) {
            if (ArrayUtil.key(get(i), cols).equals(k)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first row whose columns repeat those of an earlier row, or -1 when every row is unique.
     * Rows A, B, A give 2.
     */
    public int getColNonUniqueIndex(String[] cols) {
        Set<List<Object>> seen = new HashSet<List<Object>>();
        for (int i = 0; i < size(); i++) {
            if (!seen.add(ArrayUtil.key(get(i), cols))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first row of each distinct value of the columns, in list order.
     */
    public RecordList uniq(String[] cols) {
        RecordList r = newList();
        Set<List<Object>> seen = new HashSet<List<Object>>();
        for (HashMap<String, Object> row : this) {
            if (seen.add(ArrayUtil.key(row, cols))) {
                r.add(row);
            }
        }
        return r;
    }

    /**
     * Sorts ascending by the comma-separated columns, e.g. "display_seq,name". Nulls come first;
     * rows with equal values keep their order.
     */
    public void sort(String cols) {
        final String[] c = cols.toLowerCase().split(",");
        sort((a, b) -> {
            for (String col : c) {
                int d = compare(ArrayUtil.norm(a.get(col.trim())), ArrayUtil.norm(b.get(col.trim())));
                if (d != 0) {
                    return d;
                }
            }
            return 0;
        });
    }

    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        if (x instanceof Comparable && x.getClass() == y.getClass()) {
            return ((Comparable) x).compareTo(y);
        }
        return x.toString().compareTo(y.toString());
    }

    /**
     * Shows the rows in a table window, one column per field.
     */
    public void showOutput(String title) {
        List<String> cols = gCols.isEmpty() && !isEmpty() ? new ArrayList<String>(get(0).keySet()) : gCols;
        Object[][] data = new Object[size()][cols.size()];
        for (int i = 0; i < size(); i++) {
            for (int j = 0; j < cols.size(); j++) {
                data[i][j] = get(i).get(cols.get(j));
            }
        }
        JFrame f = new JFrame(title);
        f.add(new JScrollPane(new JTable(data, cols.toArray())));
        f.setSize(800, 500);
        f.setVisible(true);
    }

    private RecordList newList() {
        RecordList r = new RecordList();
        r.gCols = gCols;
        return r;
    }
}

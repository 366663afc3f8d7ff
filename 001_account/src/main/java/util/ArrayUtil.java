package util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes lists of rows, each row a map from column name to value. Column names are kept
 * in lower case and looked up case-insensitively, so "AC_SEQ" finds the column ac_seq.
 */
public class ArrayUtil {

    /**
     * The value of a column, or null when the row has none.
     */
    public static Object getObject(String col, int row, ArrayList list) {
        // Row -1 (nothing selected) reads as null.
        return row < 0 ? null : ((Map) list.get(row)).get(col.toLowerCase());
    }

    /**
     * A null value reads as "".
     */
    public static String getString(String col, int row, ArrayList list) {
        Object v = getObject(col, row, list);
        return v == null ? "" : v.toString();
    }

    /**
     * A null value reads as -1, the value the code uses for "no seq".
     */
    public static int getInt(String col, int row, ArrayList list) {
        Object v = getObject(col, row, list);
        if (v == null) {
            return -1;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    /**
     * A null value reads as 0.
     */
    public static double getDouble(String col, int row, ArrayList list) {
        Object v = getObject(col, row, list);
        if (v == null) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
    }

    /**
     * A DATE column (java.sql.Date) reads as a Timestamp too. A null value reads as null.
     */
    public static Timestamp getTimestamp(String col, int row, ArrayList list) {
        Object v = getObject(col, row, list);
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        return new Timestamp(((Date) v).getTime());
    }

    public static void setString(String col, String val, int row, ArrayList list) {
        ((Map) list.get(row)).put(col.toLowerCase(), val);
    }

    /**
     * Stores the value as a BigDecimal, as amounts read from the database are.
     */
    public static void setDouble(String col, double val, int row, ArrayList list) {
        ((Map) list.get(row)).put(col.toLowerCase(), BigDecimal.valueOf(val));
    }

    /**
     * Adds val to the column, exactly: 0.1 added to 0.2 stores 0.3.
     */
    public static void addDouble(String col, double val, int row, ArrayList list) {
        setDouble(col, Arith.add(getDouble(col, row, list), val), row, list);
    }

    /**
     * The first row whose column equals val, or -1.
     */
    public static int indexOf(String col, Object val, ArrayList list) {
        Object v = norm(val);
        for (int i = 0; i < list.size(); i++) {
            if (equal(v, norm(getObject(col, i, list)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The rows whose column equals val, in list order. The rows are shared, not copied.
     */
    public static ArrayList getGroupItems(ArrayList list, String col, Object val) {
        ArrayList r = new ArrayList();
        Object v = norm(val);
        for (int i = 0; i < list.size(); i++) {
            if (equal(v, norm(getObject(col, i, list)))) {
                r.add(list.get(i));
            }
        }
        return r;
    }

    /**
     * The values of one column, one per row.
     */
    public static ArrayList getCol(ArrayList list, String col) {
        ArrayList r = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            r.add(getObject(col, i, list));
        }
        return r;
    }

    /**
     * Exact sum of a column; null values count as 0.
     */
    public static double getDoubleSum(ArrayList list, String col) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < list.size(); i++) {
            sum = sum.add(BigDecimal.valueOf(getDouble(col, i, list)));
        }
        return sum.doubleValue();
    }

    /**
     * Sum of an integer column; null values count as 0.
     */
    public static int getIntSum(ArrayList list, String col) {
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (getObject(col, i, list) != null) {
                sum += getInt(col, i, list);
            }
        }
        return sum;
    }

    /**
     * Numbers compare by value whatever their type, so an Integer 5 finds a BIGINT 5 (Long) or a
     * DECIMAL 5.00 read from the database.
     */
    static Object norm(Object v) {
        return v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros() : v;
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The values of the given columns in one row (or the given values), compared as in norm;
     * usable as a hash key.
     */
    static List<Object> key(Object[] vals) {
        List<Object> k = new ArrayList<Object>();
        for (Object v : vals) {
            k.add(norm(v));
        }
        return k;
    }

    static List<Object> key(Object row, String[] cols) {
        List<Object> k = new ArrayList<Object>();
        for (String c : cols) {
            k.add(norm(((Map) row).get(c.toLowerCase())));
        }
        return k;
    }
}

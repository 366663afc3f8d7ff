package util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Set operations on two lists of rows, rows being matched on the values of the key columns.
 */
public class ArrayListSet {

    protected ArrayList gLeft, gRight;
    protected String[] gKeys;

    public ArrayListSet(ArrayList left, ArrayList right, String[] keys) {
        gLeft = left;
        gRight = right;
        gKeys = keys;
    }

    /**
     * The rows of the right list whose keys are in the left list, in right-list order.
     */
    public ArrayList getIntersectOfRight() {
        return pick(gRight, gLeft, true, new ArrayList());
    }

    /**
     * Adds to result the rows of from whose keys are (in true) or are not (in false) in other.
     */
    protected <T extends ArrayList> T pick(ArrayList from, ArrayList other, boolean in, T result) {
        Set<List<Object>> keys = new HashSet<List<Object>>();
        for (Object row : other) {
            keys.add(ArrayUtil.key(row, gKeys));
        }
        for (Object row : from) {
            if (keys.contains(ArrayUtil.key(row, gKeys)) == in) {
                result.add(row);
            }
        }
        return result;
    }
}

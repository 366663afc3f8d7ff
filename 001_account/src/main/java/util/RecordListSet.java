package util;

/**
 * Set operations on two RecordLists, rows being matched on the values of the key columns. The
 * results share the rows of the left list.
 */
public class RecordListSet extends ArrayListSet {

    public RecordListSet(RecordList left, RecordList right, String[] keys) {
        super(left, right, keys);
    }

    /**
     * The rows of the left list whose keys are also in the right list.
     */
    public RecordList getIntersectOfLeft() {
        return pick(gLeft, gRight, true, new RecordList());
    }

    /**
     * The rows of the left list whose keys are not in the right list.
     */
    public RecordList getLeftOnly() {
        return pick(gLeft, gRight, false, new RecordList());
    }
}

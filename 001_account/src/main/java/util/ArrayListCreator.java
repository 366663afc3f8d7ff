package util;

import java.util.ArrayList;

/**
 * Builds a list of rows from fixed columns, e.g. the items of a combo box.
 */
public class ArrayListCreator {

    private RecordList gList;

    public ArrayListCreator(String[] cols) {
        gList = new RecordList(cols);
    }

    /**
     * Appends a row holding values in the order of the columns.
     */
    public void add(Object[] values) {
        gList.addItem(values);
    }

    public ArrayList getArrayList() {
        return gList;
    }
}

package ui;

import util.RecordList;

/**
 * ScrollList over a RecordList, handing the RecordList back from getTableData.
 */
public class ScrollList2 extends ScrollList
{
    public ScrollList2(int width, int height, RecordList data, int[] widths, String[] titles,
                       String[] cols, boolean[] editable)
    {
        super(width, height, data, widths, titles, cols, editable);
    }

    public RecordList getTableData()
    {
        return (RecordList) super.getTableData();
    }
}

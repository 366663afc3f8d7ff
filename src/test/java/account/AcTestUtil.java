package account;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Timestamp;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import util.RecordList;

// Shared by the accounting tests: account and voucher rows, and the one report file in a folder.
class AcTestUtil
{
  static Timestamp t(String d) { return Timestamp.valueOf(d + " 00:00:00"); }

  static int account(String id, String name, String type, String is_parent, int parent)
  {
    return Account.insert(id, is_parent, name, parent, type, "A", "");
  }

  // each item: ac_seq, debit, credit, remark
  static int voucher(String id, String date, String status, Object[]... items)
  {
    return Voucher.insert(id, t(date), status, items(items));
  }

  static RecordList items(Object[]... items)
  {
    RecordList r = new RecordList(new String[] {"ac_item_seq", "ac_seq", "debit", "credit", "cheque_no", "remark"});
    for (Object[] i : items)
      r.addItem(new Object[] {-1, i[0], i[1], i[2], "", i[3]});
    return r;
  }

  // the one .xls written since the last call, deleted after reading
  static Sheet sheet(File dir) throws Exception
  {
    File[] f = dir.listFiles((d, n) -> n.endsWith(".xls"));
    assertEquals(1, f.length);
    Sheet s = Workbook.getWorkbook(f[0]).getSheet(0);
    f[0].delete();
    return s;
  }

  // the row whose cell in col, trimmed, is text
  static int row(Sheet s, int col, String text)
  {
    for (int r = 0; r < s.getRows(); r++)
      if (s.getCell(col, r).getContents().trim().equals(text))
        return r;
    return fail(text + " not in column " + col);
  }

  // a number cell's value; a blank cell is 0
  static double num(Sheet s, int col, int row)
  {
    Cell c = s.getCell(col, row);
    return c instanceof NumberCell ? ((NumberCell)c).getValue() : 0;
  }
}

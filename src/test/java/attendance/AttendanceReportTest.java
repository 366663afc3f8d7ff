/*
 * Builds an AttendanceReport for June 2030 over group 1 and reads the .xls it writes back with
 * JExcelApi, checking each member's counts, marks and the totals row. The report is sent to a
 * JUnit temp dir by swapping the java.io.tmpdir property around its constructor, so the dir must
 * hold just that one file. Activities come from ActivityTest's helpers; setUp seeds members 7 and
 * 8 and their group 1 membership.
 */
package attendance;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;

class AttendanceReportTest
{
  @TempDir Path gDir;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('T1','ACTIVITY','主日崇拜','A')");
    DBUtil.run("insert into venue(venue_seq,name,status,overlap) values (3,'禮堂','A','Y')");
    DBUtil.run("insert into member(member_seq,member_id,name1) values (7,'M001','大文'),(8,'M002','小明')");
    DBUtil.run("insert into member_group_member(member_group_seq,member_seq,start_date,end_date) values"
        + " (1,7,'2020-01-01 00:00:00','2099-12-31 00:00:00'),(1,8,'2020-01-01 00:00:00','2099-12-31 00:00:00')");
  }

  // the report of June 2030 for the root group, read back from the .xls it writes
  private Workbook report(boolean show_multi_time_sum) throws Exception
  {
    RecordList groups = new RecordList(new String[]{"member_group_seq"});
    groups.addItem(new Object[]{1});
    String tmp = System.getProperty("java.io.tmpdir");
    // The property is put back in finally so a failing report cannot leave later tests writing
    // into this test's temp dir.
    System.setProperty("java.io.tmpdir", gDir + File.separator);
    try {
      // Only show_multi_time_sum varies between the tests; the other boolean options stay false.
      new AttendanceReport("T1", Timestamp.valueOf("2030-06-01 00:00:00"), Timestamp.valueOf("2030-06-30 00:00:00"),
          groups, false, false, show_multi_time_sum, false, false);
    } finally { System.setProperty("java.io.tmpdir", tmp); }
    // gDir is new for each test, so the first listed file is the report just written.
    return Workbook.getWorkbook(gDir.toFile().listFiles()[0]);
  }

  @Test
  void reportMarksPresentLateExemptAndTotals() throws Exception
  {
    int a1 = ActivityTest.insert("2030-06-02", ActivityTest.groups(1, 5));   // late after 10:15
    int a2 = ActivityTest.insert("2030-06-09", ActivityTest.groups(1, 0));
    // Member 7 comes at 10:00 to the first activity, before its 10:15 late time, and at 10:30 to
    // the second, which is late; member 8 is exempt with no time for the first and has no row for
    // the second.
    DBUtil.run("insert into attendance(activity_seq,member_seq,in_time,exempt,remark) values"
        + " (" + a1 + ",7,'2030-06-02 10:00:00','N',''),(" + a2 + ",7,'2030-06-09 10:30:00','N',''),(" + a1 + ",8,null,'Y','病假')");

    Workbook wb = report(false);
    Sheet s = wb.getSheet(0);
    int r1 = s.findCell("M001").getRow(), r2 = s.findCell("M002").getRow();
    // 出席, 出(豁), 缺席, 遲到, 出席率, then one column per activity in date order
    assertArrayEquals(new String[]{"2", "0", "0", "1", "100%", "O", "L"}, row(s, r1));
    // Member 8 counts one exempt and one absent, from the second activity where it has no row, so
    // its rate is 0%.
    assertArrayEquals(new String[]{"0", "1", "1", "0", "0%", "E", ""}, row(s, r2));
    // 出席總數 of the first activity: one member present plus the group's headcount 5
    Cell total = s.findCell("全部會眾出席總數:");
    // Column 7 is the first activity's column, since row() maps columns 2 to 8 and the marks start
    // at its sixth value.
    assertEquals("6", s.getCell(7, total.getRow()).getContents());
    wb.close();
  }

  @Test
  void minuteSumSkipsPairsWithoutTime() throws Exception
  {
    int a1 = ActivityTest.insert("2030-06-02", ActivityTest.groups(1, 0));
    // the exempt row without time comes first and pairs with 09:00; 10:30-11:00 is the timed pair
    DBUtil.run("insert into attendance(activity_seq,member_seq,in_time,exempt,remark) values"
        + " (" + a1 + ",7,null,'Y','病假'),(" + a1 + ",7,'2030-06-02 09:00:00','N',''),"
        + "(" + a1 + ",7,'2030-06-02 10:30:00','N',''),(" + a1 + ",7,'2030-06-02 11:00:00','N','')");

    Workbook wb = report(true);
    Sheet s = wb.getSheet(0);
    // With the sum flag set, column 7 holds member 7's minutes: only 10:30 to 11:00 counts, giving
    // 30.
    assertEquals("30", s.getCell(7, s.findCell("M001").getRow()).getContents());
    wb.close();
  }

  private static String[] row(Sheet s, int r)
  {
    // Columns 2 to 8: the five summary columns, then one column for each of the two activities.
    String[] v = new String[7];
    for (int c = 2; c < 9; c++)
      v[c-2] = s.getCell(c, r).getContents();
    return v;
  }
}

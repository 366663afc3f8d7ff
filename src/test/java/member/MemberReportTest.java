/*
 * Runs MemberReport and MemberGroupReport into a temp dir and reads the first sheet back with
 * JExcelApi. setUp adds M1, a married man with a remark, a password and email receipts, M2, a
 * woman whose membership ended yesterday, and a group 青年 that starts and ends today. Each report
 * is sent to gDir by swapping java.io.tmpdir around the Runnable, so each must write exactly one
 * file.
 */
package member;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import system.User;
import testutil.TestDB;
import util.RecordList;
import util.TimeUtil;

/**
 * The member and member group reports, written to Excel and read back.
 */
class MemberReportTest
{
  @TempDir Path gDir;
  private int gYouth;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values ('R1','MEMBER_REMARK','服侍',1,'A')");
    RecordList remarks = new RecordList(new String[] {MemberRemark.CODE, MemberRemark.REMARK});
    remarks.addItem(new Object[] {"R1", "詩班"});
    // The "MA" marital code shows as 已婚 and the password pw as 已設定 in the report.
    Member.insert("M1", "陳大文", "Tai Man", "", "", "M", null, "", "", "", "", "", "", "", "MA", null, null, "",
        "", "pw", Member.RECEIPT_TYPE__EMAIL, null, null, remarks);
    Member.insert("M2", "李四", "", "", "", "F", null, "", "", "", "", "", "", "", "", null, null, "",
        "", "", Member.RECEIPT_TYPE__PRINT, null, TimeUtil.adjustDate(TimeUtil.getCurrentDate(), -1), new RecordList());
    gYouth = MemberGroup.insert(MemberGroup.ROOT_GROUP_SEQ, "青年", TimeUtil.getCurrentDate(), TimeUtil.getCurrentDate());
  }

  private Sheet run(Runnable report) throws Exception
  {
    String tmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator); // the reports append their file names
    try { report.run(); }
    finally { System.setProperty("java.io.tmpdir", tmp); }
    File[] files = gDir.toFile().listFiles();
    assertEquals(1, files.length);
    return Workbook.getWorkbook(files[0]).getSheet(0);
  }

  @Test
  void memberReportListsTheGroupWithRemarks() throws Exception
  {
    Sheet s = run(() -> new MemberReport(MemberGroup.ROOT_GROUP_SEQ, false));
    assertEquals("會眾群組: 全部會眾", s.getCell(0, 1).getContents());
    // Four rows of titles come before the first member row.
    int titles = 4;
    assertEquals("服侍", s.getCell(23, titles).getContents());
    assertEquals("M1", s.getCell(0, titles + 1).getContents());
    assertEquals("男", s.getCell(5, titles + 1).getContents());
    assertEquals("已婚", s.getCell(15, titles + 1).getContents());
    assertEquals("已設定", s.getCell(19, titles + 1).getContents());
    assertEquals("電郵", s.getCell(20, titles + 1).getContents());
    assertEquals("詩班", s.getCell(23, titles + 1).getContents());
    // M2's membership ended yesterday
    assertEquals("[報表完畢]", s.getCell(0, titles + 3).getContents());
  }

  @Test
  void memberGroupReportOfAllGroupsCountsActiveMembers() throws Exception
  {
    User.login("admin", "admin");
    // A group of -1 with admin logged in reports every group, starting with the root.
    Sheet s = run(() -> new MemberGroupReport(-1, true));
    int row = 4 + 2;
    assertTrue(s.getCell(0, row).getContents().startsWith("群組: 全部會眾"), s.getCell(0, row).getContents());
    // Only M1 is active in the root group, so the count is 1.
    assertTrue(s.getCell(0, row).getContents().endsWith("生效人數: 1"), s.getCell(0, row).getContents());
    // by display name
    assertEquals("李四", s.getCell(1, row + 2).getContents());
    // 李四 sorts before 陳大文, and column 5 shows N for the member who is no longer active.
    assertEquals("N", s.getCell(5, row + 2).getContents());
    assertEquals("陳大文", s.getCell(1, row + 3).getContents());
    assertEquals("Y", s.getCell(5, row + 3).getContents());
    assertTrue(s.getCell(0, row + 5).getContents().startsWith("群組: 青年"));
  }

  @Test
  void memberGroupReportOfAllGroupsKeepsToTheUsersGroups() throws Exception
  {
    // User 2 is member 1 and logs in with that member's password pw; it holds memberGroupRead only
    // for the youth group.
    DBUtil.run("insert into user(user_seq,login_id,member_seq,status) values (2,'m1',1,'A')");
    DBUtil.run("insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege) values (next value for user_privilege_seq,2,?,'memberGroupRead')", gYouth);
    assertTrue(User.login("m1", "pw"));
    Sheet s = run(() -> new MemberGroupReport(-1, true));
    // The report's first group is 青年, not the root, as the user holds privileges only there.
    assertTrue(s.getCell(0, 4 + 2).getContents().startsWith("群組: 青年"), s.getCell(0, 4 + 2).getContents());
  }
}

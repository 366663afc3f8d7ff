/*
 * Drives member import end to end: MemberImportTemplate writes an .xls template to a temp dir,
 * fill copies it and adds cells with JExcelApi, Member.checkImport returns the error lines and
 * Member.insertImport stores the rows. setUp turns on check digits for member ids, adds remark
 * code R1 and a member 0A with login amy; the checks then clash with that id and login.
 */
package member;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.beldatec.common.Config;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;
import util.TimeUtil;

/**
 * The import as MemberImportDialog runs it: the template, a filled copy, the check, the import.
 */
class MemberImportTest
{
  @TempDir Path gDir;
  private File gTemplate;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values ('R1','MEMBER_REMARK','服侍',1,'A')");
    // ids carry a check digit: "0" gets "A", "123" gets "6", "6" gets "0"
    Config.setS(Config.memberIdCheckDigit, "Y");
    Member.insert("0A", "甲", "", "", "", "", null, "", "", "", "", "", "", "", "", null, null, "", "amy", "",
        Member.RECEIPT_TYPE__PRINT, null, null, new RecordList());
    String tmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator); // the template appends its file name
    try { new MemberImportTemplate(); }
    finally { System.setProperty("java.io.tmpdir", tmp); }
    // The temp dir is new for each test, so its only file is the template.
    gTemplate = gDir.toFile().listFiles()[0];
  }

  // a copy of the template with the rows filled in: {row, col, text}
  private File fill(String name, Object[][] cells) throws Exception
  {
    File f = new File(gDir.toFile(), name);
    // createWorkbook(file, workbook) writes a copy of the template, so the header row is kept.
    WritableWorkbook w = Workbook.createWorkbook(f, Workbook.getWorkbook(gTemplate));
    WritableSheet s = w.getSheet(0);
    for (Object[] c : cells)
      s.addCell(c[2] instanceof String ? new Label((Integer)c[1], (Integer)c[0], (String)c[2])
                                       : new DateTime((Integer)c[1], (Integer)c[0], (java.util.Date)c[2], new WritableCellFormat(DateFormats.FORMAT1)));
    w.write();
    w.close();
    return f;
  }

  @Test
  void templateHeadsTheFixedColumnsThenTheRemarks() throws Exception
  {
    Sheet s = Workbook.getWorkbook(gTemplate).getSheet(0);
    assertEquals("會眾編號", s.getCell(0, 0).getContents());
    assertEquals("收據形式", s.getCell(19, 0).getContents());
    assertEquals("終止日期", s.getCell(21, 0).getContents());
    // The first remark heading, 服侍 for code R1, is in column gFixedColNum, right after the fixed
    // columns.
    assertEquals("服侍", s.getCell(MemberImportTemplate.gFixedColNum, 0).getContents());
    // The template has only its header row.
    assertEquals(1, s.getRows());
  }

  @Test
  void checkReportsEveryBadRow() throws Exception
  {
    // Sheet row r is reported as line r + 1: row 1 with 0A, already used, becomes 第2行; row 2's id
    // 1235 has a wrong check digit (123 takes 6), and row 3's 1236 is right.
    String msg = Member.checkImport(fill("bad.xls", new Object[][] {
        {1, 0, "0A"},
        {2, 0, "1235"}, {2, 5, "X"}, {2, 17, "amy"},
        {3, 0, "1236"}, {3, 6, "31/02/2020"}, {3, 19, "E"},
        {4, 0, "1236"}}));
    assertTrue(msg.contains("第2行: 會眾編號已被使用"), msg);
    assertTrue(msg.contains("第3行: 會眾編號的核對位元不正確"), msg);
    assertTrue(msg.contains("第3行: 性別代碼不正確"), msg);
    assertTrue(msg.contains("第3行: 自定登入編號已經被使用"), msg);
    assertTrue(msg.contains("第4行: 日期格式不正確"), msg);
    assertTrue(msg.contains("第4行: 使用電郵收據必須輸入電郵"), msg);
    assertTrue(msg.contains("第5行: 會眾編號已被使用"), msg); // twice in the file
    // Seven lines, one for each error listed above.
    assertEquals(7, msg.split("\n").length);
    // A template with no data rows gives only the no-data message, ending with a newline.
    assertEquals("檔案中沒有會眾資料\n", Member.checkImport(gTemplate));
  }

  @Test
  void importAddsTheRowsWithIdsToTheRootGroup() throws Exception
  {
    // Row 2 has no id, and row 3's id 60 is 6 with its check digit 0.
    File f = fill("good.xls", new Object[][] {
        {1, 0, "1236"}, {1, 1, "張三"}, {1, 5, "M"}, {1, 6, TimeUtil.getDateByString("04/05/1990")}, {1, 10, "z@example.org"},
        {1, 14, "MA"}, {1, 17, "zhang"}, {1, 18, "pw"}, {1, 19, "E"}, {1, 20, "01/01/2020"}, {1, 21, "31/12/2030"},
        {1, MemberImportTemplate.gFixedColNum, "詩班"},
        {2, 1, "沒有編號"},
        {3, 0, "60"}, {3, 1, "李四"}});
    // An empty string means the check found no errors.
    assertEquals("", Member.checkImport(f));
    Member.insertImport(f);

    // Sorted by id, the members are 0A, 1236 and 60, so index 1 is 張三 and index 2 is 李四; the row
    // without an id is not stored.
    RecordList r = DBUtil.run("select member_seq,member_id from member order by member_id");
    assertEquals(3, r.size());
    Member m = new Member(r.getI("member_seq", 1));
    assertEquals("張三", m.getName1());
    assertEquals("04/05/1990", TimeUtil.getStringByDate(m.getDob()));
    assertEquals(Member.RECEIPT_TYPE__EMAIL, m.getReceipt_type());
    assertTrue(Member.isPasswordValid("zhang", "pw"));
    assertEquals("詩班", new MemberRemark(m.getMember_seq()).getItems().getS(MemberRemark.REMARK, 0));
    RecordList groups = MemberGroupMember.getMemberAllGroup(m.getMember_seq());
    // The end date in column 21 becomes the end of the member's group row.
    assertEquals("31/12/2030", TimeUtil.getStringByDate(groups.getT(MemberGroupMember.END_DATE, 0)));
    // 李四 was given no receipt type, so it comes back as print.
    assertEquals(Member.RECEIPT_TYPE__PRINT, new Member(r.getI("member_seq", 2)).getReceipt_type());
  }
}

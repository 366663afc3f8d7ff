/*
 * Builds a venue request report for venue 3 in June 2030 from rows inserted into a fresh database,
 * then reads the written Excel file back with JExcelAPI. The report is written under
 * java.io.tmpdir, so the test points that property at a JUnit temporary directory and restores it
 * afterwards. It then opens the one file created there.
 */
package venue;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import testutil.TestDB;

class VenueRequestReportTest
{
  @TempDir Path gDir;

  @Test
  void reportListsApprovedRequestsOfTheDatesWithEquipmentAndRemark() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into member(member_seq,member_id,name1) values (7,'M001','大文')");
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('P1','VENUE_REQUEST_PURPOSE','崇拜','A')");
    DBUtil.run("insert into venue(venue_seq,name,status,overlap) values (3,'禮堂','A','N'),(4,'課室','A','N')");
    DBUtil.run("insert into venue_equipment(venue_equipment_seq,venue_seq,name,qty,unit,status) values (5,3,'咪',4,'支','A')");
    // Four requests. Only request 1 (status AP, June, venue 3) should be listed. Request 2 has
    // status WA, 3 falls in July, and 4 is at venue 4. Each has its own user count, 30 to 33, so
    // its row can be found in the sheet.
    String cols = "insert into venue_request(venue_request_seq,venue_seq,status,member_seq,start_time,end_time,member_group_seq,purpose,remark,user_num) values ";
    DBUtil.run(cols + "(1,3,'AP',7,'2030-06-01 10:00:00','2030-06-01 12:00:00',1,'P1','帶水',30)");
    DBUtil.run(cols + "(2,3,'WA',7,'2030-06-02 10:00:00','2030-06-02 12:00:00',1,'P1','',31)");
    DBUtil.run(cols + "(3,3,'AP',7,'2030-07-01 10:00:00','2030-07-01 12:00:00',1,'P1','',32)");
    DBUtil.run(cols + "(4,4,'AP',7,'2030-06-03 10:00:00','2030-06-03 12:00:00',1,'P1','',33)");
    // Request 1 books 2 of equipment 5's 4 units, which shows as "咪(2支)".
    DBUtil.run("insert into venue_request_equipment(venue_request_seq,venue_equipment_seq,qty) values (1,5,2)");

    String tmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator);
    try {
      new VenueRequestReport(Timestamp.valueOf("2030-06-01 00:00:00"), Timestamp.valueOf("2030-06-30 00:00:00"), 3, true, true);
    } finally { System.setProperty("java.io.tmpdir", tmp); }

    // Takes the first file listed, so the report must create exactly one file in the otherwise
    // empty directory.
    Workbook wb = Workbook.getWorkbook(gDir.toFile().listFiles()[0]);
    Sheet s = wb.getSheet(0);
    // Looks for 禮堂 in columns 0 to 3, from the row below the 場地 header down to the last row.
    int r = s.findCell("禮堂", 0, s.findCell("場地").getRow() + 1, 3, s.getRows(), false).getRow();
    // The user count is in column 5 and the member name in column 7; equipment and remark follow
    // in column 2 on the next two rows.
    assertEquals("30", s.getCell(5, r).getContents());
    assertEquals("大文", s.getCell(7, r).getContents());
    assertEquals("使用設備: 咪(2支)", s.getCell(2, r + 1).getContents());
    assertEquals("備註: 帶水", s.getCell(2, r + 2).getContents());
    // only the approved request of venue 3 in June
    assertNull(s.findCell("31"));
    assertNull(s.findCell("32"));
    assertNull(s.findCell("課室"));
    wb.close();
  }
}

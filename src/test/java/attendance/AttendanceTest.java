/*
 * Tests Attendance and ActivityMemberGroup on one activity on 2030-06-02 linked to group 2: taking
 * attendance twice, listing the members who may be added, and importing a text file of member ids
 * and times. setUp seeds three members whose memberships differ by group and by date, so both the
 * activity's groups and its date decide who belongs. Each test starts from the activity gSeq made
 * in setUp.
 */
package attendance;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;

class AttendanceTest
{
  @TempDir Path gDir;
  int gSeq;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('T1','ACTIVITY','主日崇拜','A')");
    DBUtil.run("insert into venue(venue_seq,name,status,overlap) values (3,'禮堂','A','Y')");
    DBUtil.run("insert into member_group(member_group_seq,parent_group_seq,name,start_date,end_date,display_seq) values (2,1,'青年','2000-01-01 00:00:00','2099-12-31 00:00:00',1)");
    DBUtil.run("insert into member(member_seq,member_id,name1) values (7,'M001','大文'),(8,'M002','小明'),(9,'M003','阿強')");
    // M001 in the group; M002 left it before the activity; M003 only in the root group
    DBUtil.run("insert into member_group_member(member_group_seq,member_seq,start_date,end_date) values"
        + " (2,7,'2020-01-01 00:00:00','2099-12-31 00:00:00'),(2,8,'2020-01-01 00:00:00','2025-01-01 00:00:00'),(1,9,'2020-01-01 00:00:00','2099-12-31 00:00:00')");
    // Group 2 with headcount 0; the attendance test below raises it to 5.
    gSeq = ActivityTest.insert("2030-06-02", ActivityTest.groups(2, 0));
  }

  @Test
  void takingAttendanceReplacesRecordsAndHeadcounts()
  {
    assertFalse(Attendance.existActivityAttendance(gSeq));
    // These are the columns Attendance.update reads for each attendance row.
    RecordList items = new RecordList(new String[]{Attendance.MEMBER_SEQ, Attendance.IN_TIME, Attendance.EXEMPT, Attendance.REMARK});
    items.addItem(new Object[]{7, Timestamp.valueOf("2030-06-02 10:00:00"), "N", ""});
    items.addItem(new Object[]{8, null, "Y", "病假"});
    RecordList amgs = new ActivityMemberGroup(gSeq).getItems();
    // setI(column, value, row) sets the headcount of the activity's only group row, which update
    // then saves.
    amgs.setI(ActivityMemberGroup.HEADCOUNT, 5, 0);
    Attendance.update(gSeq, items, amgs);
    // Saving the same rows twice still leaves two records, so update replaces the activity's
    // records rather than adding to them.
    Attendance.update(gSeq, items, amgs);

    RecordList r = Attendance.getAttendanceList(gSeq);
    assertEquals(2, r.size());
    assertEquals("M001", r.getS("member_id", 0));
    assertEquals("大文", r.getS("display_name", 0));
    assertEquals("病假", r.getS(Attendance.REMARK, 1));
    assertTrue(Attendance.existActivityAttendance(gSeq));
    assertEquals(5, new ActivityMemberGroup(gSeq).getItems().getI(ActivityMemberGroup.HEADCOUNT, 0));
    // getMemberAttendance gives in_time as hours and minutes, so 10:00:00 reads back as "10:00".
    assertEquals("10:00", ((RecordList)Attendance.getMemberAttendance(7, "T1", null, null)).getS("in_time", 0));
  }

  @Test
  void membersToAddAreThoseOfTheActivityGroupsOnItsDate()
  {
    // Only M001 qualifies: M002's membership ended in 2025, before the activity, and M003 is only
    // in group 1, which the activity does not list.
    RecordList r = ActivityMemberGroup.getMemberInAllowedGroup(gSeq, "", -1);
    assertEquals(1, r.size());
    assertEquals(7, r.getI("member_seq", 0));
    assertEquals(0, ActivityMemberGroup.getMemberInAllowedGroup(gSeq, "小明", -1).size());
  }

  @Test
  void importMatchesMembersById() throws Exception
  {
    File f = gDir.resolve("atd.txt").toFile();
    // Four lines: a valid one, an unknown id, a time of 13:00 after the 12:00 record end, and a
    // line with no comma.
    Files.writeString(f.toPath(), "M001,02/06/2030 09:55\nM999,02/06/2030 10:00\nM003,02/06/2030 13:00\nM002 10:00\n");
    Activity a = new Activity(gSeq);
    Object[] result = Attendance.checkImport(f, a);
    String warning = (String)result[0];
    RecordList records = (RecordList)result[1];
    // unknown id and unreadable line are left out, a time outside the record time is kept
    assertTrue(warning.contains("第2行") && warning.contains("M999"));
    assertTrue(warning.contains("第3行") && warning.contains("第4行"));
    assertFalse(warning.contains("第1行"));
    assertEquals(2, records.size());
    assertEquals(9, records.getI(Attendance.MEMBER_SEQ, 1));

    Attendance.insertImport(a, records);
    // Two imports give four rows, so insertImport appends, unlike update.
    Attendance.insertImport(a, records);
    assertEquals(4, Attendance.getAttendanceList(gSeq).size());
  }
}

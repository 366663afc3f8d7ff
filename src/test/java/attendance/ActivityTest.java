/*
 * Tests Activity's insert, update and search against the test database, reading each write back
 * through Activity and ActivityMemberGroup. setUp seeds activity code T1, venue 3 and group 2
 * under group 1, and the static helpers insert and groups build on those rows. AttendanceTest and
 * AttendanceReportTest call the same helpers, so they seed the same code and venue rows first.
 */
package attendance;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;

class ActivityTest
{
  /**
   * Timestamp.valueOf takes only the "yyyy-mm-dd hh:mm:ss" form and throws
   * IllegalArgumentException on anything else.
   */
  static Timestamp t(String s) { return Timestamp.valueOf(s); }

  // member groups with headcounts: seq1, hc1, seq2, hc2, ...
  static RecordList groups(int... v)
  {
    RecordList r = new RecordList(new String[]{"member_group_seq", ActivityMemberGroup.HEADCOUNT});
    // Steps by two, pairing each group seq with the value after it as its headcount, so groups(1,
    // 0, 2, 4) gives rows {1, 0} and {2, 4}; an odd number of arguments would read past the end at
    // v[i+1].
    for (int i = 0; i < v.length; i += 2)
      r.addItem(new Object[]{v[i], v[i+1]});
    return r;
  }

  static int insert(String date, RecordList mgs)
  {
    // Each activity has code T1 and venue 3 on the given day: start 10:00, end 12:00, late after
    // 10:15, records taken from 09:00 to 12:00; the new activity's seq is returned.
    return Activity.insert("T1", Activity.STATUS__CP, "崇拜", "王牧師", t(date + " 00:00:00"), t(date + " 10:00:00"),
        t(date + " 12:00:00"), t(date + " 10:15:00"), t(date + " 09:00:00"), t(date + " 12:00:00"), 3, "", mgs);
  }

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('T1','ACTIVITY','主日崇拜','A')");
    DBUtil.run("insert into venue(venue_seq,name,status,overlap) values (3,'禮堂','A','Y')");
    DBUtil.run("insert into member_group(member_group_seq,parent_group_seq,name,start_date,end_date,display_seq) values (2,1,'青年','2000-01-01 00:00:00','2099-12-31 00:00:00',1)");
  }

  @Test
  void insertAndUpdateAreReadBackWithTheirGroups()
  {
    int seq = insert("2030-06-02", groups(1, 0, 2, 4));
    Activity a = new Activity(seq);
    assertEquals("王牧師", a.getLecturer());
    assertEquals(t("2030-06-02 10:15:00"), a.getLate_time());
    assertEquals(2, new ActivityMemberGroup(seq).getItems().size());

    // Update hands back the same seq; sending only group 2 with headcount 7 replaces both group
    // rows, as the single row read back below shows.
    assertEquals(seq, Activity.update(seq, "T1", Activity.STATUS__CL, "改期", "", a.getDate(), a.getStart_time(), a.getEnd_time(),
        a.getLate_time(), a.getStart_record_time(), a.getEnd_record_time(), 3, "備註", groups(2, 7)));
    a = new Activity(seq);
    assertEquals(Activity.STATUS__CL, a.getStatus());
    assertEquals("改期", a.getName());
    RecordList amgs = new ActivityMemberGroup(seq).getItems();
    assertEquals(1, amgs.size());
    assertEquals("青年", amgs.getS("name", 0));
    assertEquals(7, amgs.getI(ActivityMemberGroup.HEADCOUNT, 0));
  }

  @Test
  void searchListsEachActivityOfTheGroupsOnce()
  {
    insert("2030-06-02", groups(1, 0, 2, 0));
    insert("2030-06-09", groups(2, 0));
    // Both activities are linked to group 2 and the first also to group 1, yet each is listed
    // once; a status of STATUS__CP shows as 已確定.
    RecordList r = (RecordList)Activity.search("", "T1", null, null, new ArrayList<>(List.of(1, 2)));
    assertEquals(2, r.size());
    assertEquals("已確定", r.getS("status", 0));
    // Only the first activity is linked to group 1, so searching group 1 with no name or code
    // finds one.
    assertEquals(1, Activity.search("", "", null, null, new ArrayList<>(List.of(1))).size());
    // the end date is included
    assertEquals(1, Activity.search("崇", "", null, t("2030-06-02 00:00:00"), new ArrayList<>(List.of(1, 2))).size());
  }
}

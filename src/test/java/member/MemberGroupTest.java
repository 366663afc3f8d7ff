/*
 * Tests member groups, their members and their privileges on a three-level tree, root > 青年 > 詩班,
 * whose groups start today. Groups are made with MemberGroup.insert and members with SQL, and each
 * result is read back through MemberGroup, MemberGroupMember or MemberGroupPrivilege. One test
 * logs in as admin, opens MemberGroupDialog, reaches its private fields through UserScreenTest.f
 * and presses its save button through ConfigInfoDialogTest.press. tearDown disposes every open
 * window after each test.
 */
package member;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.sql.Timestamp;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import system.ConfigInfoDialogTest;
import system.User;
import system.UserScreenTest;
import testutil.TestDB;
import util.RecordList;
import util.TimeUtil;

class MemberGroupTest
{
  private Timestamp gToday, gYesterday, gFar;
  private int gYouth, gChoir;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    // Dates are set from today so that gFar, 3000 days on, stays in the future and gYesterday is
    // already past.
    gToday = TimeUtil.getCurrentDate();
    gYesterday = TimeUtil.adjustDate(gToday, -1);
    gFar = TimeUtil.adjustDate(gToday, 3000);
    // root > youth > choir
    gYouth = MemberGroup.insert(MemberGroup.ROOT_GROUP_SEQ, "青年", gToday, gFar);
    gChoir = MemberGroup.insert(gYouth, "詩班", gToday, gFar);
    DBUtil.run("insert into member(member_seq,member_id,name1) values (1,'M1','甲'),(2,'M2','乙')");
  }

  @AfterEach
  void tearDown() { for (Window w : Window.getWindows()) w.dispose(); }

  @Test
  void groupTreeAndActiveGroups()
  {
    MemberGroup choir = new MemberGroup(gChoir);
    assertEquals(gYouth, choir.getParent_group_seq());
    assertEquals("詩班", choir.getName());
    assertEquals(-1, new MemberGroup(MemberGroup.ROOT_GROUP_SEQ).getParent_group_seq());
    // Ending the choir yesterday, while it still starts today, makes it inactive; display_seq is
    // set to 5 at the same time.
    MemberGroup.update(gChoir, "舊詩班", gToday, gYesterday, 5);
    assertEquals(5, new MemberGroup(gChoir).getDisplay_seq());
    // the ended choir is left out, unless it is the group already chosen
    assertEquals(-1, MemberGroup.getAllActiveGroups().indexOf("member_group_seq", gChoir));
    assertNotEquals(-1, MemberGroup.getAllActiveGroups(gChoir).indexOf("member_group_seq", gChoir));
    // getAllGroups counts ended groups too: root, youth and choir.
    assertEquals(3, MemberGroup.getAllGroups().size());
    RecordList names = MemberGroup.getGroupNames(MemberGroup.getAllActiveGroups(-1), "name", "member_group_seq");
    // With the choir ended, the active names are the root and youth, joined with ", ".
    assertEquals("全部會眾, 青年", MemberGroup.getOneNameStringOfGroups(names));
  }

  @Test
  void groupMembersKeepEndedRowsAndCountActiveOnes()
  {
    RecordList rows = new MemberGroupMember(gYouth).getItems();
    // Member 1 is active, member 2 has a row that ended yesterday and a second row running to
    // gFar.
    rows.add(MemberGroupMember.createMemberHashMap(gYouth, 1, gToday, gFar));
    rows.add(MemberGroupMember.createMemberHashMap(gYouth, 2, gToday, gYesterday));
    rows.add(MemberGroupMember.createMemberHashMap(gYouth, 2, gToday, gFar)); // rejoined
    MemberGroupMember.update(gYouth, rows);

    RecordList saved = new MemberGroupMember(gYouth).getItems();
    assertEquals(3, saved.size());
    // markExpired puts "Y" in the expired column of rows whose end date has passed, here only
    // member 2's first row.
    MemberGroupMember.markExpired(saved);
    assertEquals(1, saved.getGroupItems("expired", "Y").size());
    // The active count is 2: member 1 and member 2's current row.
    assertEquals(2, MemberGroupMember.getGroupMemberNum(gYouth, true));
    // Saving only the ended row replaces the group's rows, so no one is active and one row is left
    // in total.
    MemberGroupMember.update(gYouth, saved.getGroupItems("expired", "Y"));
    assertEquals(0, MemberGroupMember.getGroupMemberNum(gYouth, true));
    assertEquals(1, MemberGroupMember.getGroupMemberNum(gYouth, false));
    // member 2 is listed as ended in the youth group; a chosen member is offered even if not active
    assertEquals("Y", MemberGroupMember.getMemberAllGroup(2).getS("expired", 0));
    assertEquals(0, MemberGroupMember.getActiveMembersInGroup(gYouth, -1).size());
    assertEquals("甲", MemberGroupMember.getActiveMembersInGroup(gYouth, 1).getS(Member.DISPLAY_NAME, 0));
    assertEquals(1, MemberGroupMember.getMemberInGroup(gYouth, "乙", "M").size());
  }

  @Test
  void memberTabSaveChecksTheEditedDates() throws Exception
  {
    // Member 1 gets two youth rows: one ended yesterday and one running to gFar.
    DBUtil.run("insert into member_group_member(member_group_seq,member_seq,start_date,end_date,remark) values (?,1,?,?,''),(?,1,?,?,'')",
        new Object[] {gYouth, gToday, gYesterday, gYouth, gToday, gFar});
    User.login("admin", "admin");
    MemberGroupDialog d = new MemberGroupDialog(new JFrame(), false);
    d.onSelectTreeNode(gYouth, 1);
    MemberGroupPanels.MGMemberPanel panel = ((MemberGroupPanels)UserScreenTest.f(d, "gMGGroupPanels")).getMGMemberPanel();
    // the ended row is taken up again in the table: member 1 is then active twice
    RecordList rows = (RecordList)UserScreenTest.f(panel, "gMemberGroupMembers");
    // The change is made only in the panel's table rows; nothing is saved before the button is
    // pressed.
    rows.get(rows.indexOf(MemberGroupMember.END_DATE, gYesterday)).put(MemberGroupMember.END_DATE, gFar);
    String msg = ConfigInfoDialogTest.press(panel, "saveB");
    assertNotNull(msg);
    assertTrue(msg.contains("同時有多過一項生效中"), msg);
  }

  @Test
  void subGroupsInheritPrivilegesAndSaveOnlyTheirOwn()
  {
    // the root holds the privileges held per member group, as system rows
    RecordList root = new MemberGroupPrivilege(MemberGroup.ROOT_GROUP_SEQ).getItems();
    // markSystemPrivilege sets the type of the root's rows to TYPE__SYSTEM.
    MemberGroupPrivilege.markSystemPrivilege(root);
    int read = root.indexOf(MemberGroupPrivilege.CODE, "memberRead");
    assertEquals(MemberGroupPrivilege.TYPE__SYSTEM, root.getS(MemberGroupPrivilege.TYPE, read));
    assertEquals(-1, root.indexOf(MemberGroupPrivilege.CODE, "receiptRead"));

    RecordList youth = new MemberGroupPrivilege(gYouth).getItems();
    // Setting a value at index size() appends a new row; the next three lines fill that row at
    // size() - 1.
    youth.setS(MemberGroupPrivilege.NAME, "詩歌練習", youth.size());
    youth.setS(MemberGroupPrivilege.CODE, "practice", youth.size() - 1);
    youth.setS(MemberGroupPrivilege.STATUS, "A", youth.size() - 1);
    youth.setS(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE, youth.size() - 1);
    // Only the youth group's own TYPE__DEFINE rows are saved, with the root given as its parent
    // group.
    MemberGroupPrivilege.update(gYouth, MemberGroup.ROOT_GROUP_SEQ,
        youth.getGroupItems(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE));

    // the choir sees the root's and the youth group's rows as inherited, and has none of its own
    RecordList choir = new MemberGroupPrivilege(gChoir).getItems();
    MemberGroupPrivilege.markSystemPrivilege(choir);
    // The choir lists every root row plus the youth group's one defined row, all typed
    // TYPE__PARENT.
    assertEquals(root.size() + 1, choir.size());
    assertEquals(choir.size(), choir.getGroupItems(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__PARENT).size());
    assertNotEquals(-1, choir.indexOf(MemberGroupPrivilege.CODE, "practice"));
    // the youth group's own row stays its own
    assertEquals(MemberGroupPrivilege.TYPE__DEFINE, new MemberGroupPrivilege(gYouth).getItems()
        .getGroupItems(MemberGroupPrivilege.CODE, "practice").getS(MemberGroupPrivilege.TYPE, 0));
  }
}

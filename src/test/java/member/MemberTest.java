/*
 * Exercises the member records against a fresh test database: display names built from the format
 * settings, insertion with remarks and root-group membership, the search filters, password checks
 * and updates, and the rule that a member id or login id belongs to one member only. Each test
 * starts from TestDB.init and inserts members through add, which varies only the id, names, login
 * id and end date. Every member it inserts gets the same remark list and the password "pw".
 */
package member;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.beldatec.common.Config;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;
import util.TimeUtil;
import util.Tools;

class MemberTest
{
  /**
   * One remark row, code R1 with text 詩班, rebuilt before each test and given to every member that
   * add inserts.
   */
  private RecordList gRemarks;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    gRemarks = new RecordList(new String[] {MemberRemark.CODE, MemberRemark.REMARK});
    gRemarks.addItem(new Object[] {"R1", "詩班"});
  }

  /**
   * Fills every other insert argument with blanks or nulls, the password "pw" and print receipts,
   * and returns the new member_seq that the tests load the member back by.
   */
  private int add(String id, String name1, String name2, String login_id, Timestamp end_date)
  {
    return Member.insert(id, name1, name2, "", "", "M", null, "", "", "", "", "", "", "", "", null, null, "",
        login_id, "pw", Member.RECEIPT_TYPE__PRINT, null, end_date, gRemarks);
  }

  @Test
  void displayNameFollowsTheFormatSettings()
  {
    int seq = add("M1", "陳大文", "Tai Man", "", null);
    int no_name2 = add("M2", "李四", "", "", null);
    assertEquals("陳大文 Tai Man", new Member(seq).getDisplayName());
    assertEquals("李四", new Member(no_name2).getDisplayName()); // trimmed
    // In the format, [n1] and [n2] are replaced by name1 and name2, so this one yields Tai Man
    // ('陳大文') for M1.
    Config.setS(Config.displayNameFormat, "[n2] ('[n1]')");
    assertEquals("Tai Man ('陳大文')", new Member(seq).getDisplayName());
    Config.setS(Config.displayNameShortFormat, "[n2]");
    // The short format is name2 only, and the SQL fragments return that shortened name as the
    // DISPLAY_NAME column and order the rows by it, so M1 with Tai Man comes second.
    RecordList r = DBUtil.run("select mb.member_id" + Member.getSelectDisplayNameShortSQL() + " from member mb"
        + Member.getOrderByDisplayNameSQL());
    assertEquals("M2", r.getS("member_id", 0)); // "" sorts first
    assertEquals("Tai Man", r.getS(Member.DISPLAY_NAME, 1));
  }

  @Test
  void insertJoinsTheRootGroupAndSearchFindsByNameGroupAndRemark()
  {
    int seq = add("M1", "陳大文", "Tai Man", "amy", null);
    add("M2", "李四", "", "", TimeUtil.adjustDate(TimeUtil.getCurrentDate(), -1)); // left the church yesterday
    assertEquals("R1", new MemberRemark(seq).getItems().getS(MemberRemark.CODE, 0));
    // Insert also puts the member in the root group, with the membership ending when the root
    // group ends.
    assertEquals(new MemberGroup(MemberGroup.ROOT_GROUP_SEQ).getEnd_date(),
        MemberGroupMember.getMemberAllGroup(seq).getT(MemberGroupMember.END_DATE, 0));

    // "tai" matches name2 Tai Man although the case differs, and the false argument leaves out M2,
    // whose end date has passed.
    RecordList r = (RecordList)Member.search("", "tai", false, MemberGroup.ROOT_GROUP_SEQ, "", "");
    assertEquals(1, r.size());
    assertEquals("N", r.getS("selected", 0));
    assertEquals(1, Member.search("", "", false, MemberGroup.ROOT_GROUP_SEQ, "", "").size());
    assertEquals(2, Member.search("", "", true, MemberGroup.ROOT_GROUP_SEQ, "", "").size());
    // Both members carry remark R1 from add, so the code R1 and the text 詩 match both, while R2
    // matches neither and group 99 holds no members.
    assertEquals(2, Member.search("M", "", true, MemberGroup.ROOT_GROUP_SEQ, "R1", "詩").size());
    assertEquals(0, Member.search("", "", true, MemberGroup.ROOT_GROUP_SEQ, "R2", "").size());
    assertEquals(0, Member.search("", "", true, 99, "", "").size());
  }

  @Test
  void updateKeepsAnEmptyPasswordAndReplacesRemarks()
  {
    int seq = add("M1", "陳大文", "", "amy", null);
    assertTrue(Member.isPasswordValid("amy", "pw"));
    assertFalse(Member.isPasswordValid("amy", "x"));
    assertFalse(Member.isPasswordValid("", "pw"));
    // The empty password argument keeps the stored hash of pw, and the empty remark list removes
    // R1.
    Member.update(seq, "M1", "陳大文", "", "", "", "M", null, "", "", "", "", "", "", "", "", null, null, "", "amy2", "",
        Member.RECEIPT_TYPE__EMAIL, new RecordList());
    Member m = new Member(seq);
    assertEquals(Tools.md5("pw"), m.getPassword());
    assertEquals(Member.RECEIPT_TYPE__EMAIL, m.getReceipt_type());
    assertTrue(new MemberRemark(seq).getItems().isEmpty());
    assertTrue(Member.isPasswordValid("amy2", "pw"));
    Member.updatePassword(seq, "new", null);
    assertTrue(Member.isPasswordValid("amy2", "new"));
    // A seq with no member gives an empty receipt type.
    assertEquals("", new Member(-1).getReceipt_type());
  }

  @Test
  void oneIdServesOneMemberAsMemberIdOrLoginId()
  {
    int seq = add("M1", "陳大文", "", "amy", null);
    // With -1 the list holds the member ids and login ids of every member, so both of M1's ids are
    // taken while M2 is free.
    RecordList others = Member.getAllMemberIdLoginIds(-1);
    assertFalse(Member.isIdAllowed(others, "M1"));
    assertFalse(Member.isIdAllowed(others, "amy"));
    assertTrue(Member.isIdAllowed(others, "M2"));
    // the member's own ids are not in its list
    RecordList own = Member.getAllMemberIdLoginIds(seq);
    assertTrue(Member.isIdAllowed(own, "M1"));
    assertTrue(Member.isIdAllowed(own, "amy"));
  }
}

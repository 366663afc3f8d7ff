package system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;

class UserSaveTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into member(member_seq,member_id) values (5,'M00005')");
    DBUtil.run("insert into member_group(member_group_seq,parent_group_seq,name,end_date) values"
        + " (2,1,'A','2099-01-01 00:00:00'),(3,1,'B','2099-01-01 00:00:00')");
  }

  // ticks a privilege as the user screen does, in a member group when it has one
  private static void tick(RecordList privileges, String privilege, String selected, int member_group_seq)
  {
    int row = privileges.indexOf("privilege", privilege);
    privileges.setS("selected", selected, row);
    privileges.setI(UserPrivilege.MEMBER_GROUP_SEQ, member_group_seq, row);
  }

  @Test
  void insertAndUpdateWritePrivileges()
  {
    RecordList privileges = User.getPrivileges(-1);
    tick(privileges, "memberRead", "Y", 2);
    // a privilege without member group is held in the root group, whatever the row says
    tick(privileges, "runSQL", "Y", 3);
    int user_seq = User.insert("u", 5, "A", "pw", privileges);

    assertFalse(User.isLoginIdAllowed("u", -1));
    assertTrue(User.isLoginIdAllowed("u", user_seq));
    assertTrue(User.login("u", "pw"));
    assertTrue(User.hasPrivilege("runSQL"));
    assertTrue(User.hasPrivilegeInGroup("runSQL", 2));
    assertTrue(User.hasPrivilegeInGroup("memberRead", 2));
    assertFalse(User.hasPrivilegeInGroup("memberRead", 3));
    assertFalse(User.hasPrivilege("userRead"));

    // the screen reopens with what was saved; an empty password keeps the old one
    privileges = User.getPrivileges(user_seq);
    assertEquals(2, privileges.getI(UserPrivilege.MEMBER_GROUP_SEQ, privileges.indexOf("privilege", "memberRead")));
    tick(privileges, "runSQL", "N", 1);
    tick(privileges, "memberRead", "Y", 3);
    User.update(user_seq, "u2", 5, "A", "", privileges);
    assertFalse(User.login("u", "pw"));
    assertTrue(User.login("u2", "pw"));
    assertFalse(User.hasPrivilege("runSQL"));
    assertTrue(User.hasPrivilegeInGroup("memberRead", 3));
    assertFalse(User.hasPrivilegeInGroup("memberRead", 2));

    // a user no longer in use (D) is refused
    User.update(user_seq, "u2", 5, "D", "", privileges);
    assertFalse(User.login("u2", "pw"));
  }

  @Test
  void adminPasswordIsConfig()
  {
    User.update(User.ADMIN_USER_SEQ, "admin", -1, "A", "new", User.getPrivileges(User.ADMIN_USER_SEQ));
    assertTrue(User.login("admin", "new"));
    assertTrue(User.hasPrivilege("userRead"));
  }
}

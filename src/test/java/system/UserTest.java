package system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.Tools;

class UserTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    // user 2 is member 5; groups: 1 > 2 > 3 (ended), 1 > 4
    DBUtil.run("insert into member(member_seq,password) values (5,?)", Tools.md5("pw"));
    DBUtil.run("insert into user(user_seq,login_id,member_seq) values (2,'u',5)");
    DBUtil.run("insert into member_group(member_group_seq,parent_group_seq,name,end_date) values"
        + " (2,1,'A','2099-01-01 00:00:00'),(3,2,'B','2000-01-01 00:00:00'),(4,1,'C','2099-01-01 00:00:00')");
    DBUtil.run("insert into user_privilege values (100,2,2,'memberModify')");
  }

  @Test
  void login()
  {
    assertFalse(User.login("admin", "wrong"));
    assertTrue(User.login("admin", "admin"));
    assertEquals(User.ADMIN_USER_SEQ, UserSession.getLoginUserSeq());
    // other users use their member's password
    assertFalse(User.login("u", "admin"));
    assertTrue(User.login("u", "pw"));
    assertEquals(2, UserSession.getLoginUserSeq());
    assertFalse(User.login("nobody", "pw"));
  }

  @Test
  void privilegesPerMemberGroup()
  {
    User.login("u", "pw");
    assertTrue(User.hasPrivilege("memberModify"));
    assertFalse(User.hasPrivilege("memberRead"));
    // held in group 2: covers its sub group 3, not its parent or sibling
    assertTrue(User.hasPrivilegeInGroup("memberModify", 2));
    assertTrue(User.hasPrivilegeInGroup("memberModify", 3));
    assertFalse(User.hasPrivilegeInGroup("memberModify", 1));
    assertFalse(User.hasPrivilegeInGroup("memberModify", 4));
    // the ended group 3 is left out of the active list
    assertEquals(1, User.getMGsByPrivilege("memberModify", true).size());
    // admin holds everything in the root group
    User.login("admin", "admin");
    assertTrue(User.hasPrivilegeInGroup("memberGroupModify", 3));
    assertTrue(User.hasPrivilege("runSQL"));
  }
}

/*
 * Checks that the user list and user detail dialogs disable add and save for a user who holds only
 * userRead, and enable both for admin. Both cases use one database and log in twice. f is shared
 * by the other screen tests and reads a private field by name through reflection.
 */
package system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.Tools;

// The user screens as 系統 > 使用者 opens them (needs a display: xvfb-run).
public class UserScreenTest
{
  @AfterEach
  void tearDown() { for (Window w : Window.getWindows()) w.dispose(); }

  /**
   * Sees only fields declared by the object's own class, not inherited ones; a name it cannot find
   * throws NoSuchFieldException.
   */
  public static Object f(Object o, String name) throws Exception
  {
    Field fl = o.getClass().getDeclaredField(name);
    fl.setAccessible(true);
    return fl.get(o);
  }

  @Test
  void viewingUserCannotAddOrSave() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into member(member_seq,password) values (5,?)", Tools.md5("pw"));
    DBUtil.run("insert into user(user_seq,login_id,member_seq) values (2,'u',5)");
    // Gives user 2 a single privilege, userRead, so the dialogs it opens should allow no changes.
    DBUtil.run("insert into user_privilege values (100,2,1,'userRead')");

    User.login("u", "pw");
    UserListDialog list = new UserListDialog(new JFrame());
    UserInfoDialog info = new UserInfoDialog(list, User.ADMIN_USER_SEQ);
    assertFalse(((JButton)f(list, "addB")).isEnabled());
    assertFalse(((JButton)f(info, "saveB")).isEnabled());
    // Without save rights the form still loads the record: the admin's login id is shown.
    assertEquals("admin", ((JTextField)f(info, "login_idTF")).getText());

    // After the admin login, newly built dialogs, this time showing user 2's record, enable both
    // buttons.
    User.login("admin", "admin");
    list = new UserListDialog(new JFrame());
    info = new UserInfoDialog(list, 2);
    assertTrue(((JButton)f(list, "addB")).isEnabled());
    assertTrue(((JButton)f(info, "saveB")).isEnabled());
  }
}

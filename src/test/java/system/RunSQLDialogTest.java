/*
 * Types an upper-case SELECT into the SQL dialog and clicks run through
 * ConfigInfoDialogTest.press. The click must open a frame, not a message box, and its title must
 * equal the result title as Lang.set renders it.
 */
package system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testutil.TestDB;

// 系統 > 執行SQL (needs a display: xvfb-run).
class RunSQLDialogTest
{
  @AfterEach
  void tearDown() { for (Window w : Window.getWindows()) w.dispose(); }

  @Test
  void upperCaseQueryShowsResult() throws Exception
  {
    TestDB.init();
    RunSQLDialog d = new RunSQLDialog(new JFrame());
    ((JTextArea)UserScreenTest.f(d, "sqlTA")).setText("SELECT login_id FROM user");
    assertEquals(Lang.set("SQL 結果"), ConfigInfoDialogTest.press(d, "runB"));
  }
}

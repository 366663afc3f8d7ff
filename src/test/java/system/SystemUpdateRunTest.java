/*
 * A daemon thread wakes every 200 ms and, on the event thread, answers whatever dialog
 * SystemUpdate is showing, so its blocking dialogs return with no one at the screen. A message box
 * has its text recorded in gMessages and is answered Yes. A password dialog gets the next entry
 * from gPasswords and is submitted. After the SystemUpdate constructor returns, each test checks
 * the recorded messages in order and the stored database version.
 */
package system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.beldatec.common.Config;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testutil.TestDB;

/**
 * SystemUpdate as the program's start runs it, its dialogs answered by a thread in place of a
 * person: every question Yes / OK, the administrator's password from gPasswords. Needs a display.
 */
class SystemUpdateRunTest
{
  /**
   * Filled by answer on the event thread; each test reads it once the constructor has returned.
   */
  private final List<String> gMessages = new ArrayList<String>();
  /**
   * poll gives null once the queue is empty, so a password dialog shown more times than there are
   * queued passwords receives null as its text.
   */
  private final Deque<String> gPasswords = new ArrayDeque<String>();
  private Thread gAnswerer;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    // The loop ends only through interruption: sleep or invokeAndWait then throws, and the empty
    // catch lets the thread finish.
    gAnswerer = new Thread(() -> {
      try {
        while (true) {
          Thread.sleep(200);
          SwingUtilities.invokeAndWait(this::answer);
        }
      } catch (Exception e) {
      }
    });
    // As a daemon, a thread still running cannot keep the JVM alive.
    gAnswerer.setDaemon(true);
    gAnswerer.start();
  }

  @AfterEach
  void tearDown()
  {
    gAnswerer.interrupt();
  }

  /**
   * Message boxes are handled before password fields, and at most one window per round, so each
   * further dialog waits for the next poll.
   */
  private void answer()
  {
    for (Window w : Window.getWindows()) {
      JOptionPane pane = find(w, JOptionPane.class);
      if (w.isShowing() && pane != null) {
        gMessages.add(String.valueOf(pane.getMessage()));
        // Setting the pane's value closes the dialog that JOptionPane built around it. YES_OPTION
        // and OK_OPTION are both 0, so this one value answers yes/no and OK questions alike.
        pane.setValue(JOptionPane.YES_OPTION);
        return;
      }
    }
    for (Window w : Window.getWindows()) {
      JPasswordField pf = find(w, JPasswordField.class);
      if (w.isShowing() && pf != null) {
        // find returns the first JButton in depth-first order, so the dialog's confirming button
        // must come first in its component tree.
        pf.setText(gPasswords.poll());
        // later: a refused password shows its message from inside the click
        SwingUtilities.invokeLater(find(w, JButton.class)::doClick);
        return;
      }
    }
  }

  /**
   * Depth-first search that may return the starting component itself; it gives null when nothing
   * in the tree has the type.
   */
  private static <T> T find(Component c, Class<T> type)
  {
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null)
          return found;
      }
    return null;
  }

  @Test
  void firstStartGreets()
  {
    // On a fresh database the greeting quoting the default admin login must be the only message
    // shown.
    new SystemUpdate();
    assertEquals(1, gMessages.size());
    assertTrue(gMessages.get(0).contains("admin  密碼:admin"));
  }

  @Test
  void updatesFrom121AfterAdminPassword()
  {
    Config.setS(Config.dbVersion, "1.2.1");
    // The wrong password is refused before admin is accepted, so the password dialog is answered
    // twice.
    gPasswords.add("wrong");
    gPasswords.add("admin");
    new SystemUpdate();
    assertEquals("1.2.2", Config.getS(Config.dbVersion));
    // two confirmations, the refused password, the result
    assertEquals(4, gMessages.size());
    assertEquals("密碼不正確.", gMessages.get(2));
    assertEquals("更新系統完成", gMessages.get(3));
  }
}

/*
 * Drives the settings dialog through its private fields and a simulated button click, then reports
 * whichever window that click opened. press is also used by RunSQLDialogTest. It records the
 * windows already open, clicks on the event thread, and polls for a newly shown frame or message
 * box. tearDown disposes every window so the next test starts from a clean list.
 */
package system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testutil.TestDB;

// 系統 > 設定 (needs a display: xvfb-run).
public class ConfigInfoDialogTest
{
  @AfterEach
  void tearDown() { for (Window w : Window.getWindows()) w.dispose(); }

  // Clicks the button on the event thread; gives the message of the message box (closed here) or
  // the title of the frame it opened, or null when neither opened.
  public static String press(Object dialog, String button) throws Exception
  {
    // Windows open before the click, so the poll below reports only windows that the click
    // created.
    List<Window> old = Arrays.asList(Window.getWindows());
    // The click is queued on the event thread instead of run here. If it opens a modal dialog, the
    // clicking thread blocks until that dialog closes, so this thread must stay free to poll and
    // close it.
    SwingUtilities.invokeLater(((AbstractButton)UserScreenTest.f(dialog, button))::doClick);
    // Polls every 100 ms for at most 50 rounds, about five seconds, before returning null.
    for (int i = 0; i < 50; i++)
    {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w.isShowing() && !old.contains(w))
        {
          if (w instanceof JFrame)
            return ((JFrame)w).getTitle();
          // A new dialog counts as a message box only when its first content component is a
          // JOptionPane; any other dialog is passed over.
          if (w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
          {
            // Closing is queued on the event thread, which owns the dialog.
            SwingUtilities.invokeLater(w::dispose);
            return ((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage().toString();
          }
        }
    }
    return null;
  }

  @Test
  void walkInPeriodWithSpaceIsRefusedWithMessage() throws Exception
  {
    TestDB.init();
    User.login("admin", "admin");
    ConfigInfoDialog d = new ConfigInfoDialog(new JFrame());
    ((JTextArea)UserScreenTest.f(UserScreenTest.f(d, "gVenuePanel"), "gVenueRequestWalkInPeriodTA")).setText("0, 9,30,12,0");
    // String.valueOf turns a null from press into "null", so the assertion fails showing that text
    // instead of throwing NullPointerException.
    String msg = String.valueOf(press(d, "saveB"));
    assertTrue(msg.contains("0, 9,30,12,0"), msg);
  }
}

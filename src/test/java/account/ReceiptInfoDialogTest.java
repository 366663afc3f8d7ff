/*
 * Drives ReceiptInfoDialog as a user would, reading and setting its private widgets by field name
 * through reflection. Each test starts from a freshly initialised database, logs in as admin and
 * builds a ReceiptListDialog that owns every receipt dialog opened. press clicks a button on the
 * event thread and polls the open windows until a message box shows or the dialog has disposed
 * itself; open finds the receipt dialog the list raised. Stored receipts come from Receipt.insert
 * with item rows built by ReceiptTest.items, and tearDown disposes every window so no leftover
 * dialog is found by the next test.
 */
package account;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.beldatec.common.Config;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import system.User;
import testutil.TestDB;
import ui.ComboBoxCN;
import ui.ScrollList2;
import util.RecordList;

// The receipt dialog as the list reaches it (needs a display: xvfb-run).
class ReceiptInfoDialogTest
{
  static final Timestamp JAN = Timestamp.valueOf("2024-01-10 00:00:00");
  /**
   * The owner passed to every ReceiptInfoDialog; the approval test also clicks its own approve
   * button.
   */
  private ReceiptListDialog gList;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    // The receipt dialog's approve rights come from the logged-in user, so this login must come
    // before any dialog is built.
    User.login("admin", "admin");
    // Gives the sub-type and payment-method combo boxes the codes S1 and CASH that the tests
    // select and store.
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values"
        + " ('S1','RECEIPT_SUB_TYPE','十一奉獻',1,'A'),('CASH','PAYMENT_METHOD','現金',1,'A')");
    gList = new ReceiptListDialog(new JFrame());
  }

  @AfterEach
  void tearDown() { for (Window w : Window.getWindows()) w.dispose(); }

  /**
   * getDeclaredField sees only fields declared on the runtime class itself, not inherited ones,
   * and throws NoSuchFieldException if a widget field is renamed.
   */
  static Object f(Object o, String name) throws Exception
  {
    Field fl = o.getClass().getDeclaredField(name);
    fl.setAccessible(true);
    return fl.get(o);
  }

  // Presses the button on the event thread; gives the text of the message box it raised (closed
  // here), or null once the dialog closed itself after saving.
  static String press(JDialog d, String button) throws Exception
  {
    AbstractButton b = (AbstractButton)f(d, button);
    // invokeLater rather than invokeAndWait: a click that raises a modal message box does not
    // return until that box closes, so waiting for it here would block the test thread forever.
    SwingUtilities.invokeLater(b::doClick);
    // Up to 100 polls of 100 ms, about ten seconds, before giving up.
    for (int i = 0; i < 100; i++)
    {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
        {
          // JOptionPane.createDialog puts the option pane as the content pane's first component,
          // which is how a message box is told apart from other dialogs.
          String msg = ((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage().toString();
          // Disposing the box on the event thread lets the blocked click handler return and the
          // dialog carry on.
          SwingUtilities.invokeLater(w::dispose);
          return msg;
        }
      // A dialog that is no longer displayable was disposed by its own save path, which is read as
      // a successful save.
      if (!d.isDisplayable())
        return null;
    }
    // fail always throws; its generic return type only lets the call stand as the method's return
    // value.
    return fail("dialog neither saved nor complained");
  }

  @Test
  void newReceiptTakesIdAndRequireReceiptFromSettings() throws Exception
  {
    // With the format RC[#3] and RC007 already stored, the new dialog proposes RC008: the next
    // number after the highest one, padded to three digits.
    Config.setS(Config.receiptIdFormat, "RC[#3]");
    Config.setS(Config.receiptRequireReceipt, "Y");
    // Stored with require-receipt N while the setting is Y, so the later check can tell a stored
    // flag from the setting.
    int old = Receipt.insert("RC007", JAN, Receipt.STATUS__CP, "李小明", "CASH", "", -1, "", "N",
        ReceiptTest.items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 10}));

    // Sequence -1 opens an empty new receipt.
    ReceiptInfoDialog d = new ReceiptInfoDialog(gList, -1, false, false);
    assertEquals("RC008", ((JTextField)f(d, "idTF")).getText());
    assertTrue(((AbstractButton)f(d, "require_receiptCB")).isSelected());
    // admin may approve: a new receipt starts confirmed
    assertEquals(Receipt.STATUS__CP, ((ComboBoxCN)f(d, "statusCN")).getSelectedCode());
    ((JTextField)f(d, "offer_fromTF")).setText("陳大文");
    ((ComboBoxCN)f(d, "payment_methodCN")).setSelectedCode("CASH");
    // the dialog opened with one empty item row
    RecordList rows = ((ScrollList2)f(d, "itemSL")).getTableData();
    // Filled straight into the table's data rather than through the cells; the type column is left
    // unset, so the stored offering type comes from the dialog's own row default.
    rows.setS(ReceiptItem.SUB_TYPE, "S1", 0);
    rows.setS(ReceiptItem.NOTE, "十一", 0);
    // The amount goes in as a BigDecimal, and the database read below gives it back as the double
    // 88.5.
    rows.get(0).put(ReceiptItem.AMOUNT, new BigDecimal("88.50"));
    assertNull(press(d, "saveB"));

    RecordList r = DBUtil.run("select receipt_seq,status,require_receipt from receipt where id='RC008'");
    assertEquals("Y", r.getS("require_receipt", 0));
    assertEquals(Receipt.STATUS__CP, r.getS("status", 0));
    RecordList items = new ReceiptItem(r.getI("receipt_seq", 0)).getItems();
    assertEquals(88.5, items.getD(ReceiptItem.AMOUNT, 0));
    assertEquals(Receipt.TYPE__OFFERING, items.getS(ReceiptItem.TYPE, 0));

    // a stored receipt shows its own flag
    d = new ReceiptInfoDialog(gList, old, true, false);
    // Receipt RC007 was stored with N, so its checkbox is clear even though the require-receipt
    // setting is Y.
    assertFalse(((AbstractButton)f(d, "require_receiptCB")).isSelected());
    // the total shows beside the print box, not under it
    assertFalse(((AbstractButton)f(d, "auto_printCB")).getBounds().intersects(((JTextField)f(d, "totalTF")).getBounds()));
  }

  @Test
  void deletingAnItemRecomputesTheTotal() throws Exception
  {
    int seq = Receipt.insert("R1", JAN, Receipt.STATUS__WA, "陳大文", "CASH", "", -1, "", "Y",
        ReceiptTest.items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 10},
                          new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "感恩", 20}));
    ReceiptInfoDialog d = new ReceiptInfoDialog(gList, seq, true, false);
    // Selection and delete click run together on the event thread; fq is used because the lambda
    // cannot throw f's checked exception.
    SwingUtilities.invokeAndWait(() -> {
      ((ScrollList2)fq(d, "itemSL")).setSelectedRow(1, 0);
      ((AbstractButton)fq(d, "del_itemB")).doClick();
    });
    // Row 1 held the 20, so only the 10 is left in the total.
    assertEquals("10.0", ((JTextField)f(d, "totalTF")).getText());
  }

  @Test
  void confirmedReceiptIsLockedUnlessAllowModify() throws Exception
  {
    RecordList one = ReceiptTest.items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 10});
    int seq = Receipt.insert("R1", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", -1, "", "Y", one);
    // Set before the dialog opens, so the dialog sees the locked setting.
    Config.setS(Config.receiptAllowModify, "N");
    ReceiptInfoDialog d = new ReceiptInfoDialog(gList, seq, true, false);
    ((JTextField)f(d, "remarkTF")).setText("改");
    assertTrue(press(d, "saveB").contains("已確定的收據不可修改,只可取消"));
    // The remark is still empty, so the refused save wrote nothing.
    assertEquals("", new Receipt(seq).getRemark());
    // cancelling is still allowed
    ((ComboBoxCN)f(d, "statusCN")).setSelectedCode(Receipt.STATUS__CL);
    // Switching the status to cancelled is the one change the lock lets through.
    assertNull(press(d, "saveB"));
    assertEquals(Receipt.STATUS__CL, new Receipt(seq).getStatus());

    Config.setS(Config.receiptAllowModify, "Y");
    seq = Receipt.insert("R2", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", -1, "", "Y", one);
    d = new ReceiptInfoDialog(gList, seq, true, false);
    ((JTextField)f(d, "remarkTF")).setText("改");
    assertNull(press(d, "saveB"));
    assertEquals("改", new Receipt(seq).getRemark());
  }

  @Test
  void failedSaveKeepsTheDialogOpen() throws Exception
  {
    int seq = Receipt.insert("R1", JAN, Receipt.STATUS__WA, "陳大文", "CASH", "", -1, "", "Y",
        ReceiptTest.items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 10}));
    ReceiptInfoDialog d = new ReceiptInfoDialog(gList, seq, true, false);
    ((JTextField)f(d, "offer_fromTF")).setText("陳".repeat(129)); // longer than receipt.offer_from holds
    assertNotNull(press(d, "saveB"));
    assertTrue(d.isDisplayable());
  }

  @Test
  void approveStepsThroughWaitingReceipts() throws Exception
  {
    RecordList one = ReceiptTest.items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 10});
    // Two waiting receipts, so approving the first has a second to open next.
    int a = Receipt.insert("R1", JAN, Receipt.STATUS__WA, "陳大文", "CASH", "", -1, "", "Y", one);
    int b = Receipt.insert("R2", JAN, Receipt.STATUS__WA, "李小明", "CASH", "", -1, "", "Y", one);
    SwingUtilities.invokeAndWait(() -> ((AbstractButton)fq(gList, "approveB")).doClick());
    // the first waiting receipt opens for approval; approving opens the next
    assertNull(press(open(), "approveB"));
    assertEquals(Receipt.STATUS__CP, new Receipt(a).getStatus());
    assertNull(press(open(), "skipB"));
    assertEquals(Receipt.STATUS__WA, new Receipt(b).getStatus());
  }

  /**
   * An unchecked wrapper around f for use inside event-thread lambdas.
   */
  static Object fq(Object o, String name)
  {
    try { return f(o, name); } catch (Exception e) { throw new RuntimeException(e); }
  }

  // the receipt dialog now showing
  static ReceiptInfoDialog open()
  {
    // Only a showing dialog counts, so one that was disposed after approving is skipped in favour
    // of the next.
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof ReceiptInfoDialog)
        return (ReceiptInfoDialog)w;
    return fail("no receipt dialog");
  }
}

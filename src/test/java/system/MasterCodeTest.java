/*
 * Checks that MasterCode saves a group's code list from rows of maps and gives rows with a blank
 * code a code. It also checks that every code of a group is kept apart from the codes still in
 * use, and that the list dialog opens no detail dialog for a user without read rights. item builds
 * one such row, keyed by MasterCode's column names. update writes a list, getCodes on an instance
 * reads every row of the group, and the static getCodes reads only the codes in use.
 */
package system;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import ui.ScrollList;
import util.Tools;
import util.RecordList;

class MasterCodeTest
{
  /**
   * Builds one row in the shape update takes; an empty code marks a row that still needs a code.
   */
  private static HashMap<String, Object> item(String code, String name, int order, String default_item, String status)
  {
    HashMap<String, Object> h = new HashMap<String, Object>();
    h.put(MasterCode.CODE, code);
    h.put(MasterCode.NAME, name);
    h.put(MasterCode.DISPLAY_ORDER, order);
    h.put(MasterCode.DEFAULT_ITEM, default_item);
    h.put(MasterCode.STATUS, status);
    return h;
  }

  @Test
  void updateAndLookUp() throws Exception
  {
    TestDB.init();
    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    items.add(item("", "支票", 2, "N", "A"));
    // Cash is added second but has display order 1, and the steps below expect it at index 0, so
    // codes are read back in display order.
    items.add(item("", "現金", 1, "Y", "A"));
    MasterCode.update(MasterGroup.PAYMENT_METHOD, items);

    // new rows got codes; saving them again updates instead of adding
    RecordList all = new MasterCode(MasterGroup.PAYMENT_METHOD).getCodes();
    assertEquals(2, all.size());
    String cash = all.getS(MasterCode.CODE, 0);
    assertEquals("現金", MasterCode.getName(cash));
    assertEquals(cash, MasterCode.getGroupDefaultItem(MasterGroup.PAYMENT_METHOD));

    // Cash gets status D and the whole read-back list is saved again; those rows now carry their
    // codes, so the count stays 2.
    all.setS(MasterCode.STATUS, "D", 0);
    MasterCode.update(MasterGroup.PAYMENT_METHOD, all);
    assertEquals(2, new MasterCode(MasterGroup.PAYMENT_METHOD).getCodes().size());
    // codes out of use are not offered
    RecordList in_use = MasterCode.getCodes(MasterGroup.PAYMENT_METHOD);
    assertEquals(1, in_use.size());
    assertEquals("支票", in_use.getS(MasterCode.NAME, 0));
    // With its default item out of use, the group reports an empty default, and an unknown code
    // has an empty name.
    assertEquals("", MasterCode.getGroupDefaultItem(MasterGroup.PAYMENT_METHOD));
    assertEquals("", MasterCode.getName("nope"));
  }

  // needs a display (xvfb-run)
  @Test
  void enterOpensNoGroupWithoutMasterCodeRead() throws Exception
  {
    TestDB.init();
    // User 2 logs in with member 5's password and has no privilege rows at all.
    DBUtil.run("insert into member(member_seq,password) values (5,?)", Tools.md5("pw"));
    DBUtil.run("insert into user(user_seq,login_id,member_seq) values (2,'u',5)");
    User.login("u", "pw");
    MasterCodeListDialog list = new MasterCodeListDialog(new JFrame());
    JTable t = (JTable)((ScrollList)UserScreenTest.f(list, "listSL")).getViewport().getView();
    // Selects the first group and sends Enter straight to the table; the assertions then check
    // that no detail dialog is showing.
    t.setRowSelectionInterval(0, 0);
    t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    for (Window w : Window.getWindows())
      assertFalse(w instanceof MasterCodeInfoDialog && w.isShowing());
    list.dispose();
  }
}

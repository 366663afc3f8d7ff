/*
 * Shows a searchable table of accounts filtered by id and name text, and opens AccountInfoDialog
 * to add a new account or to view or modify the selected one. The table is filled once when the
 * dialog is created and refreshed by onSearch, which AccountInfoDialog also calls after a save.
 * The button, a double-click and the Enter key on the table all lead to the same modify action.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.User;

import ui.ListDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;

public class AccountListDialog extends ListDialog {

  private JButton searchB;
  private JButton addB;
  private JButton modifyB;
  private JTextField idTF;
  private JTextField nameTF;
  private ScrollList listSL;

  /**
   * Runs as a field initializer before the constructor body, so the table first shows the result
   * of an empty id and name search.
   */
  private ArrayList g_List = Account.search("", "");

  public AccountListDialog(JFrame frame) {
    super(frame, "會計帳戶列表", false);
    setLayout();
    setEventHandler();
    showDialog();
  }

  private void setLayout() {
    idTF = new JTextField();
    nameTF = new JTextField();
    searchB = new JButton("搜尋");
    addB = new JButton("新增");
    modifyB = new JButton("修改/檢視");
    addB.setEnabled(User.hasPrivilege("accountModify"));
    // Opening the detail form only needs accountRead; saving inside it still requires
    // accountModify.
    modifyB.setEnabled(User.hasPrivilege("accountRead"));
    setDefaultButton(searchB);
    // The five flags in new boolean[5] all start false. ac_seq is not a visible column, but
    // onModify reads it from the table data.
    listSL = new ScrollList(560, 410, g_List,
                            new int[]{40, 150, 50, 50, 70}, new String[]{"帳戶編號", "帳戶名稱", "帳戶類型", "現況", "備註"}, new String[]{"id", "name", "type", "status", "remark"}, new boolean[5]);
    listSL.setSortCol("id", true);
    addResizeComp(listSL, true, true);

    TableLayout tableLayout = new TableLayout(this, 600, 570, 5, 10);
    tableLayout.addTable(new int[]{80, 370, 0}, new int[]{30, 30, 30});
    tableLayout.addCell(new JLabel("帳戶編號"), 0, 0, 1, 0);
    tableLayout.addCell(idTF, 1, 0, 20, 0, 200, -1);
    tableLayout.addCell(searchB, 2, 0, -1, 0, 115, -1);
    tableLayout.addCell(new JLabel("帳戶名稱"), 0, 1, 1, 0);
    tableLayout.addCell(nameTF, 1, 1, 20, 0, 200, -1);
    tableLayout.addCell(addB, 2, 1, -1, 0, 115, -1);
    tableLayout.addCell(modifyB, 2, 2, -1, 0, 115, -1);
    tableLayout.addYSpace(15);
    tableLayout.addTable(new int[]{0}, new int[]{425});
    tableLayout.addCell(listSL, 0, 0, -1, -1);
  }

  private void setEventHandler() {
    searchB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onSearch(evt);
      }
    });

    addB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onAdd(evt);
      }
    });
    modifyB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onModify(evt);
      }
    });
    // Listeners sit on the viewport's view component, the table itself, so a double-click or Enter
    // on a row opens it just like the modify button.
    listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2)
          onModify(null);
      }
    });
    listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
          onModify(null);
      }
    });
  }

  /**
   * Public so that AccountInfoDialog can refresh the list after saving, passing a null event. It
   * re-reads the current filter fields.
   */
  public void onSearch(ActionEvent evt) {
    ArrayList rows = Account.search(idTF.getText(), nameTF.getText());
    listSL.refreshTable(rows);
  }

  public void onAdd(ActionEvent evt) {
    // -1 tells AccountInfoDialog there is no existing account to load.
    new AccountInfoDialog(this, -1, false);
  }

  /**
   * Does nothing when no row is selected. Otherwise it looks up the row's ac_seq and opens the
   * form in update mode.
   */
  private void onModify(ActionEvent evt) {
    int selrow = listSL.getSelectedRow();
    if (selrow != -1) {
      int ac_seq = ArrayUtil.getInt("ac_seq", selrow, listSL.getTableData());
      new AccountInfoDialog(this, ac_seq, true);
    }
  }

}

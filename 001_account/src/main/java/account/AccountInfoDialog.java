/*
 * Provides the form for creating a new accounting account or editing an existing one, seeded from
 * an Account loaded by its sequence number. The constructor loads the record, builds the fields
 * and layout, wires the handlers, applies the parent and child locking rules, and then shows the
 * dialog. Choosing a parent copies the parent's type and locks it, while an account that already
 * has children keeps its hierarchy fields frozen. On save the input is checked for required values
 * and a unique account id, the record is inserted or updated, and the owning list dialog re-runs
 * its search.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.SystemCode;
import system.User;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

public class AccountInfoDialog extends DataDialog {
  ComboBoxNV parent_acNV;
  ComboBoxCN typeCN;
  private ComboBoxCN statusCN;
  JTextField idTF;
  JTextField nameTF;
  JTextField remarkTF;
  JCheckBox is_parentCB;
  JButton saveB;
  JButton cancelB;
  private Account g_Account = null;
  private boolean g_isUpdate = false;

  /**
   * The list dialog passes -1 as ac_seq when adding; isUpdate picks the title and decides whether
   * onSave calls Account.update or Account.insert.
   */
  public AccountInfoDialog(DataDialog owner, int ac_seq, boolean isUpdate) {
    super(owner, "新增會計帳戶", false);
    if (isUpdate)
      setTitle("修改會計帳戶");
    g_isUpdate = isUpdate;
    init(ac_seq);
  }

  /**
   * Order matters: g_Account must exist before the fields are seeded from it, and
   * lockForExistChildAccount runs after onSelectParentAccount so its disabling of typeCN is not
   * undone by the else branch that re-enables it.
   */
  private void init(int ac_seq) {
    g_Account = new Account(ac_seq);
    setEditLayout();
    setEventHandler();
    onSelectParentAccount(null);
    lockForExistChildAccount();
    setVisible(true);
  }

  void setEditLayout() {
    // Lists the accounts returned by getAllParentAccounts, shown by name with ac_seq as the value,
    // and preselects the current parent.
    parent_acNV = new ComboBoxNV(Account.getAllParentAccounts(), "name", "ac_seq", g_Account.getParent_ac_seq());
    typeCN = new ComboBoxCN(SystemCode.getAccount(), g_Account.getType());
    typeCN.getSelectedCode();
    statusCN = new ComboBoxCN(SystemCode.getStatus(), g_Account.getStatus());
    // Status has no empty choice; a new account starts as STATUS__A, while an edited one keeps its
    // stored status.
    statusCN.hasNilItem(false);
    if (!g_isUpdate)
      statusCN.setSelectedCode(SystemCode.STATUS__A);
    idTF = new JTextField(g_Account.getId());
    nameTF = new JTextField(g_Account.getName());
    remarkTF = new JTextField(g_Account.getRemark());
    // is_parent is stored as "Y" or "N", and onSave writes it back in the same form.
    is_parentCB = new JCheckBox("用於分層", g_Account.getIs_parent().equals("Y"));
    saveB = new JButton("確定");
    cancelB = new JButton("取消");
    // Users without accountModify can still open and view the form but cannot save it.
    saveB.setEnabled(User.hasPrivilege("accountModify"));

    TableLayout tableLayout = new TableLayout(this, 380, 280, 5, 10);
    tableLayout.addTable(new int[]{80, 180, 0}, new int[]{30, 30, 30, 30, 30, 30});
    tableLayout.addCell(new JLabel("上層帳戶"), 0, 0, 1, 0);
    tableLayout.addCell(parent_acNV, 1, 0, 20, 0, 170, -1);
    tableLayout.addCell(is_parentCB, 2, 0, 20, 0);
    tableLayout.addCell(new JLabel("帳戶類型"), 0, 1, 1, 0);
    tableLayout.addCell(typeCN, 1, 1, 20, 0, 170, -1);
    tableLayout.addCell(new JLabel("帳戶編號"), 0, 2, 1, 0);
    tableLayout.addCell(idTF, 1, 2, 20, 0, 170, -1);
    tableLayout.addCell(new JLabel("帳戶名稱"), 0, 3, 1, 0);
    tableLayout.addCell(nameTF, 1, 3, 20, 0, 170, -1);
    tableLayout.addCell(new JLabel("現況"), 0, 4, 1, 0);
    tableLayout.addCell(statusCN, 1, 4, 20, 0);
    tableLayout.addCell(new JLabel("備註"), 0, 5, 1, 0);
    tableLayout.addCell(remarkTF, 1, 5, 20, 0, 250, -1);

    tableLayout.addYSpace(15);
    tableLayout.addTable(new int[]{280, 15, 80}, new int[]{30});
    tableLayout.addCell(saveB, 0, 0, 1, 0);
    tableLayout.addCell(cancelB, 2, 0, -1, 0);
  }

  void setEventHandler() {
    parent_acNV.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onSelectParentAccount(evt);
      }
    });
    saveB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onSave(evt);
      }
    });
    cancelB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCancel(evt);
      }
    });
  }

  /**
   * With a parent selected, the child takes the parent's type and the type cannot be changed; with
   * no parent, the user picks the type. init calls this with a null event to set the starting
   * state.
   */
  void onSelectParentAccount(ActionEvent evt) {
    if (parent_acNV.isSelected()) {
      int ac_seq = parent_acNV.getSelectedIntValue();
      Account c = new Account(ac_seq);
      typeCN.setSelectedCode(c.getType());
      typeCN.setEnabled(false);
    } else
      typeCN.setEnabled(true);
  }

  /**
   * Once an account has children, its parent, type and layering flag cannot be edited, so the
   * existing hierarchy stays consistent.
   */
  void lockForExistChildAccount() {
    if (Account.existChild(g_Account.getAc_seq())) {
      parent_acNV.setEnabled(false);
      typeCN.setEnabled(false);
      is_parentCB.setEnabled(false);
    }
  }

  void onSave(ActionEvent evt) {
    Validation validation = new Validation();
    validation.add(typeCN.getSelectedCode(), "帳戶類型", "R");
    validation.add(idTF.getText(), "帳戶編號", "R");
    validation.add(nameTF.getText(), "帳戶名稱", "R");
    // An account not marked for layering must have a parent; the boolean is checked with the "RT"
    // rule.
    if (!is_parentCB.isSelected())
      validation.add(parent_acNV.isSelected(), "若不是總帳類請上層帳戶", "RT");
    // getAc_seq returns -1 when the id is unused. When adding, any match is a duplicate; when
    // editing, a match is a duplicate only if it belongs to another account. For example, editing
    // account 7 without changing its id finds seq 7 and passes.
    int seq = Account.getAc_seq(idTF.getText());
    if (seq != -1 && (!g_isUpdate || seq != g_Account.getAc_seq()))
      validation.add(false, "帳戶編號 " + idTF.getText() + "已存在", "RT");
    if (!validation.isValid())
      return;

    // The waiting dialog stays open through the write and the refresh of the parent list, and is
    // disposed before this dialog closes.
    DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
    if (g_isUpdate)
      Account.update(g_Account.getAc_seq(), idTF.getText(), (is_parentCB.isSelected() ? "Y" : "N"), nameTF.getText(), parent_acNV.getSelectedIntValue(), typeCN.getSelectedCode(), statusCN.getSelectedCode(), remarkTF.getText());
    else
      Account.insert(idTF.getText(), (is_parentCB.isSelected() ? "Y" : "N"), nameTF.getText(), parent_acNV.getSelectedIntValue(), typeCN.getSelectedCode(), statusCN.getSelectedCode(), remarkTF.getText());
    ((AccountListDialog) getParent()).onSearch(null);
    wait_dialog.dispose();
    dispose();
  }

  void onCancel(ActionEvent evt) {
    dispose();
  }

}

/*
 * A Swing dialog for creating, editing or approving one receipt and its line items. The
 * constructor fixes the mode from its two flags, and init loads the Receipt and its items, builds
 * the form and the items table, wires the listeners and shows the dialog. Edits in the items table
 * keep the total field and each row's summary in step. Saving validates the form, then inserts or
 * updates through Receipt and hands control back to the parent ReceiptListDialog, either to
 * refresh its list or to move to the next receipt to approve. The status choices offered and
 * whether save is enabled both depend on the user's privileges and the receipt's stored status.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import member.Member;
import member.MemberGroup;
import member.MemberGroupMember;

import org.beldatec.common.Config;
import system.MasterCode;
import system.MasterCodeComboBoxCN;
import system.SystemCode;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayListCreator;
import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

/**
* <p>Title: 收據資料小框</p>
*/
public class ReceiptInfoDialog extends DataDialog {
  /**
   * Input widgets are created in setEditLayout, so they stay null until init has run it.
   */
  private JTextField     idTF,offer_fromTF,cheque_noTF,remarkTF,totalTF;
  private ComboBoxCN     statusCN,payment_methodCN;
  private AutoComboBoxNV memberNV;
  private DateTextField  dateDT;
  private JButton        add_itemB,del_itemB,saveB,nextB,cancelB,approveB,skipB,skipAllB;
  private JCheckBox      auto_printCB,require_receiptCB;
  private ScrollList2    itemSL;
  /**
   * g_Receipt is loaded once in init, and code throughout the class treats a receipt_seq of -1 as
   * a new, unsaved receipt.
   */
  private Receipt        g_Receipt = null;
  /**
   * g_Items is the item list loaded from the database and is passed to itemSL; later reads go
   * through itemSL.getTableData().
   */
  private RecordList     g_Items   = null;
  /**
   * g_isUpdate and g_isApprove choose the button bar and whether onSave inserts or updates;
   * approve mode takes priority over update mode in both places.
   */
  private boolean        g_isUpdate   = false;
  private boolean        g_isApprove  = false;
  /**
   * g_Sub_types holds the RECEIPT_SUB_TYPE codes, searched by CODE and read by NAME when a row's
   * item changes, to fill in that row's summary.
   */
  private ArrayList      g_Sub_types  = null;
  //--------------------------------------------------------------------
  public ReceiptInfoDialog(DataDialog f,int receipt_seq,boolean isUpdate,boolean isApprove){
    // The title starts as the "new receipt" text and is replaced by the "modify receipt" text when
    // isUpdate is set.
    super(f,"新增收據",false);
    if (isUpdate)
      this.setTitle("修改收據");
    this.g_isUpdate   = isUpdate;
    this.g_isApprove  = isApprove;
    // The flags are stored before init because setEditLayout reads them to pick the button bar.
    this.init(receipt_seq);
  }
  //--------------------------------------------------------------------
  private void init(int receipt_seq){
    // Data is loaded first because setEditLayout reads it, and listeners are attached only after
    // the layout has created the components they bind to; the dialog is shown last.
    this.g_Receipt = new Receipt(receipt_seq);
    ReceiptItem item = new ReceiptItem(receipt_seq);
    this.g_Items = item.getItems();
    this.g_Sub_types = MasterCode.getCodes("RECEIPT_SUB_TYPE");
    this.setEditLayout();
    this.setEventHandler();
    this.setVisible(true);
  }
  //********************************************************************
  //*                   E D I T   L A Y O U T                          *
  //********************************************************************
  private void setEditLayout(){
    // A new receipt gets a proposed ID from Tools.getNextID using the configured receipt ID
    // format, and an existing receipt keeps its stored ID.
    this.idTF            = new JTextField(this.g_Receipt.getReceipt_seq() == -1 ? Tools.getNextID(Config.getS(Config.receiptIdFormat),"receipt","id") : this.g_Receipt.getId());
    this.offer_fromTF    = new JTextField(this.g_Receipt.getOffer_from());
    this.cheque_noTF     = new JTextField(this.g_Receipt.getCheque_no());
    this.payment_methodCN= new MasterCodeComboBoxCN("PAYMENT_METHOD",this.g_Receipt.getPayment_method());
    this.remarkTF        = new JTextField(this.g_Receipt.getRemark());
    this.statusCN        = this.getStatusSel();
    // The member picker lists active members of the root group and is also given the receipt's
    // member seq, which it preselects.
    this.memberNV        = new AutoComboBoxNV(MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ,this.g_Receipt.getMember_seq()),"display_name","member_seq",this.g_Receipt.getMember_seq());
    Timestamp date = this.g_Receipt.getDate();
    // A receipt with no stored date defaults to the current date.
    date = (date == null) ? TimeUtil.getCurrentDate() : date;
    this.dateDT          = new DateTextField(date);
    this.add_itemB       = new JButton("加入項目");
    this.del_itemB       = new JButton("刪除項目");
    this.saveB           = new JButton("確定");
    this.nextB           = new JButton("下一張");
    this.cancelB         = new JButton("取消");
    this.approveB        = new JButton("批核");
    this.skipB           = new JButton("略過");
    this.skipAllB        = new JButton("全部略過");
    this.auto_printCB    = new JCheckBox("確定後顯示收據列印畫面");
    this.require_receiptCB = new JCheckBox("",false);
    // For a new receipt the require-receipt box follows the configured default, and for an
    // existing one it follows the stored Y/N flag.
    if (this.g_Receipt.getReceipt_seq() == -1)
      this.require_receiptCB.setSelected(Config.getS(Config.receiptRequireReceipt).equals(SystemCode.YN__Y));
    else
      this.require_receiptCB.setSelected(this.g_Receipt.getRequire_receipt().equals(SystemCode.YN__Y));
    // Save is enabled or disabled once, from the stored status and privileges, and is not
    // re-evaluated when the status combo changes.
    this.saveB.setEnabled(this.isSaveEnabled());
    //=================================================================
    TableLayout t = new TableLayout(this,650,550,5,10);
    int row=0;
    t.addTable(new int[]{80,380,50,0},new int[]{30,30,30,30,30,30});
    t.addCell(new JLabel("收據編號"),         0,row,1 ,0);
    t.addCell(this.idTF,                      1,row,20,0,150,-1);
    t.addCell(new JLabel("現況"),             2,row,1 ,0);
    t.addCell(this.statusCN,                  3,row,20,0);
    row ++;
    t.addCell(new JLabel("日期"),             0,row,1 ,0);
    t.addCell(this.dateDT,                    1,row,20,0);
    t.addCell(new JLabel("需要收據"),         2,row,1 ,0);
    t.addCell(this.require_receiptCB,         3,row,20,0);
    row ++;
    t.addCell(new JLabel("會眾"),             0,row,1 ,0);
    t.addCell(this.memberNV,                  1,row,20,0,360,-1);
    row ++;
    t.addCell(new JLabel("茲收到"),           0,row,1 ,0);
    t.addCell(this.offer_fromTF,              1,row,20,0,510,-1);
    row ++;
    t.addCell(new JLabel("支票/參考#"),       0,row,1 ,0);
    t.addCell(this.cheque_noTF,               1,row,20,0,150,-1);
    t.addCell(new JLabel("付款方式"),         2,row,1 ,0);
    t.addCell(this.payment_methodCN,          3,row,20,0);
    row ++;
    t.addCell(new JLabel("備註"),             0,row,1 ,0);
    t.addCell(this.remarkTF,                  1,row,20,0,510,-1);
    t.addYSpace(15);
    t.addTable(new int[]{0,15,80,10},new int[]{30});
    t.addCell(this.add_itemB,                 0,0,1 ,0);
    t.addCell(this.del_itemB,                 2,0,-1,0);
    //==========================[項目][收據項目]=========================
    this.itemSL   = new ScrollList2(610,200,this.g_Items,new int[]{75,155     ,80        ,225    ,70},
                                                         new String[]{"類別","項目","指定期","摘要","金額"},
                                                         new String[]{ReceiptItem.TYPE,ReceiptItem.SUB_TYPE,ReceiptItem.TARGET_DATE,ReceiptItem.NOTE,ReceiptItem.AMOUNT},
                                                         new boolean[]{true,true,true,true,true});
    // Amount cells are edited as BigDecimal text with the pattern "0.00", and target-date cells
    // use a date field.
    this.itemSL.setBigDecimalTextFieldColumn(ReceiptItem.AMOUNT,"0.00");
    this.itemSL.setDateTextFieldColumn(ReceiptItem.TARGET_DATE);
    this.itemSL.setEditing_mode(true);
    //---------------------------[類別]------------------------------------
    ArrayListCreator typeAC = new ArrayListCreator(new String[]{"name","type"});
    typeAC.add(new String[]{Tools.getStatusName(Receipt.TYPE_MAP,Receipt.TYPE__OFFERING),Receipt.TYPE__OFFERING});
    typeAC.add(new String[]{Tools.getStatusName(Receipt.TYPE_MAP,Receipt.TYPE__CHARGE),Receipt.TYPE__CHARGE});
    // The type column offers only offering and charge, with offering preselected and no empty
    // choice.
    ComboBoxNV typeNV = new ComboBoxNV(typeAC.getArrayList(),"name","type",Receipt.TYPE__OFFERING);
    typeNV.hasNilItem(false);
    this.itemSL.setComboxNVColumn("type",typeNV);
    //---------------------------[項目]------------------------------------
    ComboBoxNV sub_typeENV = new ComboBoxCN(MasterCode.getCodes("RECEIPT_SUB_TYPE"),"");
    this.itemSL.setComboxNVColumn("sub_type",sub_typeENV);
    //---------------------------------------------------------------------
    this.totalTF  = new JTextField(String.valueOf(ArrayUtil.getDoubleSum(this.g_Items,ReceiptItem.AMOUNT)));
    this.totalTF.setEditable(false);
    this.totalTF.setHorizontalAlignment(JTextField.RIGHT);
    t.addTable(new int[]{0},new int[]{210,30});
    t.addCell(this.itemSL,                    0,0,0 ,0);
    t.addCell(this.auto_printCB,              0,1,-1,0);
    t.addCell(this.totalTF,                   0,1,1 ,0,75,-1);
    t.addTable(new int[]{0,15,60,15,60,10},new int[]{30});
    //--------------------------------------------------------------------
    if (this.g_isApprove){
      t.addCell(this.approveB,                  0,0,-1,0,80,-1);
      t.addCell(this.skipB,                     2,0,-1,0);
      t.addCell(this.skipAllB,                  4,0,0 ,0,80,-1);
    }
    else if (this.g_isUpdate){
      // getEmail_status is compared with equals, so in update mode it must not be null; any status
      // other than TBS or SENT shows no label.
      String es = this.g_Receipt.getEmail_status();
      if (es.equals(Receipt.EMAIL_STATUS__TBS)){
        JLabel email_msg =new JLabel("電郵正等待發出");
        t.addCell(email_msg,                      0,0,-1,0);
      }
      else if (es.equals(Receipt.EMAIL_STATUS__SENT)){
        JLabel email_msg =new JLabel("電郵已發出於"+TimeUtil.getStringByDateTime(this.g_Receipt.getEmail_time()));
        t.addCell(email_msg,                      0,0,-1,0);
      }
      t.addCell(this.saveB,                     2,0,-1,0,60,-1);
      t.addCell(this.cancelB,                   4,0,-1,0,60,-1);
    }
    else{
      t.addCell(this.saveB,                     0,0,1 ,0,60,-1);
      t.addCell(this.nextB,                     2,0,-1,0);
      t.addCell(this.cancelB,                   4,0,-1,0,60,-1);
      //自動新增一項目
      this.addNewItem();
    }
  }
  //********************************************************************
  //*                 B U S I N E S S   L O G I C                      *
  //********************************************************************
  private ComboBoxCN getStatusSel(){
    // Each of wa, cp and cl is a status item built from STATUS_MAP for the combo; the matrix below
    // chooses which of them are offered.
    String[] wa = Tools.getStatusItem(Receipt.STATUS_MAP,Receipt.STATUS__WA);
    String[] cp = Tools.getStatusItem(Receipt.STATUS_MAP,Receipt.STATUS__CP);
    String[] cl = Tools.getStatusItem(Receipt.STATUS_MAP,Receipt.STATUS__CL);
    //--------------------------
    int cur_privilege = User.hasPrivilege("receiptApprove") ? 1 : 0;
    int cur_status    = 0;
    if      (this.g_Receipt.getStatus().isEmpty())                         cur_status = 0;
    if      (this.g_Receipt.getStatus().equals(Receipt.STATUS__WA)) cur_status = 1;
    if      (this.g_Receipt.getStatus().equals(Receipt.STATUS__CP))  cur_status = 2;
    if      (this.g_Receipt.getStatus().equals(Receipt.STATUS__CL)) cur_status = 3;
    Object[][] smatrix = new Object[2][4];
    smatrix[0][0] = new String[][]{wa};
    smatrix[0][1] = new String[][]{wa,cl};
    smatrix[0][2] = new String[][]{cp};
    smatrix[0][3] = new String[][]{cl};
    // Only approvers may choose CP. For example, a non-approver editing a WA receipt gets WA and
    // CL, while an approver gets WA, CP and CL. A CL receipt can only stay CL.
    smatrix[1][0] = new String[][]{wa, cp};
    smatrix[1][1] = new String[][]{wa, cp, cl};
    smatrix[1][2] = new String[][]{cp,cl};
    smatrix[1][3] = new String[][]{cl};
    String[][] result_status = (String[][])smatrix[cur_privilege][cur_status];
    //--------------------------
    String preSelected = this.g_Receipt.getStatus();
    // A new receipt preselects CP for approvers and WA for everyone else.
    if (preSelected.equals(""))
      preSelected = User.hasPrivilege("receiptApprove") ? Receipt.STATUS__CP : Receipt.STATUS__WA;
    ComboBoxCN c = new ComboBoxCN(ComboBoxCN.buildItemsByArray(result_status),preSelected);
    c.hasNilItem(false);
    return c;
  }
  //----------------------
  private boolean isSaveEnabled(){
    // Saving needs receiptModify first. After that it uses the same row/column scheme as
    // getStatusSel: non-approvers can save only new or WA receipts, approvers can also save CP
    // receipts, and no one can save a CL receipt.
    if (!User.hasPrivilege("receiptModify"))
      return false;
    int cur_privilege = User.hasPrivilege("receiptApprove") ? 1 : 0;
    int cur_status    = 0;
    if      (this.g_Receipt.getStatus().equals(""))                       cur_status = 0;
    if      (this.g_Receipt.getStatus().equals(Receipt.STATUS__WA)) cur_status = 1;
    if      (this.g_Receipt.getStatus().equals(Receipt.STATUS__CP))  cur_status = 2;
    if      (this.g_Receipt.getStatus().equals(Receipt.STATUS__CL)) cur_status = 3;
    boolean[][] smatrix = new boolean[2][4];
    smatrix[0][0] = true;
    smatrix[0][1] = true;
    smatrix[0][2] = false;
    smatrix[0][3] = false;
    smatrix[1][0] = true;
    smatrix[1][1] = true;
    smatrix[1][2] = true;
    smatrix[1][3] = false;
    return smatrix[cur_privilege][cur_status];
  }
  //********************************************************************
  //*                 E V E N T    H A N D L E R                       *
  //******************************************************************** 
  private void setEventHandler(){
    this.memberNV.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onChangeMember(evt);
      }
    });
    this.add_itemB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onAddItem(evt);
      }
    });
    this.del_itemB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onDelItem(evt);
      }
    });
    this.saveB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onSave(evt);
      }
    });
    this.nextB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onNext(evt);
      }
    });
    this.cancelB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onCancel(evt);
      }
    });
    this.approveB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        g_isApprove = true;
        onSave(evt);
      }
    });
    this.skipB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onSkipApprove(evt);
      }
    });
    this.skipAllB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        onSkipAllApprove(evt);
      }
    });
    this.itemSL.addActionListener(new TableModelListener(){
      public void tableChanged(TableModelEvent e){
        onTableChanged(e);
      }
    });
  }
  //******************************************************************** 
  private void onChangeMember(ActionEvent evt){
    // The member's seq is read from the picker's item list at the selected index, and the member's
    // official name is copied into the received-from field. With no selection the field is
    // cleared.
    ArrayList members = this.memberNV.getItems();
    if (this.memberNV.getSelectedIndex() != -1){
      int member_seq = ArrayUtil.getInt("MEMBER_SEQ",this.memberNV.getSelectedIndex(),members);
      Member m = new Member(member_seq);
      this.offer_fromTF.setText(m.getOfficial_name());
    }
    else
    this.offer_fromTF.setText("");
  }
  //********************************************************************
  private void onAddItem(ActionEvent evt){
    this.addNewItem();
  }
  //
  private void addNewItem(){
    // The new row is appended to the table's own data list, and fireDataChanged makes it visible.
    // A seq of -1 marks an item not yet saved. The row's zero amount leaves the total unchanged,
    // so the total is not recomputed here.
    RecordList r = this.itemSL.getTableData();
    ComparableHashMap h = new ComparableHashMap();
    h.put(ReceiptItem.RECEIPT_ITEM_SEQ, new Integer(-1));
    h.put(ReceiptItem.TYPE            , Receipt.TYPE__OFFERING);
    h.put(ReceiptItem.TARGET_DATE     , null);
    h.put(ReceiptItem.SUB_TYPE        , "");
    h.put(ReceiptItem.NOTE            , "");
    h.put(ReceiptItem.AMOUNT          , new BigDecimal(0));
    r.add(h);
    this.itemSL.fireDataChanged();
  }
  //********************************************************************
  private void onDelItem(ActionEvent evt){
    // With no row selected nothing happens. Otherwise the row is removed and the total is
    // recomputed from the rows that remain.
    int sel_row = this.itemSL.getSelectedRow();
    if (sel_row == -1)
      return;
    ArrayList v = this.itemSL.getTableData();
    v.remove(sel_row);
    this.itemSL.fireDataChanged();
    this.totalTF.setText(String.valueOf(ArrayUtil.getDoubleSum(v,ReceiptItem.AMOUNT)));
  }
  //********************************************************************
  private void onTableChanged(TableModelEvent e){
    // Only e.getFirstRow() is updated, so this handling relies on edits arriving one row at a
    // time.
    if (this.itemSL.getChangedColName(e).equals(ReceiptItem.SUB_TYPE)){
      ArrayList v = this.itemSL.getTableData();
      String sub_type = ArrayUtil.getString(ReceiptItem.SUB_TYPE,e.getFirstRow(),v);
      // If the chosen item code is found, its trimmed NAME overwrites the row's summary. If it is
      // not found, the summary is left as it is.
      int k= ArrayUtil.indexOf("CODE",sub_type,this.g_Sub_types);
      if (k != -1){
        String note = ArrayUtil.getString("NAME",k,this.g_Sub_types).trim();
        ArrayUtil.setString(ReceiptItem.NOTE,note,e.getFirstRow(),v);
      }
    }
    else if (this.itemSL.getChangedColName(e).equals(ReceiptItem.AMOUNT)){
      // Any amount edit recomputes the whole total from all rows rather than adjusting it by the
      // difference.
      ArrayList v = this.itemSL.getTableData();
      double total = ArrayUtil.getDoubleSum(v,ReceiptItem.AMOUNT);
      this.totalTF.setText(String.valueOf(total));
    }
  }
  //********************************************************************
  //return: true - 成功儲存
  private boolean onSave(ActionEvent evt){
    // The first pass collects required-field, date and rule checks, and any failure stops the save
    // before anything is written.
    Validation validation = new Validation();
    validation.add(this.idTF.getText(),     "收據編號","R");
    validation.add(this.dateDT.getInput(),  "日期"    ,"R,D");
    // The ID must not already belong to another receipt; the current receipt's seq is passed so
    // that it does not conflict with itself.
    validation.add(!Receipt.existID(this.idTF.getText(),this.g_Receipt.getReceipt_seq()),"此收據編號已經存在,請使用另一編號或序號","RT");
    validation.add(this.offer_fromTF.getText(),"茲收到"  ,"R");
    validation.add(this.payment_methodCN.getSelectedCode(),"付款方式","R");
    // This rule fails only when the stored status is CP, the chosen status is still CP, and the
    // receiptAllowModify setting is N. In that case a confirmed receipt can be changed only by
    // moving it to another status.
    validation.add(!this.g_Receipt.getStatus().equals(Receipt.STATUS__CP) || !this.statusCN.getSelectedCode().equals(Receipt.STATUS__CP) || !Config.getS(Config.receiptAllowModify).equals(SystemCode.YN__N),"已確定的收據不可修改,只可取消","RT");
    //驗證項目---------------------------------------------------------
    RecordList items = this.itemSL.getTableData();
    //check if only 0 item
    validation.add(items.size(), "收據項目", "GTZ");
    // Every row needs an item and a summary, an optional target date that parses as a date, and an
    // amount passed to the F and GEZ checks.
    for(int i=0; i < items.size(); i++){
      String     sub_type = ArrayUtil.getString(ReceiptItem.SUB_TYPE,       i,items);
      Timestamp target_date = ArrayUtil.getTimestamp(ReceiptItem.TARGET_DATE, i,items);
      String     note     = ArrayUtil.getString(ReceiptItem.NOTE,            i,items);
      double     amount   = ArrayUtil.getDouble(ReceiptItem.AMOUNT,          i,items);
      validation.add(sub_type  ,"第"+(i+1)+"項的項目","R");
      validation.add(TimeUtil.getStringByDate(target_date),"第"+(i+1)+"項的指定期","D");
      validation.add(note      ,"第"+(i+1)+"項的摘要","R");
      // Any amount that is zero or below makes its condition false.
      validation.add(amount    ,"第"+(i+1)+"項的金額","F,GEZ");
    }
    //----------------------------------
    if (!validation.isValid())
      return false;
    //項目0值的提醒
    validation = new Validation();
    // The second pass marks every row whose amount is not above zero and goes through askValid; a
    // false result stops the save.
    for(int i=0; i < items.size(); i++){
      double amount   = ArrayUtil.getDouble(ReceiptItem.AMOUNT,i,items);
      validation.add(amount > 0 ,"第"+(i+1)+"項的金額是零", "RT");
    }
    // After this point the dialog begins writing, and a waiting dialog is open that each exit path
    // below disposes.
    if (!validation.askValid())
      return false;
    //-----------------------------------
    DataDialog wait_dialog = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
    int seq = -1;
    // Only new mode inserts. Update and approve both update the stored receipt, and approve always
    // writes CP whatever the status combo shows.
    if (!this.g_isUpdate && !this.g_isApprove){
      seq = Receipt.insert(this.idTF.getText(),
                           this.dateDT.getDate(),
                           this.statusCN.getSelectedCode(),
                           this.offer_fromTF.getText(),
                           this.payment_methodCN.getSelectedCode(),
                           this.cheque_noTF.getText(),
                           this.memberNV.getSelectedIntValue(),
                           this.remarkTF.getText(),
                           this.require_receiptCB.isSelected() ? SystemCode.YN__Y : SystemCode.YN__N,
                           items);
    }
    else {
      seq = Receipt.update(this.g_Receipt.getReceipt_seq(),
                           this.idTF.getText(),
                           this.dateDT.getDate(),
                           this.g_isApprove ? Receipt.STATUS__CP : this.statusCN.getSelectedCode(),
                           this.offer_fromTF.getText(),
                           this.payment_methodCN.getSelectedCode(),
                           this.cheque_noTF.getText(),
                           this.memberNV.getSelectedIntValue(),
                           this.remarkTF.getText(),
                           this.require_receiptCB.isSelected() ? SystemCode.YN__Y : SystemCode.YN__N,
                           items);
    }
    // A returned seq of -1 means the save failed; the dialog stays open with its input so the user
    // can retry.
    if (seq == -1){
      wait_dialog.dispose();
      WinUtil.showMessage(this,"儲存失敗,詳情請看error.txt");
      return false;
    }
    // getParent() is cast to ReceiptListDialog, so the dialog must be opened from one. Outside
    // approve mode the parent's list is refreshed, and the printout is generated for the saved seq
    // if that box is ticked. In approve mode the parent moves on to the next receipt.
    if (!this.g_isApprove){
      ((ReceiptListDialog)this.getParent()).onSearch(null);
      if (this.auto_printCB.isSelected()){
        ReceiptPrintout printout = new ReceiptPrintout(seq,1);
        printout.genFile();
      }
    }
    else{
      ((ReceiptListDialog)this.getParent()).onNextApprove(false);
    }
    wait_dialog.dispose();
    this.dispose();
    return true;
  }
  //********************************************************************
  private void onSkipApprove(ActionEvent evt){
    // Skipping writes nothing and passes false, so the parent moves on by one receipt. Skip all
    // passes true instead.
    this.dispose();
    ((ReceiptListDialog)this.getParent()).onNextApprove(false);
  }
  //********************************************************************
  private void onSkipAllApprove(ActionEvent evt){
    this.dispose();
    ((ReceiptListDialog)this.getParent()).onNextApprove(true);
  }
  //********************************************************************
  private void onNext(ActionEvent evt){
    // onSave disposes the dialog on success, and setVisible then shows it again for the next
    // receipt. Member, received-from and ID are reset, while items, date, payment and remark carry
    // over. Because g_Receipt and g_isUpdate are unchanged, each further save inserts another new
    // receipt.
    boolean successful = this.onSave(evt);
    if (successful){
      this.memberNV.setSelected(0);
      this.offer_fromTF.setText("");
      this.idTF.setText(Tools.getNextID(Config.getS(Config.receiptIdFormat),"receipt","id"));
      this.setVisible(true);
    }
  }
  //********************************************************************
  private void onCancel(ActionEvent evt){
    // Cancel closes the dialog without saving or refreshing the parent.
    this.dispose();
  }
}

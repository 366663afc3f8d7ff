/*
 * Edits one voucher template's name, status and line items, then saves them through
 * VouTemplate.insert or VouTemplate.update. The constructor chooses add or modify mode from the
 * sequence it is given, loads the template and its items, builds the layout, wires the handlers
 * and shows the dialog. The add, delete and cell-edit handlers work on the item table's RecordList
 * and recompute the debit and credit totals after a delete or an amount edit. On save, every
 * header field and every row is validated; only when all pass is the data written, the parent list
 * re-searched and the dialog closed.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import system.SystemCode;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.Validation;
import util.WinUtil;

/**
 * 新增/修改傳票範本的視窗, 繼承資料輸入介面視窗
 */
public class VouTemplateInfoDialog extends DataDialog {

    /**
     * The two total fields are read-only and are refreshed from column sums whenever rows are
     * deleted or an amount changes.
     */
    private JTextField idTF,ttl_debitTF,ttl_creditTF;
    private ComboBoxCN statusCN;
    private AutoComboBoxNV add_ac_idNV;
    private JButton add_itemB,del_itemB,saveB,cancelB;
    private ScrollList2 itemSL;
    private VouTemplate g_VouTemplate=null;
    private RecordList g_Items;
    /**
     * Set once by the constructor; it picks update or insert in onSave and skips the new-template
     * defaults in setEditLayout.
     */
    private boolean g_isUpdate=false;

    /**
     * 建構子
     *
     * @param f 父視窗
     * @param vou_template_seq 要修改的傳票範本PK
     */
    public VouTemplateInfoDialog(DataDialog f,int vou_template_seq) {
        super(f,"新增傳票範本",false);
        // A negative sequence such as -1 means a new template, and 0 or more means an existing one
        // is modified.
        if(vou_template_seq>=0) {
            setTitle("修改傳票範本");
            g_isUpdate=true;
        } else {
            g_isUpdate=false;
        }
        init(vou_template_seq);
    }

    /**
     * 初始化元件
     *
     * @param vou_template_seq 要修改的傳票範本PK
     */
    private void init(int vou_template_seq) {
        g_VouTemplate=new VouTemplate(vou_template_seq);
        VouTemplateItem vouTemplateItem=new VouTemplateItem(vou_template_seq);
        g_Items=vouTemplateItem.getItems();

        // Layout must run before the handlers are registered, because setEventHandler attaches
        // listeners to components created in setEditLayout; the dialog is shown only after both.
        setEditLayout();
        setEventHandler();
        setVisible(true);

    }

    /**
     * 設定元件版面配置
     * 使用TableLayout,設定元件版面配置
     */
    private void setEditLayout() {
        idTF  =new JTextField(g_VouTemplate.getId());
        add_ac_idNV=new AutoComboBoxNV(g_VouTemplate.getAllChildAccounts(),
                                       "name","ac_seq",-1);
        statusCN=new ComboBoxCN(SystemCode.getStatus(),g_VouTemplate.getStatus());
        add_itemB=new JButton("加入項目");
        del_itemB=new JButton("刪除項目");
        saveB=new JButton("確定");
        cancelB=new JButton("取消");

        TableLayout t=new TableLayout(this,700,490,5,10);
        t.addTable(new int[] {80,180,80,160,80,0},new int[] {30,15,30});
        t.addCell(new JLabel("範本名稱"),0,0,1,0);
        t.addCell(idTF,1,0,20,0,150,-1);
        t.addCell(new JLabel("現況"),4,0,1,0);
        t.addCell(statusCN,5,0,20,0);
        t.addCell(new JLabel("加入帳戶"),0,2,1,0);
        t.addCell(add_ac_idNV,1,2,20,0);
        t.addCell(add_itemB,4,2,1,0);
        t.addCell(del_itemB,5,2,10,0);

        // Widths, headers and column keys are parallel arrays in the same order, and every column
        // is editable.
        itemSL=new ScrollList2(660,285,g_Items,
                               new int[] {185,200,80,55,55},
                               new String[] {"帳戶","摘要","支票/參考#","借方","貸方"},
                               new String[] {VouTemplateItem.AC_SEQ,VouTemplateItem.REMARK,
                                             VouTemplateItem.CHEQUE_NO,VouTemplateItem.DEBIT,
                                             VouTemplateItem.CREDIT},
                               new boolean[] {true,true,true,true,true});
        // Debit and credit cells are edited as decimal fields formatted "0.00".
        itemSL.setBigDecimalTextFieldColumn(VouTemplateItem.DEBIT,"0.00");
        itemSL.setBigDecimalTextFieldColumn(VouTemplateItem.CREDIT,"0.00");
        itemSL.setEditing_mode(true);
        // The account column gets its own combo, built from the same account list as the
        // add-account combo.
        ComboBoxNV item_acENV=new ComboBoxNV(g_VouTemplate.getAllChildAccounts(),"name",
                                             "ac_seq",-1);
        itemSL.setComboxNVColumn("ac_seq",item_acENV);
        // Initial totals come from the loaded items, so an existing template opens with its saved
        // sums.
        ttl_debitTF  =new JTextField(String.valueOf(
                g_Items.getColumnSum(VouTemplateItem.DEBIT)));
        ttl_debitTF.setEditable(false);
        ttl_debitTF.setHorizontalAlignment(JLabel.RIGHT);
        ttl_creditTF  =new JTextField(String.valueOf(
                g_Items.getColumnSum(VouTemplateItem.CREDIT)));
        ttl_creditTF.setEditable(false);
        ttl_creditTF.setHorizontalAlignment(JLabel.RIGHT);
        // New templates start with status STATUS__A and two rows; this must follow the creation of
        // itemSL, which onAddItem uses.
        if(!g_isUpdate) {
            statusCN.setSelectedCode(SystemCode.STATUS__A);
            onAddItem(null);
            onAddItem(null);
        }

        t.addTable(new int[] {0},new int[] {290});
        t.addCell(itemSL,0,0,-1,-1);
        t.addTable(new int[] {485,100,80},new int[] {30});
        t.addCell(ttl_debitTF,1,0,1,0,75,-1);
        t.addCell(ttl_creditTF,2,0,1,0,75,-1);
        t.addYSpace(10);
        t.addTable(new int[] {525,80,80},new int[] {30});
        t.addCell(saveB,1,0,15,0);
        t.addCell(cancelB,2,0,10,0);
    }

    /**
     * 擁有的元件註冊事件處理者(event handler)
     */
    private void setEventHandler() {
        // Pressing Enter in the account combo's editor adds a row, the same as the add button.
        add_ac_idNV.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
                    onAddItem(null);
                }
            }
        });
        add_itemB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddItem(evt);
            }
        });
        del_itemB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDelItem(evt);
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

        // Cell edits go to onTableChanged, which keeps each row one-sided and the totals current.
        itemSL.addActionListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                onTableChanged(e);
            }
        });

    }


    /**
     * Appends a row for the account chosen in the add combo, with item sequence -1, zero debit and
     * credit and an empty cheque number; totals are not recomputed because the new amounts are
     * zero.
     */
    private void onAddItem(ActionEvent evt) {
        ArrayList acs=add_ac_idNV.getItems();
        int ac_seq=ArrayUtil.getInt("AC_SEQ",add_ac_idNV.getSelectedIndex(),acs);
        RecordList r=itemSL.getTableData();
        String last_remark="";
        // The remark of the last row is copied so consecutive rows share a description; an empty
        // table leaves it "" and avoids reading row size()-1 = -1.
        if(!r.isEmpty()) {
            last_remark=r.getS(VouTemplateItem.REMARK,r.size()-1);
        }
        ComparableHashMap h=new ComparableHashMap();
        h.put(VouTemplateItem.VOU_TEMPLATE_ITEM_SEQ,new Integer(-1));
        h.put(VouTemplateItem.AC_SEQ,new Integer(ac_seq));
        h.put(VouTemplateItem.DEBIT,new BigDecimal(0));
        h.put(VouTemplateItem.CREDIT,new BigDecimal(0));
        h.put(VouTemplateItem.CHEQUE_NO,"");
        h.put(VouTemplateItem.REMARK,last_remark);
        r.add(h);
        itemSL.fireDataChanged();
    }

    /**
     * Does nothing when no row is selected (-1); otherwise it removes that row and recomputes both
     * totals from the remaining rows.
     */
    private void onDelItem(ActionEvent evt) {
        int sel_row=itemSL.getSelectedRow();
        if(sel_row==-1)
            return;
        itemSL.getTableData().remove(sel_row);
        itemSL.fireDataChanged();
        ttl_debitTF.setText(String.valueOf(
                itemSL.getTableData().getColumnSum(VouTemplateItem.DEBIT)));
        ttl_creditTF.setText(String.valueOf(
                itemSL.getTableData().getColumnSum(VouTemplateItem.CREDIT)));
    }

    /**
     * Entering a debit zeroes the same row's credit and the reverse, then totals are recomputed;
     * for example, a row with credit 50 that gets debit 30 ends with credit 0, so the debit total
     * rises by 30 and the credit total falls by 50. Edits to other columns change nothing.
     */
    private void onTableChanged(TableModelEvent e) {
        if(itemSL.getChangedColName(e).equals(VouTemplateItem.DEBIT)) {
            itemSL.getTableData().setD(VouTemplateItem.CREDIT,0.0,e.getFirstRow());
            calTotal();
        } else if(itemSL.getChangedColName(e).equals(VouTemplateItem.CREDIT)) {
            itemSL.getTableData().setD(VouTemplateItem.DEBIT,0.0,e.getFirstRow());
            calTotal();
        }
    }

    /**
     * Recomputes both totals by summing the whole column over all rows.
     */
    private void calTotal() {
        ttl_debitTF.setText(String.valueOf(
                itemSL.getTableData().getColumnSum(VouTemplateItem.DEBIT)));
        ttl_creditTF.setText(String.valueOf(
                itemSL.getTableData().getColumnSum(VouTemplateItem.CREDIT)));
    }


    /**
     * Collects every rule in one Validation and checks them together; on failure it returns false
     * and nothing is written.
     */
    private boolean onSave(ActionEvent evt) {
        Validation validation=new Validation();
        validation.add(idTF.getText(),"範本名稱","R");
        validation.add(statusCN.getSelectedIndex(),"現況","CBNVIR");
        // The name is checked against existing templates, passing the current template's sequence
        // along with the name.
        validation.add(!VouTemplate.existID(idTF.getText(),g_VouTemplate.getVou_template_seq()),
                       "此範本名稱已經存在,請使用另一名稱","RT");
        RecordList items=itemSL.getTableData();
        validation.add(items.size(),"範本項目","GTZ");
        // setCurrentRow must come first because getI and getD read the current row; messages
        // number rows from 1 as i+1.
        for(int i=0;i<items.size();++i) {
            items.setCurrentRow(i);
            int ac_seq=items.getI(VouTemplateItem.AC_SEQ);
            double debit=items.getD(VouTemplateItem.DEBIT);
            double credit=items.getD(VouTemplateItem.CREDIT);
            validation.add(ac_seq,"第"+(i+1)+"項的所屬帳目","CBNVIR");
            validation.add(debit,"第"+(i+1)+"項的借方金額","F");
            validation.add(credit,"第"+(i+1)+"項的貸方金額","F");
            // Debit and credit are also checked as one sum; since editing one side zeroes the
            // other, the sum is the single amount entered.
            validation.add(debit+credit,"第"+(i+1)+"項的借方/貸方金額","F,GTZ");
        }
        if(!validation.isValid())
            return false;
        // The waiting dialog stays up while the database is written and is disposed before this
        // dialog closes.
        DataDialog wait_dialog=WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
        if(g_isUpdate) {
            VouTemplate.update(g_VouTemplate.getVou_template_seq(),idTF.getText(),
                               statusCN.getSelectedCode(),items);
        } else {
            VouTemplate.insert(idTF.getText(),statusCN.getSelectedCode(),items);
        }
        ((VouTemplateListDialog)getParent()).onSearch(null);
        wait_dialog.dispose();
        dispose();
        return true;
    }

    /**
     * Closes without writing anything; edits stay only in the table data.
     */
    private void onCancel(ActionEvent evt) {
        dispose();
    }

}

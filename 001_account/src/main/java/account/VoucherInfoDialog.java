/*
 * Creates or edits one accounting voucher and its debit/credit line items in a dialog. The voucher
 * and its items are loaded by ac_doc_seq, then the layout is built, listeners are attached and the
 * dialog is shown. Items are edited in an editable table: entering an amount on one side clears
 * the other side of that row, and the read-only totals are refreshed. Saving validates the header,
 * every item and the two totals, then inserts or updates, refreshes the parent list and closes. In
 * new mode, "next" saves and reopens the dialog cleared for another voucher.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.beldatec.common.Config;
import system.MasterCode;
import system.SystemCode;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

public class VoucherInfoDialog extends DataDialog {
	private JTextField idTF;
	private DateTextField dateDT;
	private JTextField ttl_debitTF,ttl_creditTF;
	private ComboBoxCN statusCN,id_prefixCN;
	private ComboBoxNV templateNV;
	private AutoComboBoxNV add_ac_idNV;

	private JButton use_templateB,add_itemB,del_itemB;
	private JButton saveB,nextB,cancelB;
	private ScrollList2 itemSL;

	private Voucher g_Voucher=null;
	private RecordList g_Items;

	/**
	 * Selects update or insert mode: it sets the title, where the ID comes from, which cells and
	 * buttons are laid out, and which Voucher call onSave makes.
	 */
	private boolean g_isUpdate=false;
	/**
	 * Code of the chosen ID prefix; empty means no ID is generated and the user types one.
	 * onChangeIDPrefix sets it and onNext reads it.
	 */
	private String g_Id_prefix_code="";

	/**
	 * g_isUpdate must be stored before init runs, because setEditLayout branches on it.
	 */
	public VoucherInfoDialog(DataDialog f,int ac_doc_seq,boolean isUpdate){
		super(f,"新增傳票",false);

		if(isUpdate)
			setTitle("修改傳票");

		g_isUpdate=isUpdate;
	    init(ac_doc_seq);
	}

	/**
	 * Data is loaded before the layout because the layout reads the voucher and items. Handlers
	 * are attached after the layout so the components exist, and setVisible comes last.
	 */
	private void init(int ac_doc_seq){
		g_Voucher=new Voucher(ac_doc_seq);
		VoucherItem voucherItem=new VoucherItem(ac_doc_seq);
		g_Items=voucherItem.getItems();

		setEditLayout();

	    setEventHandler();

	    this.setVisible(true);
	}

	private void setEditLayout(){
		String id="";
		if(!g_isUpdate){
			// When the prefix group has no default item, the ID field starts blank.
			g_Id_prefix_code=MasterCode.getGroupDefaultItem("VOUCHER_ID_PREFIX");
			if(!g_Id_prefix_code.equals("")){
				// The next ID is built from the prefix name plus the configured voucher ID format,
				// and is checked against the id column of the voucher table.
				id=Tools.getNextID(MasterCode.getName(g_Id_prefix_code)+Config.getS(Config.voucherIdFormat),"voucher", "id");
			}
		}else{
			id=g_Voucher.getId();
		}
		idTF=new JTextField(id);

		Timestamp date=g_Voucher.getDate();
		// A voucher with no stored date, such as a new one, defaults to today.
		date=date==null?TimeUtil.getCurrentDate():date;
		dateDT=new DateTextField(date);

		statusCN=getStatusSel();
		// This combo is only laid out in new mode, but its listener is still attached in
		// setEventHandler.
		id_prefixCN=new ComboBoxCN(MasterCode.getCodes("VOUCHER_ID_PREFIX"),g_Id_prefix_code);
		add_ac_idNV=new AutoComboBoxNV(g_Voucher.getAllChildAccounts(),"name", "ac_seq",-1);

		templateNV=new ComboBoxNV(VouTemplate.getActiveTemplate(), "id", "vou_template_seq", -1);
		use_templateB=new JButton("使用範本");
		add_itemB=new JButton("加入項目");
		del_itemB=new JButton("刪除項目");

		saveB=new JButton("確定");
		nextB=new JButton("下一張");
		cancelB=new JButton("取消");

		// Saving needs the voucherModify privilege; only the save button is gated here.
		saveB.setEnabled(User.hasPrivilege("voucherModify"));

		TableLayout t=new TableLayout(this,700,520,5,10);
		t.addTable(new int[]{80,180,80,160,80,0},new int[]{30,30,15,30});

		t.addCell(new JLabel("傳票編號"),0,0,1,0);
		t.addCell(idTF,1,0,20,0,150,-1);
		if(!g_isUpdate){
			t.addCell(new JLabel("編號開首"),2,0,1,0);
			t.addCell(id_prefixCN,3,0,20,0);
		}
		t.addCell(new JLabel("現況"),4,0,1,0);
		t.addCell(statusCN,5,0,20,0);

		t.addCell(new JLabel("日期"),0,1,1,0);
		t.addCell(dateDT,1,1,20,0);
		t.addCell(new JLabel("範本"),2,1,1,0);
		t.addCell(templateNV,3,1,20,0);
		// The button shares the template combo's cell, offset by the combo width plus 30 so it
		// sits to its right.
		t.addCell(use_templateB,3,1,(int)templateNV.getSize().getWidth()+30,0);

		t.addCell(new JLabel("加入帳戶"),0,3,1,0);
		t.addCell(add_ac_idNV,1,3,20,0);
		t.addCell(add_itemB,4,3,1,0);
		t.addCell(del_itemB,5,3,10,0);

		itemSL=new ScrollList2(660,295,g_Items,new int[]{185,190,80,60,60},
		                new String[]{
		                			"帳戶",
		                			"摘要",
		                			"支票/參考#",
		                			"借方",
		                			"貸方"
		                			},
						new String[]{
									VoucherItem.AC_SEQ,
									VoucherItem.REMARK,
									VoucherItem.CHEQUE_NO,
									VoucherItem.DEBIT,
									VoucherItem.CREDIT
									},
					    new boolean[]{true,true,true,true,true});
		itemSL.setBigDecimalTextFieldColumn(VoucherItem.DEBIT,"0.00");
		itemSL.setBigDecimalTextFieldColumn(VoucherItem.CREDIT,"0.00");
		itemSL.setEditing_mode(true);

		// The account column gets its own combo editor, built from the same account list as the
		// add-account combo.
		ComboBoxNV item_acENV=new ComboBoxNV(g_Voucher.getAllChildAccounts(),"name", "ac_seq",-1);
		itemSL.setComboxNVColumn("ac_seq",item_acENV);

		// The totals start from the loaded items. Afterwards only calTotal changes them, and
		// onSave parses them back as numbers.
		ttl_debitTF= new JTextField(""+g_Items.getColumnSum(VoucherItem.DEBIT));
		ttl_debitTF.setEditable(false);
		ttl_debitTF.setHorizontalAlignment(JTextField.RIGHT);

		ttl_creditTF= new JTextField(""+g_Items.getColumnSum(VoucherItem.CREDIT));
		ttl_creditTF.setEditable(false);
		ttl_creditTF.setHorizontalAlignment(JTextField.RIGHT);

	    t.addTable(new int[]{0},new int[]{300});
	    t.addCell(itemSL,0,0,-1,-1);

	    t.addTable(new int[]{485, 100, 80},new int[]{30});
		t.addCell(ttl_debitTF,1,0,1,0,75,-1);
		t.addCell(ttl_creditTF,2,0,1,0,75,-1);

		t.addYSpace(5);

		t.addTable(new int[]{525, 80, 80},new int[]{30});
		// Update mode offers only save and cancel. New mode adds "next" and starts with two rows,
		// each using the add-account combo's current selection.
		if(g_isUpdate){
			t.addCell(saveB,1,0,15,0);
		}else{
			t.addCell(saveB,0,0,1,0);
			t.addCell(nextB,1,0,15,0);
			onAddItem(null);
			onAddItem(null);
		}
		t.addCell(cancelB,2,0,10,0);
	}

	/**
	 * Offers only the statuses reachable from the stored one. Empty (new) offers IP and CP with CP
	 * preselected; IP offers IP, CP and CL; CP offers CP and CL; any other status offers only CL.
	 * No nil item is added, so a status is always selected.
	 */
	public ComboBoxCN getStatusSel(){
		String cur_status=g_Voucher.getStatus();
		String [][] status;

		if(g_Voucher.getStatus().equals("")){
			status=new String[][]{Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__IP),
								  Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__CP)};
			cur_status=Voucher.STATUS__CP;
		}else if(g_Voucher.getStatus().equals(Voucher.STATUS__IP)){
			status=new String[][]{Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__IP),
								  Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__CP),
								  Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__CL)};
		}else if(g_Voucher.getStatus().equals(Voucher.STATUS__CP)){
			status=new String[][]{Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__CP),
								  Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__CL)};
		}else{
			status=new String[][]{Tools.getStatusItem(Voucher.STATUS_MAP,Voucher.STATUS__CL)};
		}

		ComboBoxCN combo=new ComboBoxCN(ComboBoxCN.buildItemsByArray(status),cur_status);
		combo.hasNilItem(false);

		return combo;
	}
	private void setEventHandler() {
		id_prefixCN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onChangeIDPrefix(evt);
			}
		});
		use_templateB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onUseTemplate(evt);
			}
		});
		// Pressing Enter in the editable account combo adds a row, the same as the add button.
		add_ac_idNV.getEditor().getEditorComponent().addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt){
				if(evt.getKeyCode()==KeyEvent.VK_ENTER){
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
		nextB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onNext(evt);
			}
		});
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCancel(evt);
			}
		});
		// Every table edit is routed to onTableChanged, which keeps each row one-sided and the
		// totals current.
		itemSL.addActionListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				onTableChanged(e);
			}
		});
	}
	/**
	 * Regenerates the ID whenever the prefix changes; picking an empty code clears the ID field.
	 */
	private void onChangeIDPrefix(ActionEvent evt){
		g_Id_prefix_code=id_prefixCN.getSelectedCode();

		String id="";
		if(!g_Id_prefix_code.equals("")){
			id=Tools.getNextID(MasterCode.getName(g_Id_prefix_code)+Config.getS(Config.voucherIdFormat),"voucher", "id");
		}
		idTF.setText(id);
	}
	/**
	 * Runs only when an entry past index 0 is chosen. It replaces all current rows with the
	 * template's rows, each given AC_ITEM_SEQ -1 as in onAddItem.
	 */
	private void onUseTemplate(ActionEvent evt){
		if(templateNV.getSelectedIndex()>0){
			int vou_template_seq=templateNV.getSelectedIntValue();
			VouTemplateItem vouTemplateItem=new VouTemplateItem(vou_template_seq);
			RecordList items=vouTemplateItem.getItems();
			RecordList records=itemSL.getTableData();
			records.clear();

			for(int i=0;i<items.size();i++){
				ComparableHashMap row=new ComparableHashMap();

				items.setCurrentRow(i);
				row.put(VoucherItem.AC_ITEM_SEQ,new Integer(-1));
				row.put(VoucherItem.AC_SEQ,new Integer(items.getI(VouTemplateItem.AC_SEQ)));
				row.put(VoucherItem.DEBIT,new BigDecimal(items.getD(VouTemplateItem.DEBIT)));
				row.put(VoucherItem.CREDIT,new BigDecimal(items.getD(VouTemplateItem.CREDIT)));
				row.put(VoucherItem.CHEQUE_NO,items.getS(VouTemplateItem.CHEQUE_NO));
				row.put(VoucherItem.REMARK,items.getS(VouTemplateItem.REMARK));

				records.add(row);
			}
			// The table is refreshed before the totals are recalculated from the new rows.
			itemSL.fireDataChanged();
			calTotal();
		}
	}
	/**
	 * The new row copies the remark of the last row, so an item added after one with remark "rent"
	 * starts with "rent". An empty table gives "". The amounts are zero, so the totals are not
	 * recalculated.
	 */
	private void onAddItem(ActionEvent evt){
		ArrayList accounts=add_ac_idNV.getItems();
		int ac_seq=ArrayUtil.getInt("AC_SEQ",add_ac_idNV.getSelectedIndex(),accounts);

		RecordList records=itemSL.getTableData();
		String last_remark="";
		if(!records.isEmpty())
			last_remark=records.getS(VoucherItem.REMARK,records.size()-1);

	 	ComparableHashMap row=new ComparableHashMap();
		row.put(VoucherItem.AC_ITEM_SEQ,new Integer(-1));
		row.put(VoucherItem.AC_SEQ,new Integer(ac_seq));
		row.put(VoucherItem.DEBIT,new BigDecimal(0));
		row.put(VoucherItem.CREDIT,new BigDecimal(0));
		row.put(VoucherItem.CHEQUE_NO,"");
		row.put(VoucherItem.REMARK,last_remark);

	 	records.add(row);

	 	itemSL.fireDataChanged();
	}
	/**
	 * With no row selected (-1) nothing changes; otherwise the row is removed and the totals are
	 * recomputed.
	 */
	private void onDelItem(ActionEvent evt){
		int sel_row=itemSL.getSelectedRow();
		if(sel_row==-1)
			return ;

		itemSL.getTableData().remove(sel_row);
		itemSL.fireDataChanged();
		calTotal();
	}
	/**
	 * Entering a debit zeroes the credit on the same row, and vice versa, so each row holds one
	 * side only. Edits to other columns leave the totals untouched.
	 */
	private void onTableChanged(TableModelEvent e) {
		if(itemSL.getChangedColName(e).equals(VoucherItem.DEBIT)){
			itemSL.getTableData().setD(VoucherItem.CREDIT,0.0,e.getFirstRow());
			calTotal();
		}else if(itemSL.getChangedColName(e).equals(VoucherItem.CREDIT)){
			itemSL.getTableData().setD(VoucherItem.DEBIT,0.0,e.getFirstRow());
			calTotal();
		}
	}
	private void calTotal(){
		ttl_debitTF.setText(""+itemSL.getTableData().getColumnSum(VoucherItem.DEBIT));
		ttl_creditTF.setText(""+itemSL.getTableData().getColumnSum(VoucherItem.CREDIT));
	}
	private boolean onSave(ActionEvent evt) {
		Validation validation=new Validation();
	    validation.add(idTF.getText(),"傳票編號","R");
	    validation.add(dateDT.getInput(),"日期","R,D");
	    // The voucher's own ac_doc_seq is passed so that an update keeping its existing ID does
	    // not count as a duplicate.
	    validation.add(!Voucher.existID(idTF.getText(),g_Voucher.getAc_doc_seq()),"此傳票編號已經存在,請使用另一編號","RT");
	    // This check fails only when all three hold: the stored status is CP, the selected status
	    // is still CP, and voucherAllowModify is N. For example, a CP voucher with the setting N
	    // can be saved only after its status is changed to CL.
	    validation.add(!g_Voucher.getStatus().equals(Voucher.STATUS__CP) ||
	    			   !statusCN.getSelectedCode().equals(Voucher.STATUS__CP) ||
	    			   !Config.getS(Config.voucherAllowModify).equals(SystemCode.YN__N),
	    			   "已確定的傳票不可修改,只可取消","RT");

	    RecordList items=itemSL.getTableData();
	    validation.add(items.size(),"傳票項目","GTZ");
	    for(int i=0;i<items.size();i++){
	    	items.setCurrentRow(i);
	    	int ac_seq=items.getI(VoucherItem.AC_SEQ);
	    	double debit=items.getD(VoucherItem.DEBIT);
	    	double credit=items.getD(VoucherItem.CREDIT);

		    validation.add(ac_seq,"第"+(i+1)+"項的所屬帳目","CBNVIR");
		    validation.add(debit,"第"+(i+1)+"項的借方金額","F");
		    validation.add(credit,"第"+(i+1)+"項的貸方金額","F");
		    // Because onTableChanged clears the opposite side, this sum equals the single amount
		    // entered on the row.
		    validation.add(debit+credit,"第"+(i+1)+"項的借方/貸方金額","F,GTZ");
	    }

	    // The totals are parsed from the read-only fields, so they must have been kept current by
	    // calTotal after every edit.
	    double ttl_debit=Double.parseDouble(ttl_debitTF.getText());
	    double ttl_credit=Double.parseDouble(ttl_creditTF.getText());
	    validation.add(ttl_debit-ttl_credit,"借方及貸方的總額","EQ");


	    // All checks are queued first and judged together, so nothing is written unless every one
	    // passes.
	    if(!validation.isValid())
	    	return false;

	    // The waiting dialog is disposed on both the failure and the success paths.
	    DataDialog wait_dialog=WinUtil.getWaitingDialog(this,"資料處理中, 請等候...",0.5);
		int seq;
		if(g_isUpdate){
			seq=Voucher.update(g_Voucher.getAc_doc_seq(),idTF.getText(),dateDT.getDate(),statusCN.getSelectedCode(),items);
		}else{
			seq=Voucher.insert(idTF.getText(),dateDT.getDate(),statusCN.getSelectedCode(),items);
		}
		// -1 means the insert or update failed, and the dialog stays open for a retry. On success
		// the parent is cast to VoucherListDialog and its search is re-run, so any other parent
		// type throws ClassCastException.
		if(seq==-1){
			wait_dialog.dispose();
			WinUtil.showMessage(this,"儲存失敗,詳情請看error.txt");
			return false;
		}

		((VoucherListDialog)this.getParent()).onSearch(null);

		wait_dialog.dispose();
		dispose();

		return true;
	}
	/**
	 * In new mode, a successful save clears the rows, adds two fresh ones and regenerates the ID
	 * when a prefix is set. The date and status carry over, and because g_isUpdate stays false the
	 * next save inserts again.
	 */
	private void onNext(ActionEvent evt){
	    boolean successful=onSave(evt);
	    if(successful){
	    	RecordList items=itemSL.getTableData();
	    	items.clear();
	    	onAddItem(null);
	    	onAddItem(null);

	    	if(!g_Id_prefix_code.equals(""))
	    		idTF.setText(Tools.getNextID(MasterCode.getName(g_Id_prefix_code)+Config.getS(Config.voucherIdFormat),"voucher", "id"));

    		// onSave has already disposed the dialog, so it is shown again here.
    		this.setVisible(true);
    	}
	}
	/**
	 * Closes the dialog without saving; the parent list is not refreshed.
	 */
	private void onCancel(ActionEvent evt) {
		dispose();
	}

}

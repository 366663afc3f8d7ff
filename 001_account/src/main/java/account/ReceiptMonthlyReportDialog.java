/*
 * Collects the options for the monthly receipt report and runs ReceiptMonthlyReport when the
 * export button is pressed. These are a date range, whether to date by receipt date or target
 * date, an item sub type, a remark filter, a member group and whether to list members without
 * receipts. onPrint validates the fields, then builds the report synchronously while a waiting
 * dialog is shown, disposing the dialog once construction returns.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import member.MemberGroup;

import system.MasterCodeComboBoxCN;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.RecordList;
import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class ReceiptMonthlyReportDialog extends DataDialog { //收據 月報
	
	private DateTextField start_dateDTF, end_dateDTF;
	private JButton printB, cancelB;
	private JTextField remarkTF;
	ComboBoxCN sub_typeCN;
	ComboBoxNV member_groupNV;
	JRadioButton receipt_dateRB, target_dateRB;
	JCheckBox showZeroCB;
	
	public ReceiptMonthlyReportDialog(JFrame frame) {
		super(frame, "收據月報表", false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	
	public void setLayout() {
		remarkTF = new JTextField();
		showZeroCB = new JCheckBox("包含期間沒有收據的會眾");
		
		target_dateRB = new JRadioButton("指定期");
		receipt_dateRB = new JRadioButton("收據日期");
		// Target date is the default, and receipt_dateRB.isSelected() is what the report receives
		// as show_receipt_date.
		target_dateRB.setSelected(true);
		ButtonGroup date_typeBG = new ButtonGroup();
		date_typeBG.add(target_dateRB);
		date_typeBG.add(receipt_dateRB);
		
		RecordList mg = MemberGroup.getGroupNames(MemberGroup.getAllActiveGroups(-1), "name", "member_group_seq");
		// The root group is preselected, which makes the report also list non-member payers. With
		// no nil item a group is always chosen.
		member_groupNV = new ComboBoxNV(mg, "name", "member_group_seq", MemberGroup.ROOT_GROUP_SEQ);
		member_groupNV.hasNilItem(false);
		
		sub_typeCN = new MasterCodeComboBoxCN("RECEIPT_SUB_TYPE", "");
		
		TableLayout t = new TableLayout(this, 370, 270, 5, 10);
		t.addTable(new int[]{80, 0}, new int[]{30,30,30,30,30,30});
		
		// default to the whole of the previous month
		Timestamp lastDay = TimeUtil.getMonthEndDay(TimeUtil.adjustMonth(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), 1), -1));
		start_dateDTF = new DateTextField(TimeUtil.getMonthStartDay(lastDay));
		end_dateDTF = new DateTextField(lastDay);
		t.addCell(new JLabel("日期"), 0, 0, 1, 0);
		t.addCell(start_dateDTF, 1, 0, 2*10, 0);
		t.addCell(new JLabel("至"), 1, 0, 110, 0);
		t.addCell(end_dateDTF, 1, 0, 130, 0);
		t.addCell(target_dateRB, 1, 1, 2*10, 0);
		t.addCell(receipt_dateRB, 1, 1, 130, 0);
		
		t.addCell(new JLabel("項目"), 0, 2, 1, 0);
		t.addCell(sub_typeCN, 1, 2, 2*10, 0);
		
		t.addCell(new JLabel("摘要/備註"), 0, 3, 1, 0);
		t.addCell(remarkTF, 1, 3, 2*10, 0, 200, -1);
		
		t.addCell(new JLabel("會眾群組"), 0, 4, 1, 0);
		t.addCell(member_groupNV, 1, 4, 2*10, 0, 200, -1);
		
		t.addCell(showZeroCB, 1, 5, 2*10, 0);
		
		t.addYSpace(10);
		t.addTable(new int[]{0,15,100}, new int[]{30});
		printB = new JButton("匯出");		
		cancelB = new JButton("取消");		
		t.addCell(printB, 0, 0, 1, 0, 80, -1);
		t.addCell(cancelB, 2, 0, -1, 0, 80, -1);
	}
	
	public void setEventHandler() {
		printB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onPrint(evt);
			}
		});
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCancel(evt);
			}
		});	
	}
	
	public void onPrint(ActionEvent evt) {
		Validation validation = new Validation();
		validation.add(start_dateDTF.getText(), "開始收據日期", "R,D");
		validation.add(end_dateDTF.getText(), "結尾收據日期", "R,D");		
		// A sub type is required here because the report's query always filters on rci.sub_type.
		validation.add(sub_typeCN.getSelectedCode(), "項目", "R");		
	    if (! validation.isValid())
	      return;
	    // Equal dates pass this check, giving a one-month report that covers a single day.
	    if (end_dateDTF.getDate().before(start_dateDTF.getDate())) {
	      WinUtil.showMessage(this, "結尾收據日期不可早於開始收據日期");
	      return;
	    }

		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");  
		// The report generates its printout inside its constructor, so no reference is kept.
		new ReceiptMonthlyReport(start_dateDTF.getDate(), end_dateDTF.getDate(), remarkTF.getText(), 
			sub_typeCN.getSelectedCode(), member_groupNV.getSelectedIntValue(), receipt_dateRB.isSelected(), showZeroCB.isSelected());
		wait_dialog.dispose();
	}		

  /**
   * Closes the dialog without producing anything.
   */
  public void onCancel(ActionEvent evt) { dispose(); }
}

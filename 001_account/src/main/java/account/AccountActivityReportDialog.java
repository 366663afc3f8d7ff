/*
 * Swing dialog that collects the options for the ledger listing and runs AccountActivityReport
 * when the export button is pressed. The constructor builds the layout, attaches the button
 * handlers and then shows the dialog, in that order. Account selection is either a from-to range
 * from two combo boxes or a comma-separated list typed into a text field, picked by a pair of
 * radio buttons.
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

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class AccountActivityReportDialog extends DataDialog {
	private JTextField ac_idTF;
	private DateTextField start_dateDT;
	private DateTextField end_dateDT;
	private JRadioButton ac_id_rangeRB;
	private JRadioButton ac_id_individualRB;
	private JRadioButton not_postedRB;
	private JRadioButton postedRB;
	private JCheckBox show_no_transCB;
	private ComboBoxNV start_ac_idNV;
	private ComboBoxNV end_ac_idNV;
	private JButton printB;
	private JButton cancelB;
	
	public AccountActivityReportDialog(JFrame frame) {
		super(frame, "分類帳列表", false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	
	public void setLayout() {
		//=========
		// Table 1
		//=========
		TableLayout t = new TableLayout(this, 540, 295, 5, 10);

		t.addTable(new int[]{60, 0}, new int[]{30, 30, 30, 30, 30, 30, 30});
		
		ac_id_rangeRB = new JRadioButton("編號範圍");
		ac_id_individualRB = new JRadioButton("個別編號(使用\",\"分隔)");
		ac_id_rangeRB.setSelected(true);
		ButtonGroup ac_idBG = new ButtonGroup();
		ac_idBG.add(ac_id_rangeRB); ac_idBG.add(ac_id_individualRB);

		int row = 0;
		t.addCell(new JLabel("帳戶編號"), 0, row, 1, 0);
		t.addCell(ac_id_rangeRB, 1, row, 20, 0);
			// Both combo boxes are filled from Account.getAllChildAccounts.
			start_ac_idNV = new ComboBoxNV(Account.getAllChildAccounts(), "name", "id", "");
			end_ac_idNV = new ComboBoxNV(Account.getAllChildAccounts(), "name", "id", "");
		row++;
		t.addCell(start_ac_idNV, 1, row, 20, 0, 190, -1);
		t.addCell(new JLabel("至"), 1, row, 220, 0);
		t.addCell(end_ac_idNV, 1, row, 240, 0, 190, -1);
		row++;
		t.addCell(ac_id_individualRB, 1, row, 20, 0);
		row++;
			ac_idTF = new JTextField("");
		t.addCell(ac_idTF, 1, row, 20, 0, 410, -1);

		// The dates default to the whole previous month: on any day in March the start is 1
		// February and the end is the day before 1 March.
		Timestamp date = TimeUtil.getMonthStartDay(TimeUtil.getCurrentDate());
			start_dateDT = new DateTextField(TimeUtil.adjustMonth(date, -1));
			end_dateDT = new DateTextField(TimeUtil.adjustDate(date, -1));

		row++;
		t.addCell(new JLabel("日期"), 0, row, 1, 0);
		t.addCell(start_dateDT, 1, row, 20, 0);
		t.addCell(new JLabel("至"), 1, row, 105, 0);
		t.addCell(end_dateDT, 1, row, 120, 0);

		not_postedRB = new JRadioButton("原始資料");
		postedRB = new JRadioButton("過帳後資料");
		not_postedRB.setSelected(true);
		ButtonGroup g = new ButtonGroup();
		g.add(not_postedRB); g.add(postedRB);
		row++;
		t.addCell(new JLabel("資料來源"), 0, row, 1, 0);
		t.addCell(not_postedRB, 1, row, 20, 0);
		t.addCell(postedRB, 1, row, 90, 0);
		
		show_no_transCB = new JCheckBox("顯示期間沒有項目的帳戶");
		row++;
		t.addCell(show_no_transCB, 1, row, 20, 0);
		
		//=========
		// Table 2
		//=========
		t.addTable(new int[]{0, 80, 15, 80, 10}, new int[]{30});

		printB = new JButton("匯出報表");
		cancelB = new JButton("取消");
		
		this.setDefaultButton(printB);
		t.addCell(printB, 1, 0, -1, 0, 80, -1);
		t.addCell(cancelB, 3, 0, -1, 0, 80, -1);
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
	
	/**
	 * Validation returns early and shows nothing further when either date fails; otherwise the
	 * report is built synchronously, and the waiting dialog is disposed once the constructor
	 * returns.
	 */
	public void onPrint(ActionEvent evt) {
		// Data Validation
		Validation validation = new Validation();
		validation.add(start_dateDT.getInput(), "開始日期", "R,D");
		validation.add(end_dateDT.getInput(), "結尾日期", "R,D");
		if(!validation.isValid()) return;
		
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		// Only the selected mode's inputs are passed and the others are sent as empty strings,
		// which the report reads as no filter; spaces are stripped from the typed list so the ids
		// match exactly.
		new AccountActivityReport(
			(ac_id_rangeRB.isSelected() ? start_ac_idNV.getSelectedStringValue() : ""),
			(ac_id_rangeRB.isSelected() ? end_ac_idNV.getSelectedStringValue() : ""),
			(ac_id_individualRB.isSelected() ? ac_idTF.getText().replace(" ", "") : ""),
			start_dateDT.getDate(),
			end_dateDT.getDate(),
			postedRB.isSelected(),
			show_no_transCB.isSelected()
		);
		wait_dialog.dispose();
	}
	
	public void onCancel(ActionEvent evt) {
		this.dispose();
	}
}

/*
 * Dialog that lets the user pick receipts either by receipt-ID range or by receipt-date range,
 * then run one of three reports on them, print the receipts, or open a label printout for their
 * givers. The constructor must call setLayout before setEventHandler, because the listeners are
 * attached to fields that setLayout creates. Every action first validates only the selected range,
 * then passes it on, with empty strings for the ID bounds or null for the date bounds when the
 * other mode is active. Only the print and label actions also pass the two inclusion check boxes.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import member.MemberLabelPrintoutDialog;

import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.RecordList;
import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class ReceiptPrintoutDialog extends DataDialog{	
	// ui items
	private JTextField start_idTF, end_idTF;
	/**
	 * Only one pair of bound fields is enabled at a time; the two radio buttons switch between the
	 * ID pair and the date pair.
	 */
	private DateTextField start_dateDTF, end_dateDTF;
	private JRadioButton id_rangeRB, date_rangeRB;	
	private JCheckBox incl_not_requireCB, incl_email_receiptCB;
	private JButton detailB, summaryB, nameListB, printB, printLabelB, cancelB;
	
	public ReceiptPrintoutDialog(JFrame frame){
		super(frame, "匯出收據", false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	
	public void setLayout(){	
		TableLayout layout = new TableLayout(this, 500, 265, 5, 10);
		layout.addTable(new int[] {80, 0}, new int[] {30, 30});
		id_rangeRB= new JRadioButton("收據編號");
		date_rangeRB= new JRadioButton("收據日期");	
		// Date mode is the default, so the ID fields are disabled below to match; both date fields
		// start at the current date.
		date_rangeRB.setSelected(true);
		ButtonGroup rangeBG= new ButtonGroup();
		rangeBG.add(id_rangeRB);
		rangeBG.add(date_rangeRB);		
		start_idTF= new JTextField();
		end_idTF= new JTextField();
		start_idTF.setEnabled(false);
		end_idTF.setEnabled(false);		
		start_dateDTF= new DateTextField(TimeUtil.getCurrentDate());
		end_dateDTF= new DateTextField(TimeUtil.getCurrentDate());
		detailB= new JButton("詳細表");
		summaryB= new JButton("摘要表");
		nameListB= new JButton("名單");
		printB= new JButton("列印收據");
		printLabelB= new JButton("列印會眾標籤");
		cancelB= new JButton("取消");
		// Both inclusion check boxes start unchecked and only affect the print and label actions,
		// not the three reports.
		incl_not_requireCB= new JCheckBox("列印包含不需收據的收據", false);
		incl_email_receiptCB= new JCheckBox("列印包含以電郵寄出的收據", false);
		int row= 0;
		layout.addCell(date_rangeRB, 0, row, 20, 0);
		layout.addCell(start_dateDTF, 1, row, 20, 0);
		layout.addCell(new JLabel("至"), 1, row, 115, 0);
		layout.addCell(end_dateDTF, 1, row, 140, 0);
		row++;
		layout.addCell(id_rangeRB, 0, row, 20, 0);
		layout.addCell(start_idTF, 1, row, 20, 0, 100, -1);
		layout.addCell(new JLabel("至"), 1, row, 135, 0);
		layout.addCell(end_idTF, 1, row, 160, 0, 100, -1);
		layout.addYSpace(10);
		layout.addTable(new int[] {60, 130, 130, 130}, new int[] {30});
		row= 0;
		layout.addCell(detailB, 1, row, -1, 0, 120, -1);
		layout.addCell(summaryB, 2, row, -1, 0, 120, -1);
		layout.addCell(nameListB, 3, row, -1, 0, 120, -1);
		layout.addYSpace(10);
		layout.addTable(new int[] {110, 0}, new int[] {30, 30});
		row= 0;
		layout.addCell(incl_not_requireCB, 0, row, 20, 0);
		row++;
		layout.addCell(incl_email_receiptCB, 0, row, 20, 0);
		layout.addYSpace(10);
		layout.addTable(new int[] {60, 130, 130, 130}, new int[] {30});
		row= 0;
		layout.addCell(printB, 1, row, -1, 0, 120, -1);
		layout.addCell(printLabelB, 2, row, -1, 0, 120, -1);
		layout.addCell(cancelB, 3, row, -1, 0, 120, -1);
	}
	
	public void setEventHandler(){
		id_rangeRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onSelectIDRange(evt); }
		});
		date_rangeRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onSelectDateRange(evt); }
		});		
		detailB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onDetailReport(evt); }
		});
		summaryB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onSummaryReport(evt); }
		});
		nameListB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onNameListReport(evt); }
		});		
		printB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onPrint(evt); }
		});
		printLabelB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onPrintLabel(evt); }
		});
		cancelB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){ onCancel(evt); }
		});
	}
	
	/**
	 * Enables the ID bounds and disables the date bounds; onSelectDateRange does the reverse, so
	 * the enabled fields always follow the selected radio button.
	 */
	private void onSelectIDRange(ActionEvent evt){
		start_idTF.setEnabled(true);
		end_idTF.setEnabled(true);
		start_dateDTF.setEnabled(false);
		end_dateDTF.setEnabled(false);
	}
	
	private void onSelectDateRange(ActionEvent evt){
		start_idTF.setEnabled(false);
		end_idTF.setEnabled(false);
		start_dateDTF.setEnabled(true);
		end_dateDTF.setEnabled(true);
	}
	
	/**
	 * Checks only the bounds of the active mode, so stale text in the disabled pair never blocks
	 * an action.
	 */
	private boolean IsInputValid(){
		Validation validation= new Validation();
		// Each bound gets a label used in validation messages; the ID bounds use flag "R" and the
		// dates "R,D".
		if (id_rangeRB.isSelected()){
			validation.add(start_idTF.getText(), "開始收據編號", "R");
			validation.add(end_idTF.getText(), "結尾收據編號", "R");
		}
		else{
			validation.add(start_dateDTF.getText(), "開始收據日期", "R,D");
			validation.add(end_dateDTF.getText(), "結尾收據日期", "R,D");
		}
		return validation.isValid();
	}
	
	/**
	 * Returns early without showing the waiting dialog when validation fails, so no dialog is left
	 * open.
	 */
	private void onPrint(ActionEvent evt){
		if (!IsInputValid()) return;
		DataDialog wait_dialog= WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		// Passes the inactive mode's bounds as "" or null; ReceiptSummaryReport, for example, uses
		// an empty start ID to decide that a date range was chosen.
		ReceiptPrintout printout= new ReceiptPrintout(
			id_rangeRB.isSelected()?start_idTF.getText() : "",
	    id_rangeRB.isSelected()?end_idTF.getText() : "",
	    date_rangeRB.isSelected()?start_dateDTF.getDate() : null, 
	    date_rangeRB.isSelected()?end_dateDTF.getDate() : null,
	    incl_not_requireCB.isSelected(), incl_email_receiptCB.isSelected()
		);
		printout.genFile();
		wait_dialog.dispose();
	}
	
	/**
	 * Uses the same receipt query as printing but only to collect givers, then hands them to the
	 * member label dialog; no waiting dialog is shown here.
	 */
	private void onPrintLabel(ActionEvent evt){
		if (!IsInputValid()) return;
		RecordList receipts= ReceiptPrintout.getReceipts(
			id_rangeRB.isSelected()?start_idTF.getText() : "",
	    id_rangeRB.isSelected()?end_idTF.getText() : "",
	    date_rangeRB.isSelected()?start_dateDTF.getDate() : null, 
	    date_rangeRB.isSelected()?end_dateDTF.getDate() : null,
	    incl_not_requireCB.isSelected(), incl_email_receiptCB.isSelected()
		);
		// Holds one entry per receipt, so a member with three receipts in range appears three
		// times; no duplicates are removed here.
		ArrayList member_seqs= new ArrayList();
		for(int i= 0; i < receipts.size(); i++) 
			member_seqs.add(new Integer(receipts.getI("member_seq", i)));
		new MemberLabelPrintoutDialog(this, member_seqs);
	}	
	
	/**
	 * The detail, summary and name-list reports each do their work in their constructors, so the
	 * waiting dialog stays up until the report has been built.
	 */
	private void onDetailReport(ActionEvent evt){
		if (!IsInputValid()) return;
		DataDialog wait_dialog= WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");				
		new ReceiptDetailReport(
			id_rangeRB.isSelected()?start_idTF.getText() : "",
	    id_rangeRB.isSelected()?end_idTF.getText() : "",
	    date_rangeRB.isSelected()?start_dateDTF.getDate() : null, 
	    date_rangeRB.isSelected()?end_dateDTF.getDate() : null
		);
		wait_dialog.dispose();
	}
	
	private void onSummaryReport(ActionEvent evt){
		if (!IsInputValid()) return;
		DataDialog wait_dialog= WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");		
		new ReceiptSummaryReport(
			id_rangeRB.isSelected()?start_idTF.getText() : "",
	    id_rangeRB.isSelected()?end_idTF.getText() : "",
	    date_rangeRB.isSelected()?start_dateDTF.getDate() : null, 
	    date_rangeRB.isSelected()?end_dateDTF.getDate() : null
		);
		wait_dialog.dispose();		
	}
	
	private void onNameListReport(ActionEvent evt){
		if (!IsInputValid()) return;
		DataDialog wait_dialog= WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");		
		new ReceiptNameListReport(
			id_rangeRB.isSelected()?start_idTF.getText() : "",
	    id_rangeRB.isSelected()?end_idTF.getText() : "",
	    date_rangeRB.isSelected()?start_dateDTF.getDate() : null, 
	    date_rangeRB.isSelected()?end_dateDTF.getDate() : null
		);
		wait_dialog.dispose();				
	}

	
	/**
	 * Closes the dialog and leaves any report already generated as it is.
	 */
	public void onCancel(ActionEvent evt){ 
		dispose();
	} 
	
}

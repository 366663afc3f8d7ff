/*
 * Lets the user pick display options for a trial balance over a month range fixed by the caller,
 * then produces it. The constructor stores the range, builds the layout, wires the buttons and
 * shows the dialog. Print builds the report inside its handler while a waiting dialog is open and
 * passes the three checkbox states. Cancel only closes the dialog.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.WinUtil;

public class TrialBalanceDialog extends DataDialog
{
	// components
	private JCheckBox show_idCB = null;
	private JCheckBox show_group_totalCB = null;
	private JCheckBox show_zero_acCB = null;
	
	private JButton printB = null;
	private JButton cancelB = null;
	
	// parameters
	private int g_Start_acm_seq = -1;
	/**
	 * Month sequence numbers stay -1 until the constructor stores the caller's values.
	 */
	private int g_End_acm_seq = -1;
	
	public TrialBalanceDialog(DataDialog frame, int start_acm_seq, int end_acm_seq)
	{
		super(frame, "試算表", false);
		this.g_Start_acm_seq = start_acm_seq;
		this.g_End_acm_seq = end_acm_seq;
		// Layout must come before the event handlers, since the handlers attach to buttons that
		// setLayout creates.
		this.setLayout();
		this.setEventHandler();
		this.setVisible(true);
	}
	
	public void setLayout()
	{
		// months
		AccountMonth start_month = new AccountMonth(this.g_Start_acm_seq);
		// The months are used here only to show the date range as text.
		AccountMonth end_month = new AccountMonth(this.g_End_acm_seq);
		
		// period and options table
		TableLayout layout = new TableLayout(this, 295, 215, 5, 10);
		layout.addTable(new int[] {60, 0}, new int[] {30, 30, 30, 30});		
		layout.addCell(new JLabel("時期"), 0, 0, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByDate(start_month.getStart_date()) + " 至 "
								  + TimeUtil.getStringByDate(end_month.getEnd_date())), 1, 0, 20, 0);
		// Every option starts checked, so by default IDs, group totals and zero accounts all
		// appear.
		this.show_idCB = new JCheckBox("顯示帳戶編號", true);
		this.show_group_totalCB = new JCheckBox("顯示分層帳戶結餘", true);
		this.show_zero_acCB = new JCheckBox("顯示期間沒有項目的帳戶", true);
		layout.addCell(this.show_idCB, 1, 1, 20, 0);
		layout.addCell(this.show_group_totalCB, 1, 2, 20, 0);
		layout.addCell(this.show_zero_acCB, 1, 3, 20, 0);
		
		// buttons
		layout.addYSpace(10);
		layout.addTable(new int[] {130, 15, 0}, new int[] {30});
		this.printB = new JButton("匯出報表");
		this.cancelB = new JButton("取消");
		layout.addCell(this.printB, 0, 0, 1, 0, 80, -1);
		layout.addCell(this.cancelB, 2, 0, -1, 0, 80, -1);
	}
	
	public void setEventHandler()
	{
		this.printB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onPrint(evt);
			}
		});
		
		this.cancelB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onCancel(evt);
			}
		});
	}
	
	/**
	 * The TrialBalance constructor builds and outputs the whole report, so the waiting dialog is
	 * disposed only once it returns.
	 */
	public void onPrint(ActionEvent evt)
	{
		// get wait dialog
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
			
		// generate report
		new TrialBalance(this.g_Start_acm_seq, this.g_End_acm_seq,
									show_idCB.isSelected(), this.show_group_totalCB.isSelected(),
									show_zero_acCB.isSelected());
		
		// end
		wait_dialog.dispose();
	}
	
	public void onCancel(ActionEvent evt)
	{
		this.dispose();
	}
}

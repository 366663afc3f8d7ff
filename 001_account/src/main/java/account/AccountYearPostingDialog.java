/*
 * Shows a dialog for closing the accounting year over a range of months, and for re-closing,
 * locking or deleting that close. The constructor works out whether the range is already closed
 * and whether it passes AccountYear's consistency checks. From that state it builds the fields and
 * buttons, enabling only the actions the state allows, then wires the handlers and shows the
 * dialog. Each action calls one AccountYear static method with the month of the end date as the
 * closing month, closes the dialog, and asks the parent, which must be an
 * AccountPostingListDialog, to search again.
 */
package account;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class AccountYearPostingDialog extends DataDialog
{
	JTextField nameTF;
	ComboBoxNV plr_acNV; // 允許用戶重新選擇保留盈餘科目
	JButton lockB,unpostB,postB,cancelB;

	private Timestamp g_Start_date1;
	private Timestamp g_Start_date2;
	private boolean g_Posted = false;
	private boolean g_Consistence = false;
	private boolean g_Locked = false;
	private String g_Msg = "";
	private AccountYear g_AccountYear;

	public AccountYearPostingDialog(DataDialog f,Timestamp start_date1,Timestamp start_date2)
	{
		super(f,"年結過帳",false);

		// 取得啟始與結束日期
		g_Start_date1 = start_date1;
		g_Start_date2 = start_date2;
		// A range is treated as closed if any month in it is tagged with a year.
		g_Posted = AccountYear.isPosted(g_Start_date1, g_Start_date2);

		// 檢查是否年結資料有問題
		g_Msg = AccountYear.checkPostConsistence(g_Start_date1, g_Start_date2);
		g_Consistence = g_Msg.equals("");

		// 取得年結內容
		int ac_year_seq = -1;
		// The existing year is loaded only when the range is closed and consistent, because
		// getMonth_posted_ac_year_seq assumes a single year. Otherwise -1 loads defaults, so the
		// dialog starts unlocked with an empty name.
		if (g_Posted && g_Consistence)
		  ac_year_seq =  AccountYear.getMonth_posted_ac_year_seq(g_Start_date1, g_Start_date2);
	  g_AccountYear = new AccountYear(ac_year_seq); // 根據會計年度序號取得內容，-1為尚未年結

		// 判斷是否已鎖定
		g_Locked = g_AccountYear.getLock().equals("Y");

		setEditLayout();
		setEventHandler();

		setVisible(true);
	}

	void setEditLayout()
	{
		// 設定留存盈餘科目
		plr_acNV = new ComboBoxNV(
			Account.getAccountsOfPLRetainedGroup(), "name","ac_seq", g_AccountYear.getPlr_ac_seq());

		nameTF  = new JTextField(g_AccountYear.getName());
		lockB = new JButton((g_Locked)?"解除鎖定":"鎖定年結");
		unpostB = new JButton("刪除年結");
		postB = new JButton("進行年結");
		cancelB = new JButton("取消");

		// Locking needs an existing, consistent close.
		if (!g_Posted || !g_Consistence) lockB.setEnabled(false);

		// Deletion also needs the close to be unlocked.
		if (g_Locked || !g_Posted  || !g_Consistence) unpostB.setEnabled(false);

		// Posting stays enabled for an unclosed range, which inserts, and for a closed range,
		// which re-posts through update.
		if (g_Locked || !g_Consistence) postB.setEnabled(false); // 若已經鎖定就只能解除


		final int btnWidth = 80;
		final int labelWidth = 80;

		TableLayout layout = new TableLayout(this,370,215, 5,10);

		layout.addTable(new int[] {labelWidth,0,},new int[] {30,30,30,30});
		int row = 0;
		layout.addCell(new JLabel("年結時期"),0,row,1,0);
		layout.addCell(
		  new JLabel(TimeUtil.getStringByDate(g_Start_date1) + " 至 "
		             + TimeUtil.getStringByDate(TimeUtil.getMonthEndDay(g_Start_date2))),
		              1,row,20,0);
		JLabel msgL = new JLabel(g_Msg);
		msgL.setForeground( Color.red );
		layout.addCell(msgL ,1,++row,20,0);

		layout.addCell(new JLabel("會計年度名稱"),0,++row,1,0);
		layout.addCell(nameTF,1,row,20,0,200,-1);

		layout.addCell(new JLabel("累積損益帳戶"),0,++row,1,0);
		layout.addCell(plr_acNV,1,row,20,0,200,-1);

		// 放置按鈕(使用另外一個table接)
		layout.addYSpace(15);
		layout.addTable(new int[] {90,90,90,btnWidth},new int[] {30});
		layout.addCell(lockB,0,0,-1,0,btnWidth,-1);
		layout.addCell(unpostB,1,0,-1,0,btnWidth,-1);
		layout.addCell(postB,2,0,-1,0,btnWidth,-1);
		layout.addCell(cancelB,3,0,-1,0,btnWidth,-1);
	}

	void setEventHandler()
	{
		lockB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{ onLock(evt); }
		} );

		unpostB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{ onUnpost(evt); }
		} );

		postB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{ onPost(evt); }
		} );

		cancelB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{onCancel(evt);}
		} );
	}

	void onLock(ActionEvent evt)
	{
		// Toggles the flag: a locked year is set to "N" and an unlocked one to "Y".
		AccountYear.lock(g_AccountYear.getAc_year_seq(),(g_Locked)?"N":"Y");
		dispose();
		((AccountPostingListDialog)getParent()).onSearch(null);
	}

	void onUnpost(ActionEvent evt)
	{
		AccountYear.unpost(g_AccountYear.getAc_year_seq(),
			                 AccountMonth.getAc_month_seq(g_Start_date2));
		dispose();
		((AccountPostingListDialog)getParent()).onSearch(null);
	}

	void onPost(ActionEvent evt)
	{
		// 檢查輸入的資料是否正確
		Validation validation = new Validation();
		validation.add(nameTF.getText(), "會計年度名稱", "R");
		validation.add(plr_acNV.getSelectedIntValue(), "累積損益帳戶", "CBNVIR");
		// Both the year name and a retained-earnings account are required before anything is
		// written.
		if (!validation.isValid()) return;

		DataDialog wait_dialog = WinUtil.getWaitingDialog(
			                      this, "資料處理中, 請等候...", 0.5);

		// A closed range updates the existing year by its sequence, and an unclosed one inserts a
		// new year; both post the closing entries into the month containing g_Start_date2.
		if (g_Posted)
		AccountYear.update(
			g_AccountYear.getAc_year_seq(),
			nameTF.getText(),
			g_Start_date1,g_Start_date2,
			AccountMonth.getAc_month_seq(g_Start_date2),
			plr_acNV.getSelectedIntValue());
		else
		AccountYear.insert(
			nameTF.getText(),
			g_Start_date1,g_Start_date2,
			AccountMonth.getAc_month_seq(g_Start_date2),
			plr_acNV.getSelectedIntValue());

		// The waiting dialog is closed only after the database call returns.
		wait_dialog.dispose();

		dispose();
		((AccountPostingListDialog)getParent()).onSearch(null);
	}

	void onCancel(ActionEvent evt)
	{ dispose(); }
}

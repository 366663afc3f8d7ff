/*
 * Dialog where the user picks a member group and whether to include expired memberships, then
 * exports the member report. The constructor lays out the controls, wires the two buttons and
 * shows the dialog. 匯出報表 runs MemberReport with the chosen group and checkbox state, and 取消 closes
 * the dialog.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import system.User;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

public class MemberReportDialog extends DataDialog{
	
	private JButton printB;
	private JButton cancelB;
	
	private ComboBoxNV member_groupNV;
	private JCheckBox show_expired_memberCB;
	  
	public MemberReportDialog(JFrame frame){
		super(frame,"會眾資料報表",false);
		setLayout();
		setEventHandler();
		setVisible(true);
	}
	
	public void setLayout(){
	    TableLayout t = new TableLayout(this,350,150,5,10);
	    t.addTable(new int[]{80,0},new int[]{30,30});
	    // Offers only the groups that User.getMGsByPrivilege returns for the memberReport
	    // privilege.
	    RecordList mgs = MemberGroup.getGroupNames(
	      User.getMGsByPrivilege("memberReport",true),"name","member_group_seq");
	    member_groupNV = new ComboBoxNV(mgs,"name","member_group_seq",-1,false);
	    printB = new JButton("匯出報表");
	    cancelB = new JButton("取消");    
	    show_expired_memberCB = new JCheckBox("顯示在群組中失效會眾");
	    // 設定確定鍵
	    setDefaultButton(printB);	    	    
	    t.addCell(new JLabel("會眾群組"),   0,0,1,0);
	    t.addCell(member_groupNV,	                 1,0,20,0,200,-1);
	    t.addCell(show_expired_memberCB,             1,1,20,0);
	    t.addYSpace(10);

	    t.addTable(new int[]{0,15,80,10},new int[]{30});
	    t.addCell(printB,	   0,0,1,0,80,-1);
	    t.addCell(cancelB,	   2,0,-1,0,80,-1);
	}
	  
	public void setEventHandler(){
		printB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				onPrint(evt);
			}
		});
	    cancelB.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent evt){
	    		onCancel(evt);
	    	}
	    });
	}
	  
	public void onPrint(ActionEvent evt){
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		// MemberReport does all its work in its constructor on this event thread, so the waiting
		// dialog stays up until the file has been written and opened; this dialog stays open for
		// another export.
		new MemberReport(member_groupNV.getSelectedIntValue(),show_expired_memberCB.isSelected());
	    wait_dialog.dispose();
	}
	
	public void onCancel(ActionEvent evt){
		dispose();
	}
}

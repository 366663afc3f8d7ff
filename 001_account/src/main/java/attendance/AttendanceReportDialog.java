/*
 * Collects attendance report options and passes them to AttendanceReport. The constructor builds
 * the components and layout, attaches listeners, and only then shows the dialog. Export validates
 * the activity type and both dates first, then keeps a waiting dialog open while the
 * AttendanceReport constructor runs. The two multi-time checkboxes are kept mutually exclusive by
 * their listeners.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import member.MemberGroupSelectComboBox;

import system.MasterCodeComboBoxCN;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

/**
 * 出席記錄報表
 */
public class AttendanceReportDialog extends DataDialog {
	ComboBoxCN     typeCN;
	MemberGroupSelectComboBox member_groupCB;
	DateTextField  start_dateDT;
	DateTextField  end_dateDT;
	JButton        exportB;
	JButton        cancelB;
	JCheckBox      show_timeCB;
	JCheckBox      show_remarkCB;
	JCheckBox      show_multi_time_rangeCB;
	JCheckBox      show_multi_time_sumCB;
	JCheckBox      show_only_incl_groupCB;

	public AttendanceReportDialog(JFrame frame) {
		super(frame, "出席記錄報表", false);
		// Must run before setEventHandler, since the listeners are attached to components created
		// here.
		setEditLayout();
		setEventHandler();
		setVisible(true);
	}
	void setEditLayout() {
		typeCN        = new MasterCodeComboBoxCN("ACTIVITY", "");
		member_groupCB = new MemberGroupSelectComboBox("attendanceReport");
		start_dateDT  = new DateTextField();
		end_dateDT    = new DateTextField();
		exportB       = new JButton("匯出");
		cancelB       = new JButton("取消");
		show_timeCB   = new JCheckBox("顯示點到時間", false);
		show_remarkCB = new JCheckBox("顯示備註", false);
		show_multi_time_rangeCB = new JCheckBox("顯示多次點到時段", false);
		show_multi_time_sumCB = new JCheckBox("顯示多次點到合計分鐘", false);
		show_only_incl_groupCB = new JCheckBox("只顯示包含該群組的聚會", false);

		// The first table has an 80-pixel label column and eight 30-pixel rows: activity type,
		// date range, member group, and five option checkboxes. The start date, the 至 label and
		// the end date share row 1 at offsets 20, 110 and 130.
		TableLayout tableLayout = new TableLayout(this, 425, 325, 5, 10);
		tableLayout.addTable(new int[]{80,0},new int[]{30,30,30,30,30,30,30,30});
		tableLayout.addCell(new JLabel("聚會類別"),0,0,1,0);
		tableLayout.addCell(typeCN,1,0,20,0);
		tableLayout.addCell(new JLabel("聚會日期"),0,1,1,0);
		tableLayout.addCell(start_dateDT,1,1,20,0);
		tableLayout.addCell(new JLabel("至"),1,1,110,0);
		tableLayout.addCell(end_dateDT,1,1,130,0);
		tableLayout.addCell(new JLabel("會眾群組"),0,2,1,0);
		tableLayout.addCell(member_groupCB,1,2,20,0,300,-1);
		tableLayout.addCell(show_timeCB,1,3,20,0);
		tableLayout.addCell(show_multi_time_rangeCB,1,4,20,0);
		tableLayout.addCell(show_multi_time_sumCB,1,5,20,0);
		tableLayout.addCell(show_remarkCB,1,6,20,0);
		tableLayout.addCell(show_only_incl_groupCB,1,7,20,0);

		// A separate one-row table holds the buttons, with export in column 0 and cancel in column
		// 2.
		tableLayout.addTable(new int[]{0,15,80,10},new int[]{30});
		tableLayout.addCell(exportB,0,0,1,0,80,-1);
		tableLayout.addCell(cancelB,2,0,-1,0,80,-1);
	}
	public void setEventHandler() {
		exportB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onExport(evt);
				}
			}
		);
		show_multi_time_rangeCB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onSelectShowMultiTimeRange(evt);
				}
			}
		);
		show_multi_time_sumCB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onSelectShowMultiTimeSum(evt);
				}
			}
		);
		cancelB.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onCancel(evt);
				}
			}
		);
	}
	/**
	 * 選擇 顯示多次點到時段
	 * @param evt
	 */
	public void onSelectShowMultiTimeRange(ActionEvent evt) {
		// Clearing the sum box when range is ticked keeps the two options exclusive. setSelected
		// does not fire an ActionEvent, so the two handlers cannot trigger each other.
		show_multi_time_sumCB.setSelected(false);
	}
	/**
	 * 選擇 顯示多次點到合計分鐘
	 * @param evt
	 */
	public void onSelectShowMultiTimeSum(ActionEvent evt) {
		// Mirror of the range handler, so at most one of the two multi-time options is passed to
		// the report.
		show_multi_time_rangeCB.setSelected(false);
	}
	/**
	 * 匯出
	 * @param evt
	 */
	public void onExport(ActionEvent evt) {
		// Validation
		Validation validation = new Validation();
		// Only the type code and the two date inputs are checked. The group selection and
		// checkboxes are passed as they are, so an empty group selection still reaches the report.
		validation.add(typeCN.getSelectedCode(), "聚會類別", "R");
		validation.add(start_dateDT.getInput(),  "聚會日期(開始)", "R,D");
		validation.add(end_dateDT.getInput(),    "聚會日期(結束)", "R,D");
		// On failed validation the method returns before any waiting dialog is created.
		if (!validation.isValid()) return;
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		new AttendanceReport(
			typeCN.getSelectedCode(),
			start_dateDT.getDate(),
			end_dateDT.getDate(),
			member_groupCB.getSelGroups(),
			show_timeCB.isSelected(),
			show_multi_time_rangeCB.isSelected(),
			show_multi_time_sumCB.isSelected(),
			show_remarkCB.isSelected(),
			show_only_incl_groupCB.isSelected()
		);
		// Disposed only after the AttendanceReport constructor returns, so the waiting dialog
		// stays up for the whole build.
		wait_dialog.dispose();
	}
	/**
	 * 取消
	 * @param evt
	 */
	public void onCancel(ActionEvent evt) {
		// Closes the dialog without exporting anything.
		dispose();
	}
}

/*
 * Menu listener that builds a new AttendanceReportDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import attendance.AttendanceReportDialog;

/**
 * 出席記錄報表
 */
class AttendanceReportAction implements ActionListener {
	MainFrame frame;

	AttendanceReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new AttendanceReportDialog(frame);
	}
}

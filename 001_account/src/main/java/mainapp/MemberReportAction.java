/*
 * Menu listener that builds a new MemberReportDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberReportDialog;

/**
 * 會眾資料報表
 */
class MemberReportAction implements ActionListener {
	MainFrame frame;

	MemberReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new MemberReportDialog(frame);
	}
}

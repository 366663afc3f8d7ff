/*
 * Menu listener that builds a new MemberGroupReportDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberGroupReportDialog;

/**
 * 會眾群組報表
 */
class MemberGroupReportAction implements ActionListener {
	MainFrame frame;

	MemberGroupReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new MemberGroupReportDialog(frame);
	}
}

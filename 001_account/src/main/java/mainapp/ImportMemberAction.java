/*
 * Menu listener that builds a new MemberImportDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberImportDialog;

/**
 * 匯入會眾
 */
class ImportMemberAction implements ActionListener {
	MainFrame frame;

	ImportMemberAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new MemberImportDialog(frame);
	}
}

/*
 * Menu listener that builds a new MemberListDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberListDialog;

/**
 * 會眾
 */
class MemberListAction implements ActionListener {
	MainFrame frame;

	MemberListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new MemberListDialog(frame);
	}
}

/*
 * Menu listener that builds a new UserListDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.UserListDialog;

/**
 * 使用者
 */
class UserListAction implements ActionListener {
	MainFrame frame;

	UserListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new UserListDialog(frame);
	}
}

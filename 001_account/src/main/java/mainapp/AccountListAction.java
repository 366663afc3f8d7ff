/*
 * Menu listener that builds a new AccountListDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.AccountListDialog;

/**
 * 會計帳戶
 */
class AccountListAction implements ActionListener {
	MainFrame frame;

	AccountListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new AccountListDialog(frame);
	}
}

/*
 * Menu listener that, on each action event, builds a new AccountPostingListDialog with the
 * MainFrame it holds.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.AccountPostingListDialog;

/**
 * 會計過帳
 */
class AccountPeriodListAction implements ActionListener {
	MainFrame frame;

	AccountPeriodListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new AccountPostingListDialog(frame);
	}
}

/*
 * Menu listener that builds a new AccountActivityReportDialog for the MainFrame it was given, each
 * time it fires.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.AccountActivityReportDialog;

/**
 * 分類帳列表
 */
class AccountActivityReportAction implements ActionListener {
	MainFrame frame;

	AccountActivityReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new AccountActivityReportDialog(frame);
	}
}

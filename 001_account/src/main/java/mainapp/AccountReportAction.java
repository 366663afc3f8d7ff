/*
 * Shows an unparented waiting dialog, builds AccountReport, and disposes the dialog once the
 * constructor returns.
 */
package mainapp;

import account.AccountReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ui.DataDialog;

import util.WinUtil;

class AccountReportAction implements ActionListener {
	MainFrame frame;

	AccountReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		DataDialog wait_dialog = WinUtil.getWaitingDialog(null, "報表處理中, 請等候...");
		new AccountReport();
		wait_dialog.dispose();
	}
}

/*
 * Menu listener that, on each action event, builds a new ReceiptMonthlyReportDialog with the
 * MainFrame it was constructed with.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.ReceiptMonthlyReportDialog;

/**
 * 收據月報表
 */
class ReceiptMonthlyReportAction implements ActionListener {
	MainFrame frame;

	ReceiptMonthlyReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new ReceiptMonthlyReportDialog(frame);
	}
}

/*
 * Menu listener that builds a new VoucherReportDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.VoucherReportDialog;

/**
 * 傳票報表
 */
class VoucherReportAction implements ActionListener {
	MainFrame frame;

	VoucherReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new VoucherReportDialog(frame);
	}
}

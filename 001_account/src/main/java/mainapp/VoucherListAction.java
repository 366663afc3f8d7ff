/*
 * Menu listener that builds a new VoucherListDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.VoucherListDialog;

/**
 * 傳票
 */
class VoucherListAction implements ActionListener {
	MainFrame frame;

	VoucherListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new VoucherListDialog(frame);
	}
}

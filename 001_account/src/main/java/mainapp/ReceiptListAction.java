/*
 * Menu listener that builds a new ReceiptListDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.ReceiptListDialog;

/**
 * 收據
 */
class ReceiptListAction implements ActionListener {
	MainFrame frame;

	ReceiptListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new ReceiptListDialog(frame);
	}
}

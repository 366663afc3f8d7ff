/*
 * Menu listener that builds a new ReceiptPrintoutDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.ReceiptPrintoutDialog;

/**
 * 匯出收據
 */
class ReceiptPrintAction implements ActionListener {
	MainFrame frame;

	ReceiptPrintAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new ReceiptPrintoutDialog(frame);
	}
}

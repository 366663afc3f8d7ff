/*
 * Menu listener that builds a new OfferingPrintoutDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.OfferingPrintoutDialog;

/**
 * 奉獻證明書
 */
class OfferingPrintAction implements ActionListener {
	MainFrame frame;

	OfferingPrintAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new OfferingPrintoutDialog(frame);
	}
}

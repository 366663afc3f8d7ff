/*
 * Menu listener that, on each action event, builds a PasswordInfoDialog with the stored MainFrame
 * and then makes it visible itself.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.PasswordInfoDialog;

/**
 * 更改密碼
 */
class PasswordInfoAction implements ActionListener {
	MainFrame frame;

	PasswordInfoAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		// the dialog does not show itself
		new PasswordInfoDialog(frame).setVisible(true);
	}
}

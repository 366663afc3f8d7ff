package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import system.LoginDialog;

/**
 * 登出
 */
class SystemCloseAction implements ActionListener {
	MainFrame frame;

	SystemCloseAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		// the main frame goes and the login asks again; a new login builds a new main frame
		frame.dispose();
		SwingUtilities.invokeLater(() -> new LoginDialog(null));
	}
}

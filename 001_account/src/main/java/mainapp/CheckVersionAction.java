package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.CheckUpdateDialog;

/**
 * 檢查更新
 */
class CheckVersionAction implements ActionListener {
	MainFrame frame;

	CheckVersionAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		// asked by the user: shown whatever version the user marked as known
		new CheckUpdateDialog(frame, false).setShow();
	}
}

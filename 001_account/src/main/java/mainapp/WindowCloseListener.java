package mainapp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main window ends the program, as its 登出 button does.
 */
class WindowCloseListener extends WindowAdapter {
	MainFrame frame;

	WindowCloseListener(MainFrame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}

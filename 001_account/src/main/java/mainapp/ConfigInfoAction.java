/*
 * Menu listener that builds a new ConfigInfoDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.ConfigInfoDialog;

/**
 * 設定
 */
class ConfigInfoAction implements ActionListener {
	MainFrame frame;

	ConfigInfoAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new ConfigInfoDialog(frame);
	}
}

/*
 * Menu listener that builds a new RunSQLDialog for its MainFrame on every action event.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.RunSQLDialog;

/**
 * 執行SQL
 */
class RunSQLAction implements ActionListener {
	MainFrame frame;

	RunSQLAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new RunSQLDialog(frame);
	}
}

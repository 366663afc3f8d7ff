/*
 * Menu listener that builds a new MasterCodeListDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import system.MasterCodeListDialog;

/**
 * 自定選項
 */
class MasterCodeListAction implements ActionListener {
	MainFrame frame;

	MasterCodeListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new MasterCodeListDialog(frame);
	}
}

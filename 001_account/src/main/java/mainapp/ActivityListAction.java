/*
 * Menu listener that builds a new ActivityListDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import attendance.ActivityListDialog;

/**
 * 聚會
 */
class ActivityListAction implements ActionListener {
	MainFrame frame;

	ActivityListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new ActivityListDialog(frame);
	}
}

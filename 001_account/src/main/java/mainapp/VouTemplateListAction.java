/*
 * Menu listener that builds a new VouTemplateListDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import account.VouTemplateListDialog;

/**
 * 傳票範本
 */
class VouTemplateListAction implements ActionListener {
	MainFrame frame;

	VouTemplateListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new VouTemplateListDialog(frame);
	}
}

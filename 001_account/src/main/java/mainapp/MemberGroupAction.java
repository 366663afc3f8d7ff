package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import member.MemberGroupDialog;

/**
 * 會眾群組
 */
class MemberGroupAction implements ActionListener {
	MainFrame frame;

	MemberGroupAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		// opens without the ended groups; the dialog's check box shows them
		new MemberGroupDialog(frame, false);
	}
}

/*
 * Menu listener that builds a new VenueListDialog for its MainFrame on every action event it
 * receives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import venue.VenueListDialog;

/**
 * 場地
 */
class VenueListAction implements ActionListener {
	MainFrame frame;

	VenueListAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new VenueListDialog(frame);
	}
}

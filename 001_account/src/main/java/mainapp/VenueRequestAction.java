/*
 * Menu listener that builds a new VenueRequestListDialog with the stored MainFrame every time an
 * action event arrives.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import venue.VenueRequestListDialog;

/**
 * 場地申請
 */
class VenueRequestAction implements ActionListener {
	MainFrame frame;

	VenueRequestAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new VenueRequestListDialog(frame);
	}
}

/*
 * Menu listener that, on each action event, builds a new VenueRequestReportDialog with the
 * MainFrame it was constructed with.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import venue.VenueRequestReportDialog;

/**
 * 場地申請報表
 */
class VenueRequestReportAction implements ActionListener {
	MainFrame frame;

	VenueRequestReportAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		new VenueRequestReportDialog(frame);
	}
}

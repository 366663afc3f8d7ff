/*
 * Provides a non-modal dialog for picking a date range, a venue and two grouping options, then
 * generates the venue request report. The constructor builds the controls, wires the buttons and
 * only then shows the window. Export checks both dates, shows a waiting dialog, builds the report
 * on the spot and closes the waiting dialog afterwards.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;
import org.beldatec.venue.Venue;

public class VenueRequestReportDialog extends DataDialog
{
	DateTextField start_dateDT, end_dateDT;
	ComboBoxNV venueNV;
	private JCheckBox group_by_dateCB, group_by_monthCB;
	JButton exportB, cancelB;
	
	
	public VenueRequestReportDialog(final JFrame f)
	{
		super(f, "場地申請報表", false);

		setEditLayout();

		setEventHandler();
		
		setVisible(true);
	}

	void setEditLayout()
	{
		start_dateDT = new DateTextField();
		end_dateDT = new DateTextField();
		// The -1 passed here is the same value the report treats as all venues.
		venueNV = new ComboBoxNV(Venue.getVenueNames(), "name", "venue_seq", -1);
		group_by_dateCB = new JCheckBox("按日期分類", true);
		group_by_monthCB = new JCheckBox("按月份分類", true);
		exportB = new JButton("匯出");
		cancelB = new JButton("取消");

		// The two layout tables stack vertically: the input fields first, then a 20-pixel gap,
		// then the button row.
		TableLayout t = new TableLayout(this, 330, 225, 5, 10);

		t.addTable(new int[] { 80,  0 }, new int[] {30,30,30,30});
		t.addCell(new JLabel("使用日期"),	0,0,1,0);
		t.addCell(start_dateDT,	1,0,20,0);
		t.addCell(new JLabel("至"), 1,0,110,0);
		t.addCell(end_dateDT, 1,0,130,0);
		t.addCell(new JLabel("場地"),	0,1,1,0);
		t.addCell(venueNV,	1,1,20,0,115,-1);
		t.addCell(group_by_dateCB,	1,2,20,0);
		t.addCell(group_by_monthCB,	1,3,20,0);
		t.addYSpace(20);

		t.addTable(new int[] { 0, 15, 80, 10 }, new int[] {30});
		t.addCell(exportB, 0,0,1,0,80,-1);
		t.addCell(cancelB,  2,0,-1,0,80,-1);
	}
	
	public void setEventHandler()
	{
		exportB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onExport(evt); } });
		cancelB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
	}

	public void onExport(ActionEvent evt)
	{
		Validation validation = new Validation();
		// Both dates are checked with the same rule string, and nothing is exported unless both
		// pass.
		validation.add(start_dateDT.getInput(), "使用日期(開始)", "R,D");
		validation.add(end_dateDT.getInput(), "使用日期(結束)", "R,D");

		if(validation.isValid() == false) return;

		// 產生報表
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		// Runs synchronously inside the button handler, so the waiting dialog stays up until the
		// report has been generated.
		new VenueRequestReport(start_dateDT.getDate(), end_dateDT.getDate(), venueNV.getSelectedIntValue(), group_by_dateCB.isSelected(), group_by_monthCB.isSelected());
		wait_dialog.dispose();
	}

	public void onCancel(ActionEvent evt)
	{
		dispose();
	}
}

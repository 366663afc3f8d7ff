/*
 * Non-modal Swing dialog that collects either a voucher ID range or a date range and passes it to
 * VoucherReport. The constructor builds the components in setLayout, then attaches listeners in
 * setEventHandler. That order matters, because the listeners refer to fields that setLayout
 * creates. Two radio buttons switch which pair of fields is enabled. onPrint validates only the
 * active pair, then builds the report while a waiting dialog is shown.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class VoucherReportDialog extends DataDialog
{
	/**
	 * Start and end voucher IDs, editable only while id_rangeRB is selected.
	 */
	private JTextField start_idTF;
	private JTextField end_idTF;
	/**
	 * Start and end dates, both defaulting to today and editable only while date_rangeRB is
	 * selected.
	 */
	private DateTextField start_dateDTF;
	private DateTextField end_dateDTF;
	
	private JRadioButton id_rangeRB;
	private JRadioButton date_rangeRB;
	
	private JButton printB;
	private JButton cancelB;
	
	public VoucherReportDialog(JFrame frame)
	{
		super(frame, "傳票報表", false);
		
		setLayout();
		setEventHandler();
		
		setVisible(true);
	}
	
	public void setLayout()
	{
		TableLayout mainlayout = new TableLayout(this, 370, 150, 5, 10);
		
		mainlayout.addTable(new int[] {80, 0}, new int[] {30, 30});
		
		id_rangeRB = new JRadioButton("傳票編號");
		date_rangeRB = new JRadioButton("傳票日期");
		// The date range is the default, so the ID fields start disabled to match.
		date_rangeRB.setSelected(true);
		
		// The ButtonGroup makes the two choices mutually exclusive, so onPrint can decide by
		// checking just one button.
		ButtonGroup bg = new ButtonGroup();
		bg.add(id_rangeRB);
		bg.add(date_rangeRB);
		
		start_idTF = new JTextField();
		end_idTF = new JTextField();
		start_idTF.setEnabled(false);
		end_idTF.setEnabled(false);
		
		start_dateDTF = new DateTextField(TimeUtil.getCurrentDate());
		end_dateDTF = new DateTextField(TimeUtil.getCurrentDate());
		
		printB = new JButton("匯出");
		cancelB = new JButton("取消");
		
		int row = 0;
		mainlayout.addCell(date_rangeRB, 0, row, 20, 0);
		mainlayout.addCell(start_dateDTF, 1, row, 20, 0);
		// The label and end field share column 1 with the start field and are placed at different
		// offsets within that cell.
		mainlayout.addCell(new JLabel("至"), 1, row, 115, 0);
		mainlayout.addCell(end_dateDTF, 1, row, 140, 0);
		
		row++;
		mainlayout.addCell(id_rangeRB, 0, row, 20, 0);
		mainlayout.addCell(start_idTF, 1, row, 20, 0, 100, -1);
		mainlayout.addCell(new JLabel("至"), 1, row, 135, 0);
		mainlayout.addCell(end_idTF, 1, row, 160, 0, 100, -1);
		
		mainlayout.addYSpace(10);
		
		mainlayout.addTable(new int[] {165, 15, 0}, new int[] {30});

		row = 0;
		mainlayout.addCell(printB, 0, 0, 1, 0, 80, -1);
		mainlayout.addCell(cancelB, 2, 0, -1, 0, 80, -1);
		
	}
	
	public void setEventHandler()
	{
		id_rangeRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){	
				onSelectIDRange(evt);
			}
		});
		
		date_rangeRB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){	
				onSelectDateRange(evt);
			}
		});

		printB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){	
				onPrint(evt);
			}
		});
		
		cancelB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){	
				onCancel(evt);
			}
		});
	}
	
	private void onSelectIDRange(ActionEvent evt)
	{
		start_idTF.setEnabled(true);
		end_idTF.setEnabled(true);
		
		start_dateDTF.setEnabled(false);
		end_dateDTF.setEnabled(false);
	}
	
	private void onSelectDateRange(ActionEvent evt)
	{
		start_idTF.setEnabled(false);
		end_idTF.setEnabled(false);

		start_dateDTF.setEnabled(true);
		end_dateDTF.setEnabled(true);
	}
	
	private void onPrint(ActionEvent evt)
	{
		Validation valid = new Validation();
		
		// Only the fields for the chosen range are validated, so the disabled pair can be left
		// blank.
		if (id_rangeRB.isSelected())		
		{
			valid.add(start_idTF.getText(), "開始傳票編號", "R");
			valid.add(end_idTF.getText(), "結尾傳票編號", "R");
		}
		else
		{			
			valid.add(start_dateDTF.getText(), "開始傳票日期", "R,D");
			valid.add(end_dateDTF.getText(), "結尾傳票日期", "R,D");
		}
		
		if (!valid.isValid())
			return;
		
		DataDialog wait = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
		// The unused range is passed as empty strings or nulls. VoucherReport treats an empty
		// start ID as a date-range request and titles the report accordingly.
		new VoucherReport(
				id_rangeRB.isSelected() ? start_idTF.getText() : "", 
				id_rangeRB.isSelected() ? end_idTF.getText() : "",
				date_rangeRB.isSelected() ? start_dateDTF.getDate() : null,
				date_rangeRB.isSelected() ? end_dateDTF.getDate() : null
		);
		// The report is built synchronously, so the waiting dialog closes only after the printout
		// has been generated.
		wait.dispose();
	}
	
	public void onCancel(ActionEvent evt)
	{
		dispose();
	}
}

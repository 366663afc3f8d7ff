/*
 * Shows a searchable table of receipts and opens ReceiptInfoDialog to add, view or modify one, or
 * to step through receipts awaiting approval. The table is filled once at construction from
 * g_List, and each search swaps in a new result from Receipt.search built from the filter fields.
 * The approve button loads every waiting receipt into g_ApproveList and opens them one at a time.
 * onNextApprove moves that list's cursor and reruns the search once the list runs out or skipAll
 * is set.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.MasterCode;
import system.User;

import ui.ComboBoxCN;
import ui.DateTextField;
import ui.ListDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

public class ReceiptListDialog extends ListDialog {
	
	private JButton searchB;
	private JButton addB;
	private JButton modifyB;
	private JButton approveB;
	
	private JTextField offer_fromTF;
	private DateTextField start_dateDT;
	private DateTextField end_dateDT;
	private ComboBoxCN statusCN;
	private ComboBoxCN payment_methodCN;
	private JTextField remarkTF;	
	private ScrollList2 listSL;
	
	/**
	 * This initializer runs before the constructor body, so setLayout can hand listSL a list
	 * already searched with blank text criteria and null dates.
	 */
	private RecordList g_List = Receipt.search("", null, null, "", "", "", true);
	private RecordList g_ApproveList;
	
	public ReceiptListDialog(JFrame frame) {
		super(frame, "收據列表", false);
		setLayout();
		setEventHandler();
		showDialog();
	}
	
	public void setLayout() {
		offer_fromTF = new JTextField();
		start_dateDT = new DateTextField();
		end_dateDT = new DateTextField();
		statusCN = new ComboBoxCN(ComboBoxCN.buildItemsByMap(Receipt.STATUS_MAP), "");
		payment_methodCN = new ComboBoxCN(MasterCode.getCodes("PAYMENT_METHOD"));
		remarkTF = new JTextField();
		
		searchB = new JButton("搜尋");
		addB = new JButton("新增");
		modifyB = new JButton("修改/檢視");
		approveB = new JButton("批核");
		// Only add and approve depend on privileges; modify stays enabled so any user can open a
		// receipt from the list.
		addB.setEnabled(User.hasPrivilege("receiptModify"));
		approveB.setEnabled(User.hasPrivilege("receiptApprove"));
		setDefaultButton(searchB);
		
		// The six widths sum to 85+80+215+90+45+45 = 560, matching the list width. The width,
		// title and key arrays must all have six entries, and new boolean[6] gives six false
		// flags.
		listSL = new ScrollList2(560, 380, 
			g_List,
			new int[]{85,80,215,90,45,45},
			new String[]{"收據編號", "日期", "茲收到", "金額", "現況", "電郵"},
			new String[]{"id", "date", "offer_from", "total", "status", "email_status"},
			new boolean[6]);
		listSL.setDateTextFieldColumn("date");
		listSL.setBigDecimalTextFieldColumn("total");
		addResizeComp(listSL, true, true);
		
		TableLayout t = new TableLayout(this, 600, 570, 5, 10);
		// Four rows of 30 match the four form rows built below, each ending with a button in
		// column 3.
		t.addTable(new int[]{80, 250, 130, 0}, new int[]{30,30,30,30});
		int row = 0;
		t.addCell(new JLabel("茲收到"), 0, row, 1, 0);
		t.addCell(offer_fromTF, 1, row, 2*10, 0, 200, -1);
		t.addCell(searchB, 3, row, -1, 0, 115, -1);

		row++;
		t.addCell(new JLabel("收據日期"), 0, row, 1, 0);
		t.addCell(start_dateDT, 1, row, 2*10, 0);
		t.addCell(new JLabel("至"), 1, row, 115, 0);
		t.addCell(end_dateDT, 1, row, 140, 0);
		t.addCell(addB, 3, row, -1, 0, 115, -1);

		row++;
		t.addCell(new JLabel("現況"), 0, row, 1, 0);
		t.addCell(statusCN, 1, row, 2*10, 0);
		t.addCell(new JLabel("付款方式"), 1, row, 115, 0);
		t.addCell(payment_methodCN, 1, row, 175, 0);
		t.addCell(modifyB, 3, row, -1, 0, 115, -1);
		
		row++;
		t.addCell(new JLabel("備註/摘要"), 0, row, 1, 0);
		t.addCell(remarkTF, 1, row, 2*10, 0, 200, -1);
		t.addCell(approveB, 3, row, -1, 0, 115, -1);

		t.addYSpace(15);		
		t.addTable(new int[]{0}, new int[]{370});
		t.addCell(listSL, 0, 0, -1, -1);		
	}
	
	private void setEventHandler() {
		searchB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSearch(evt);
			}
		});		
		addB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAdd(evt);
			}
		});
		modifyB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onModify(evt);
			}
		});
		approveB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onApprove(evt);
			}
		});
		
		// Double-click and Enter on the table both go to onModify, passing null because onModify
		// never reads its event.
		listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) //double click 
					onModify(null);
			}
		});

		listSL.getViewport().getView().addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) { // enter key
					onModify(null);
				}
			}
		});		
	}
	
	public void onSearch(ActionEvent evt) {
		RecordList r = Receipt.search(offer_fromTF.getText(), 
			start_dateDT.getDate(), end_dateDT.getDate(), 
			statusCN.getSelectedCode(), payment_methodCN.getSelectedCode(), remarkTF.getText(), true);
		listSL.refreshTable(r);
	}	
	
	public void onAdd(ActionEvent evt) {
		new ReceiptInfoDialog(this, -1, false, false);
	}	
	
	private void onModify(ActionEvent evt) {
		// With no row selected this is -1 and nothing opens. receipt_seq is read from the table's
		// backing data, since it is not one of the displayed columns.
		int selrow = listSL.getSelectedRow();
		if (selrow != -1) {
			int receipt_seq = listSL.getTableData().getI("receipt_seq", selrow);
			// The flags here are (true, false). onAdd passes (false, false) with seq -1, and the
			// approval path passes (false, true).
			new ReceiptInfoDialog(this, receipt_seq, true, false);
		}					
	}
	
	public void onNextApprove(boolean skipAll) {
		// Example: with three waiting receipts the cursor starts at -1, and successive calls open
		// rows 0, 1 and 2. The next call finds 2 < 2 false and refreshes the table instead.
		if (! skipAll && g_ApproveList.getCurrentRow() < g_ApproveList.size()-1) {
			g_ApproveList.setCurrentRow(g_ApproveList.getCurrentRow()+1);
			new ReceiptInfoDialog(this, g_ApproveList.getI("receipt_seq"), false, true);
		} else {
			onSearch(null);
		}	
	}
	
	private void onApprove(ActionEvent evt) {
		// Unlike the list searches, this one filters on STATUS__WA and passes false as the last
		// argument.
		g_ApproveList = Receipt.search("", null, null, Receipt.STATUS__WA, "", "", false);
		if (g_ApproveList.isEmpty()) {
			WinUtil.showMessage(this, "沒有待批核的收據");
			return;
		}
		// The cursor starts before the first row because onNextApprove advances it before opening
		// a receipt.
		g_ApproveList.setCurrentRow(-1);
		onNextApprove(false);
	}	

}

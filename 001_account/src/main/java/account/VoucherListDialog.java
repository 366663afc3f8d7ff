/*
 * Swing dialog that lists vouchers, filters them, opens one for editing and sends ticked ones to
 * be printed. The four filter fields feed Voucher.search, and the result replaces the rows in
 * listSL. Modify, double-click and Enter read the chosen row's ac_doc_seq and open
 * VoucherInfoDialog with it. Print collects the ac_doc_seq of every row whose "selected" column
 * holds SystemCode.YN__Y and hands them to VoucherPrintout. The row data inside listSL is the
 * state shared by all handlers, and the select-all checkbox tracks it.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.SystemCode;
import system.User;

import ui.DataDialog;
import ui.DateTextField;
import ui.ListDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.ArrayUtil;
import util.RecordList;
import util.WinUtil;

public class VoucherListDialog extends ListDialog {


        private JButton searchB, addB, modifyB, printB;
        private JTextField idTF, ac_idTF, remarkTF;
        private DateTextField start_dateDT, end_dateDT;
        JCheckBox selectAllCB;
        private ScrollList2 listSL;
        
        /**
         * Runs before the constructor body, with empty text filters and null dates, so the table
         * opens already filled.
         */
        private RecordList gList = Voucher.search("", "", null, null, "");

        /**
         * setLayout must run before setEventHandler, because the listeners attach to components
         * that setLayout creates.
         */
        public VoucherListDialog(JFrame frame) {
                super(frame, "傳票列表", false);
                setLayout();
                setEventHandler();
                showDialog();
        }

        private void setLayout() {
                idTF = new JTextField();
                ac_idTF = new JTextField();
                remarkTF = new JTextField();
                start_dateDT = new DateTextField();
                end_dateDT = new DateTextField();
                searchB = new JButton("搜尋");
                addB = new JButton("新增");
                modifyB = new JButton("修改/檢視");
                printB = new JButton("列印傳票");
                selectAllCB = new JCheckBox("列表全選", false);
                
                // Pressing Enter in any filter field fires searchB, which runs onSearch.
                setDefaultButton(searchB);
                // Only add and print are gated by privilege; modifyB stays enabled because it also
                // serves for viewing.
                addB.setEnabled(User.hasPrivilege("voucherModify"));
                printB.setEnabled(User.hasPrivilege("voucherPrint"));
                
                // These four arrays are parallel, so index i of each describes column i; only the
                // fifth column ("selected") is editable.
                int[] widths = {170, 90, 170, 70, 55};
                String[] headers = {"傳票編號", "日期", "金額", "現況", "選取"};
                String[] columnKeys = {"id", "date", "amount", "status", "selected"};
                boolean[] editable = {false, false, false, false, true};
                listSL = new ScrollList2(560, 380, gList, widths, headers, columnKeys, editable);
                listSL.setDateTextFieldColumn("date");
                listSL.setBigDecimalTextFieldColumn("amount");
                // The check box writes YN__Y or YN__N into the row, which onPrint and onSelectAll
                // then read or overwrite.
                listSL.setCheckBoxYNColumn("selected", SystemCode.YN__Y, SystemCode.YN__N);
                // Initial sort is on the date column, passing false as the flag.
                listSL.setSortCol("date", false);
                addResizeComp(listSL, true, true);

                TableLayout layout = new TableLayout(this, 600, 570, 5, 10);
                layout.addTable(new int[]{80, 240, 130, 0}, new int[]{30, 30, 30, 30});
                int row = 0;

                layout.addCell(new JLabel("傳票編號"), 0, row, 1, 0);
                layout.addCell(idTF, 1, row, 20, 0, 200, -1);
                layout.addCell(selectAllCB, 2, row, -1, 0);
                layout.addCell(searchB, 3, row, -1, 0, 115, -1);
                row++;
                
                layout.addCell(new JLabel("帳戶編號"), 0, row, 1, 0);
                layout.addCell(ac_idTF, 1, row, 20, 0, 200, -1);
                layout.addCell(new JLabel("支票/參考#"), 1, row, 110, 0);
                layout.addCell(addB, 3, row, -1, 0, 115, -1);
                row++;
                
                layout.addCell(new JLabel("日期"), 0, row, 1, 0);
                layout.addCell(start_dateDT, 1, row, 20, 0);
                layout.addCell(new JLabel("至"), 1, row, 115, 0);
                layout.addCell(end_dateDT, 1, row, 140, 0);
                layout.addCell(modifyB, 3, row, -1, 0, 115, -1);
                row++;
                
                layout.addCell(new JLabel("支票/摘要"), 0, row, 1, 0);
                layout.addCell(remarkTF, 1, row, 20, 0, 200, -1);
                layout.addCell(printB, 3, row, -1, 0, 115, -1);
                layout.addYSpace(15);
                
                // A second single-column table holds the list in one 425-pixel row below the
                // filter grid.
                layout.addTable(new int[]{0}, new int[]{425});
                layout.addCell(listSL, 0, 0, -1, -1);
        }
        
        private void setEventHandler() {
                searchB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onSearch(evt);}});
                addB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onAdd(evt);}});
                modifyB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onModify(evt);}});
                printB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onPrint(evt);}});
                selectAllCB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onSelectAll(evt);}});

                // Listeners go on the viewport's view, the component that actually receives clicks
                // and keys, not on the scroll pane.
                listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent evt) {
                                if (evt.getClickCount() == 2) {
                                        onModify(null);
                                }
                        }
                });

                listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent evt) {
                                if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
                                        onModify(null);
                                }
                                // Space flips the tick on the current row, so rows can be marked
                                // without the mouse.
                                if(evt.getKeyCode() == KeyEvent.VK_SPACE) {
                                        onSelect(null);
                                }
                        }
                });
        }

        public void onSearch(ActionEvent evt) {
        	// Start and end dates may come back null when left blank, as in the initial search.
        	RecordList r = Voucher.search(idTF.getText(), ac_idTF.getText(), start_dateDT.getDate(), end_dateDT.getDate(), remarkTF.getText());
                listSL.refreshTable(r);
                // New rows come in with their own selected values, so the select-all box is
                // cleared instead of claiming all of them are ticked.
                selectAllCB.setSelected(false);
        }
        
        /**
         * Flips the row between YN__Y and YN__N; any value other than YN__Y becomes YN__Y, so "N"
         * turns into "Y" and "Y" into "N". Only that row is redrawn.
         */
        public void onSelect(ActionEvent evt) {
        	int selrow = listSL.getSelectedRow();
        	if (selrow == -1) return;
        	ArrayList v = listSL.getTableData();
        	String selected = ArrayUtil.getString("SELECTED", selrow, v);
		ArrayUtil.setString("SELECTED", selected.equals(SystemCode.YN__Y) ? SystemCode.YN__N : SystemCode.YN__Y, selrow, v);
		listSL.refreshTableRow(selrow);
        }

        public void onAdd(ActionEvent evt) {
                // Seq -1 and false open the info dialog for a new voucher, unlike onModify, which
                // passes a real seq and true.
                new VoucherInfoDialog(this, -1, false);
        }

        private void onModify(ActionEvent evt) {
        	int selrow = listSL.getSelectedRow();
        	// With no row selected nothing happens and no message is shown.
        	if (selrow != -1) {
		        int ac_doc_seq = listSL.getTableData().getI("ac_doc_seq", selrow);
		        new VoucherInfoDialog(this, ac_doc_seq, true);
        	}
        }
        
        /**
         * Example: with four rows whose selected values are N, Y, N, Y, the list becomes the
         * ac_doc_seq of rows 1 and 3, in table order. With no ticks a message is shown instead of
         * printing.
         */
        public void onPrint(ActionEvent evt) {
            ArrayList ac_doc_seqs = new ArrayList();
            for (int i = 0; i < listSL.getTableData().size(); i++) {
                if(listSL.getTableData().getS("selected", i).equals(SystemCode.YN__Y)) {
                    int ac_doc_seq = listSL.getTableData().getI("ac_doc_seq", i);
                    ac_doc_seqs.add(new Integer(ac_doc_seq));
                }
            }
            if(!ac_doc_seqs.isEmpty()) {
                // The waiting dialog stays up while VoucherPrintout queries the vouchers and
                // writes the PDF, and is disposed once genFile returns.
                DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
                
                VoucherPrintout p = new VoucherPrintout(ac_doc_seqs);
                p.genFile();

                wait_dialog.dispose();
            } else {
                WinUtil.showMessage(this, "請在選取格內選取傳票");
            }
        }
        
        /**
         * Copies the checkbox state into every row, then redraws the whole table.
         */
        public void onSelectAll(ActionEvent evt) {
            RecordList r = listSL.getTableData();
            
            for(int i = 0; i < r.size(); i++) {
                r.setS("selected", selectAllCB.isSelected() ? SystemCode.YN__Y : SystemCode.YN__N, i);
            }
            listSL.refreshTable(r);
        }
}

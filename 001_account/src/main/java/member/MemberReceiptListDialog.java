/*
 * Lists one member's receipts. All of them are shown at first, and a search narrows them by
 * receipt sub type and date range. The constructor stores the member seq and loads the receipts
 * before setLayout, because the layout reads both the list and the member's display name. The only
 * listener is the search button, which reloads from Receipt.getMemberReceipts and replaces the
 * table contents.
 */
package member;

import account.Receipt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

import system.MasterCode;

import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

public class MemberReceiptListDialog extends DataDialog{
    private JButton searchB;
    private ComboBoxCN sub_typeCN;
    private DateTextField start_dateDT, end_dateDT;
    private ScrollList listSL;
    
    /**
     * Set from the constructor argument before any load. Every query in this dialog is scoped to
     * it.
     */
    private int g_Member_seq = -1;
    private ArrayList g_List;

    public MemberReceiptListDialog(DataDialog dialog, int member_seq){
        super(dialog, "會眾奉獻記錄", false);
        g_Member_seq = member_seq;
        // The initial load uses an empty sub type and null dates, with no filter chosen yet.
        g_List = Receipt.getMemberReceipts(g_Member_seq, "", null, null);

        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout(){
        sub_typeCN = new ComboBoxCN(MasterCode.getCodes("RECEIPT_SUB_TYPE"));
        start_dateDT = new DateTextField();
        end_dateDT = new DateTextField();
        searchB = new JButton("搜尋");
        // new boolean[7] is all false, so every column is read-only.
        listSL = new ScrollList(640, 410, g_List, 
                new int[]{75, 80, 60, 110, 80, 170, 65},
                new String[]{"收據編號", "日期", "類別", "項目", "指定於", "摘要", "金額"}, 
                new String[]{"id", "date", "type", "sub_type", "target_date", "note", "amount"},
                new boolean[7]);
        // Both date columns and the amount column get typed formatting rather than plain text.
        listSL.setDateTextFieldColumn("date");
        listSL.setDateTextFieldColumn("target_date");
        listSL.setBigDecimalTextFieldColumn("amount");

        TableLayout layout = new TableLayout(this, 680, 570, 5, 10);
        layout.addTable(new int[]{80, 455, 0}, new int[]{30, 30, 30});
        int row = 0;
        layout.addCell(new JLabel("會眾"), 0, row, 1, 0);
        // Builds a Member from the seq only to show its display name as a label.
        layout.addCell(new JLabel(new Member(g_Member_seq).getDisplayName()), 1, row, 20, 0);
        layout.addCell(searchB, 2, row, -1, 0, 115, -1);
        
        row++;
        layout.addCell(new JLabel("項目"), 0, row, 1, 0);
        layout.addCell(sub_typeCN, 1, row, 20, 0);
        
        row++;
        layout.addCell(new JLabel("收據日期"), 0, row, 1, 0);
        layout.addCell(start_dateDT, 1, row, 20, 0);
        layout.addCell(new JLabel("至"), 1, row, 120, 0);
        layout.addCell(end_dateDT, 1, row, 150, 0);
        
        layout.addYSpace(15);
        layout.addTable(new int[]{0}, new int[]{400});
        layout.addCell(listSL, 0, 0, -1, -1);
    }

    public void setEventHandler(){
        searchB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onSearch(evt);
            }
        });
    }

    public void onSearch(ActionEvent evt){
        // Reads the current sub type code and both dates at the moment of the click, then swaps
        // the returned rows into the table.
        ArrayList data = Receipt.getMemberReceipts(g_Member_seq, sub_typeCN.getSelectedCode(), start_dateDT.getDate(), end_dateDT.getDate());
        listSL.refreshTable(data);
    }
}

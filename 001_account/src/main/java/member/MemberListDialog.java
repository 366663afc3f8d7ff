/*
 * Shows a filterable list of members and opens detail, attendance, receipt and group dialogs or
 * printouts for them. The constructor loads an initial search result, builds the form and table in
 * setLayout, attaches listeners in setEventHandler, then shows the dialog; that order matters
 * because the table is built from g_List and the listeners attach to components that setLayout
 * creates. Searching either asks Member.search again or filters the rows already shown. Handlers
 * share the table data held by listSL: single-row actions read MEMBER_SEQ from the highlighted
 * row, while printing uses every row whose SELECTED value is "Y".
 */
package member;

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

import system.MasterCode;
import system.User;
import system.UserPrivilege;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ListDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.RecordList;
import util.WinUtil;

public class MemberListDialog extends ListDialog{
    private JButton searchB, addB, modifyB, attendanceB, receiptB, groupB, print_cardB, print_labelB;
    private JTextField member_idTF, nameTF, member_remarkTF;
    private ComboBoxNV member_groupNV;
    private ComboBoxCN member_remarkCN;
    private JCheckBox selectAllCB, searchListCB, showInclInActiveCB;
    private ScrollList listSL;
        
    private ArrayList g_List;
    /**
     * Member groups the current user may read under the "memberRead" privilege. This list is used
     * both for the initial search and to fill the group combo box, so the user only sees those
     * groups.
     */
    private RecordList g_UserMgs= User.getMGsByPrivilege("memberRead",true);//member groups
    
    public MemberListDialog(JFrame frame){
        super(frame, "會眾列表", false);

        // The first load passes an empty id, name and remark and leaves out inactive members. It
        // takes the group seq from row 0 of the permitted groups. This must run before setLayout,
        // because the ScrollList is built from g_List.
        g_List = Member.search("", "", false, g_UserMgs.getI(UserPrivilege.MEMBER_GROUP_SEQ,0), "", "");
        setLayout();
        setEventHandler();
        showDialog();
    }

    public void setLayout(){
        member_idTF = new JTextField();
        nameTF = new JTextField();
        member_remarkTF = new JTextField();
        searchB = new JButton("搜尋");
        addB = new JButton("新增");
        modifyB = new JButton("修改/檢視");
        attendanceB = new JButton("出席記錄");
        receiptB = new JButton("收據記錄");
        groupB = new JButton("群組記錄");
        print_cardB = new JButton("列印會眾證");
        print_labelB = new JButton("列印會眾標籤");
        selectAllCB = new JCheckBox("列表全選", false);
        searchListCB = new JCheckBox("列表中搜尋", false);
        showInclInActiveCB = new JCheckBox("顯示已失效", false);

        // Pressing Enter in the form runs a search.
        setDefaultButton(searchB);
        RecordList groups = MemberGroup.getGroupNames(g_UserMgs, "name", "member_group_seq");
        member_groupNV = new ComboBoxNV(groups, "name", "member_group_seq", -1, false);
        member_remarkCN = new ComboBoxCN(MasterCode.getCodes("MEMBER_REMARK"));
        // Adding a member is enabled only when the user holds "memberModify" in the root group,
        // not in just any group.
        addB.setEnabled(User.hasPrivilegeInGroup("memberModify", MemberGroup.ROOT_GROUP_SEQ));
        receiptB.setEnabled(User.hasPrivilege("receiptRead"));

        TableLayout layout = new TableLayout(this, 730, 570, 5, 10);
        layout.addTable(new int[]{80, 380, 130, 0}, new int[]{30, 30, 30, 30});
        layout.addCell(new JLabel("姓名"), 0, 0, 1, 0);
        layout.addCell(nameTF, 1, 0, 20, 0, 200, -1);
        layout.addCell(searchListCB, 1, 0, 240, 0);
        layout.addCell(searchB, 2, 0, -1, 0, 115, -1);
        layout.addCell(addB, 3, 0, -1, 0, 115, -1);
        
        layout.addCell(new JLabel("會眾編號"), 0, 1, 1, 0);
        layout.addCell(member_idTF, 1, 1, 20, 0, 200, -1);
        layout.addCell(selectAllCB, 1, 1, 240, 0);
        layout.addCell(groupB, 2, 1, -1, 0, 115, -1);
        layout.addCell(modifyB, 3, 1, -1, 0, 115, -1);

        layout.addCell(new JLabel("會眾群組"), 0, 2, 1, 0);
        layout.addCell(member_groupNV, 1, 2, 20, 0, 200, -1);
        layout.addCell(showInclInActiveCB, 1, 2, 240, 0);
        layout.addCell(attendanceB, 2, 2, -1, 0, 115, -1);
        layout.addCell(print_cardB, 3, 2, -1, 0, 115, -1);

        layout.addCell(new JLabel("備註"), 0, 3, 1, 0);
        layout.addCell(member_remarkCN, 1, 3, 20, 0, 100, -1);
        layout.addCell(member_remarkTF, 1, 3, 120, 0, 100, -1);
        layout.addCell(receiptB, 2, 3, -1, 0, 115, -1);
        layout.addCell(print_labelB, 3, 3, -1, 0, 115, -1);
        
        int[] listWidths = {100, 220, 150, 180, 40};
        String[] headers = {"會眾編號", "姓名", "電話", "電郵", "選取"};
        String[] columnNames = {"member_id", Member.DISPLAY_NAME, "tel", "email", "selected"};
        // The array starts all false, so only the fifth column ("selected") can be edited.
        boolean[] editable = new boolean[5];
        editable [4] = true;
        listSL = new ScrollList(690, 375, g_List, listWidths, headers, columnNames, editable);
        // The "selected" column is shown as a checkbox that stores "Y" or "N" in the row data,
        // which is the value onSelect, onSelectAll and the print handlers read and write.
        listSL.setCheckBoxYNColumn("selected", "Y", "N");
        addResizeComp(listSL, true, true);
        
        layout.addYSpace(15);
        layout.addTable(new int[]{0}, new int[]{380});
        layout.addCell(listSL, 0, 0, -1, -1);
    }

    public void setEventHandler(){
        searchB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onSearch(evt);
            }
        });
        addB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onAdd(evt);
            }
        });
        modifyB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onModify(evt);
            }
        });
        // A double-click on the table opens the highlighted member. null is passed because
        // onModify never reads its event.
        listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2){
                    onModify(null);
                }
            }
        });
        // On the table, Enter opens the highlighted member and Space toggles its checkbox.
        listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER){
                    onModify(null);
                }
                if (evt.getKeyCode() == KeyEvent.VK_SPACE){
                    onSelect(null);
                }
            }
        });
        attendanceB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onViewAttendance(evt);
            }
        });
        receiptB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onViewReceipt(evt);
            }
        });
        groupB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onViewGroup(evt);
            }
        });
        print_cardB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onPrintCard(evt);
            }
        });
        print_labelB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onPrintLabel(evt);
            }
        });
        selectAllCB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onSelectAll(evt);
            }
        });
        searchListCB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                onSearchList(evt);
            }
        });
    }

    /**
     * In list-search mode only the name text is used, to filter the rows already shown. Otherwise
     * all criteria go to Member.search and the new rows replace the table. The select-all box is
     * then cleared so it doesn't suggest the fresh rows are marked.
     */
    public void onSearch(ActionEvent evt){
        if (searchListCB.isSelected()) {
            listSL.searchList(nameTF.getText());
        } else {
            ArrayList data = Member.search(member_idTF.getText(), nameTF.getText(), 
                    showInclInActiveCB.isSelected(), member_groupNV.getSelectedIntValue(), 
                    member_remarkCN.getSelectedCode(), member_remarkTF.getText());
            listSL.refreshTable(data);
            selectAllCB.setSelected(false);
        }
    }
    
    /**
     * Does nothing when no row is highlighted. Any stored value other than "Y" becomes "Y", and
     * "Y" becomes "N". Only that row is repainted, rather than the whole table.
     */
    public void onSelect(ActionEvent evt){
        int selrow = listSL.getSelectedRow();
        if (selrow == -1) {
            return;
        }
        ArrayList data = listSL.getTableData();
        String selected = ArrayUtil.getString("SELECTED", selrow, data);
        ArrayUtil.setString("SELECTED", selected.equals("Y") ? "N" : "Y", selrow, data);
        listSL.refreshTableRow(selrow);
    }

    public void onAdd(ActionEvent evt){
        new MemberInfoDialog(this);
    }

    /**
     * Does nothing when no row is highlighted. Otherwise it opens the member editor for that row's
     * MEMBER_SEQ.
     */
    public void onModify(ActionEvent evt){
        int selrow = listSL.getSelectedRow();
        if (selrow != -1) {
            int member_seq = ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData());
            new MemberInfoDialog(this, member_seq);
        }
    }

    public void onViewAttendance(ActionEvent evt){
        int selrow = listSL.getSelectedRow();
        if (selrow != -1) {
            int member_seq = ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData());
            new MemberAttendanceListDialog(this, member_seq);
        }
    }

    public void onViewReceipt(ActionEvent evt){
        int selrow = listSL.getSelectedRow();
        if (selrow != -1) {
            int member_seq = ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData());
            new MemberReceiptListDialog(this, member_seq);
        }
    }
    
    public void onViewGroup(ActionEvent evt){
        int selrow = listSL.getSelectedRow();
        if (selrow != -1) {
            int member_seq = ArrayUtil.getInt("MEMBER_SEQ", selrow, listSL.getTableData());
            new MemberGroupListDialog(this, member_seq);
        }
    }

    /**
     * Collects MEMBER_SEQ from every row marked "Y", whichever row is highlighted. For example,
     * with rows 0 and 2 marked, two seqs go to the printout. A waiting dialog stays up while
     * genFile runs and is disposed afterwards. With nothing marked, the user is prompted to tick
     * the select column.
     */
    public void onPrintCard(ActionEvent evt){
        ArrayList member_seqs = new ArrayList();
        for (int i = 0; i < listSL.getTableData().size(); i++) {
            if (ArrayUtil.getString("SELECTED", i, listSL.getTableData()).equals("Y")) {
                int member_seq = ArrayUtil.getInt("MEMBER_SEQ", i, listSL.getTableData());
                member_seqs.add(new Integer(member_seq));
            }
        }
        if (!member_seqs.isEmpty()) {
            DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
            MemberCardPrintout printout = new MemberCardPrintout(member_seqs);
            printout.genFile();
            wait_dialog.dispose();
        } else {
            WinUtil.showMessage(this, "請在選取格內選取會眾");
        }
    }

    /**
     * Gathers marked members the same way as onPrintCard, but hands them to the label dialog
     * instead of generating the file here.
     */
    public void onPrintLabel(ActionEvent evt){
        ArrayList member_seqs = new ArrayList();
        for (int i = 0; i < listSL.getTableData().size(); i++) {
            if (ArrayUtil.getString("SELECTED", i, listSL.getTableData()).equals("Y")) {
                int member_seq = ArrayUtil.getInt("MEMBER_SEQ", i, listSL.getTableData());
                member_seqs.add(new Integer(member_seq));
            }
        }
        if (!member_seqs.isEmpty()) {
            new MemberLabelPrintoutDialog(this, member_seqs);
        } else {
            WinUtil.showMessage(this, "請在選取格內選取會眾");
        }
    }
    
    /**
     * Sets every row to the checkbox's current state, then repaints the whole table.
     */
    public void onSelectAll(ActionEvent evt) {
        ArrayList data = listSL.getTableData();
        for (int i = 0; i < data.size(); i++) {
            ArrayUtil.setString("SELECTED", selectAllCB.isSelected() ? "Y" : "N", i, data);
        }
        listSL.refreshTable(data);
    }
    
    /**
     * List-search mode filters by name text only, so the group and id inputs are disabled while it
     * is on. The remark and inactive inputs stay enabled but have no effect in that mode.
     */
    public void onSearchList(ActionEvent evt) {
        member_groupNV.setEnabled(!searchListCB.isSelected());
        member_idTF.setEnabled(!searchListCB.isSelected());
    }
}

/*
 * Lists the activities found by the filter fields and opens dialogs on the selected one. A search
 * passes the filters, plus the member groups in which the user holds activityRead, to
 * Activity.search and refills the table. Each row action reads the selected activity_seq and opens
 * a dialog with this dialog as its owner: ActivityInfoDialog to edit (true) or copy (false),
 * AttendanceListDialog, or AttendanceImportDialog. Add, copy and import are enabled only for users
 * with activityModify, while searching, viewing and the attendance list stay open to everyone.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import system.MasterCodeComboBoxCN;
import system.User;

import ui.ComboBoxCN;
import ui.DateTextField;
import ui.ListDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;

/**
 * 聚會列表: searches the activities of the groups in which the user holds activityRead, and opens
 * one to edit, copy, take or import its attendance.
 */
public class ActivityListDialog extends ListDialog {
    private JTextField    nameTF;
    private ComboBoxCN    typeCN;
    private DateTextField start_dateDT, end_dateDT;
    private JButton       searchB, addB, modifyB, copyB, attendanceB, importB;
    private ScrollList    listSL;

    public ActivityListDialog(JFrame frame) {
        super(frame, "聚會列表", false);
        // The components must exist before setEventHandler attaches listeners to them, and
        // showDialog comes last so the window opens fully built.
        setLayout();
        setEventHandler();
        showDialog();
    }

    private void setLayout() {
        nameTF       = new JTextField();
        typeCN       = new MasterCodeComboBoxCN("ACTIVITY", "");
        start_dateDT = new DateTextField();
        end_dateDT   = new DateTextField();
        searchB      = new JButton("搜尋");
        addB         = new JButton("新增");
        modifyB      = new JButton("修改/檢視");
        copyB        = new JButton("複製");
        attendanceB  = new JButton("點到");
        importB      = new JButton("匯入點到");
        setDefaultButton(searchB);
        // Viewing and the attendance list need only activityRead (the dialogs lock their own saving).
        boolean modify = User.hasPrivilege("activityModify");
        addB.setEnabled(modify);
        copyB.setEnabled(modify);
        importB.setEnabled(modify);

        // The table opens already filled by a search with empty name and type and no dates, using
        // the same group restriction as later searches.
        listSL = new ScrollList(560, 380, search("", "", null, null),
                new int[]    {80, 55, 45, 45, 150, 70, 70, 45},
                new String[] {"日期", "星期", "開始", "結束", "聚會名稱", "類別", "地點", "現況"},
                new String[] {"date", "week", "start_time", "end_time", "name", "type", "venue", "status"},
                new boolean[8]);
        listSL.setDateTextFieldColumn("date");
        listSL.setWeekTextFieldColumn("week");
        listSL.setTimeTextFieldColumn("start_time", null);
        listSL.setTimeTextFieldColumn("end_time", null);
        listSL.setSortCol("date", false);
        addResizeComp(listSL, true, true);

        TableLayout t = new TableLayout(this, 600, 570, 5, 10);
        t.addTable(new int[] {80, 390, 0}, new int[] {30, 30, 30});
        t.addCell(new JLabel("聚會名稱"), 0, 0, 1, 0);
        t.addCell(nameTF, 1, 0, 20, 0, 200, -1);
        t.addCell(searchB, 2, 0, -1, 0, 90, -1);
        t.addCell(new JLabel("聚會類別"), 0, 1, 1, 0);
        t.addCell(typeCN, 1, 1, 20, 0);
        t.addCell(new JLabel("聚會日期"), 0, 2, 1, 0);
        t.addCell(start_dateDT, 1, 2, 20, 0);
        t.addCell(new JLabel("至"), 1, 2, 115, 0);
        t.addCell(end_dateDT, 1, 2, 140, 0);

        t.addYSpace(15);
        t.addTable(new int[] {0}, new int[] {380});
        t.addCell(listSL, 0, 0, -1, -1);

        t.addYSpace(15);
        t.addTable(new int[] {98, 98, 98, 98, 98, 0}, new int[] {30});
        // The buttons sit in columns 0 to 4 of the last row, and addRelocateComp moves them with
        // the bottom edge when the dialog is resized.
        JButton[] buttons = {addB, modifyB, copyB, attendanceB, importB};
        for (int i = 0; i < buttons.length; i++) {
            t.addCell(buttons[i], i, 0, 1, 0, 90, -1);
            addRelocateComp(buttons[i], false, true);
        }
    }

    private void setEventHandler() {
        searchB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onSearch(evt);}});
        addB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onAdd(evt);}});
        modifyB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onModify(evt);}});
        copyB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onCopy(evt);}});
        attendanceB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onAttendance(evt);}});
        importB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onImport(evt);}});

        // Double-click and Enter open the selected activity, as the modify button does.
        listSL.getViewport().getView().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A single click only selects a row; just a second click within the same click
                // count opens it.
                if (evt.getClickCount() == 2)
                    onModify(null);
            }
        });
        listSL.getViewport().getView().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    onModify(null);
            }
        });
    }

    private ArrayList search(String name, String type, Timestamp start_date, Timestamp end_date) {
        // Only the member_group_seq column of the readable groups is passed, so activities outside
        // those groups never reach the table.
        return Activity.search(name, type, start_date, end_date,
                               User.getMGsByPrivilege("activityRead", false).getCol("member_group_seq"));
    }

    /**
     * ActivityInfoDialog and VenueRequestInfoDialog call this with null after saving.
     */
    public void onSearch(ActionEvent evt) {
        // The combo box supplies the selected code, not its display text.
        listSL.refreshTable(search(nameTF.getText(), typeCN.getSelectedCode(),
                                   start_dateDT.getDate(), end_dateDT.getDate()));
    }

    private void onAdd(ActionEvent evt) {
        new ActivityInfoDialog(this);
    }

    // The activity_seq of the selected row, -1 when none is selected.
    private int getSelectedSeq() {
        int selrow = listSL.getSelectedRow();
        // The seq is read from the table data at the selected row index, so the data must hold an
        // activity_seq column even though it is not displayed.
        return selrow == -1 ? -1 : ArrayUtil.getInt("activity_seq", selrow, listSL.getTableData());
    }

    private void onModify(ActionEvent evt) {
        int activity_seq = getSelectedSeq();
        // With no row selected the button does nothing and shows no message; the same guard is
        // used by copy, attendance and import.
        if (activity_seq != -1)
            new ActivityInfoDialog(this, activity_seq, true);
    }

    // A copy is saved as new activities on the dates chosen in the dialog.
    private void onCopy(ActionEvent evt) {
        int activity_seq = getSelectedSeq();
        // false opens the dialog in copy mode, so saving creates new activities and leaves this
        // one unchanged.
        if (activity_seq != -1)
            new ActivityInfoDialog(this, activity_seq, false);
    }

    private void onAttendance(ActionEvent evt) {
        int activity_seq = getSelectedSeq();
        if (activity_seq != -1)
            new AttendanceListDialog(this, activity_seq);
    }

    private void onImport(ActionEvent evt) {
        int activity_seq = getSelectedSeq();
        // Import is reachable only when activityModify enabled the button; double-click and Enter
        // never lead here.
        if (activity_seq != -1)
            new AttendanceImportDialog(this, activity_seq);
    }
}

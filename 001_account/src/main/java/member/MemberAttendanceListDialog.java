/*
 * Shows one member's attendance records in a non-modal dialog and lets the user narrow them by
 * activity type and date range. The constructor loads an unfiltered list, builds the layout, wires
 * the search button and then shows the dialog. setLayout must run before setEventHandler, because
 * the listener is attached to the button that setLayout creates. Each search queries Attendance
 * again with the current filter values and replaces the table rows.
 */
package member;

import attendance.Attendance;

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

public class MemberAttendanceListDialog extends DataDialog {
    private JButton searchB;

    private ArrayList g_List;

    private ScrollList listSL;
    private ComboBoxCN typeCN;
    private DateTextField start_dateDT;
    private DateTextField end_dateDT;

    private int g_Member_seq = -1;

    public MemberAttendanceListDialog(DataDialog dialog, int member_seq) {
	super(dialog, "會眾出席記錄", false);
	g_Member_seq = member_seq;
        // The first load passes an empty type code and no dates, so the table is filled before any
        // search is made.
        g_List = Attendance.getMemberAttendance(g_Member_seq, "", null,null);
        setLayout();
	setEventHandler();
	setVisible(true);
    }

    public void setLayout() {
        typeCN = new ComboBoxCN(MasterCode.getCodes("ACTIVITY"));
        start_dateDT=new DateTextField();
        end_dateDT=new DateTextField();

	searchB = new JButton("搜尋");
        // The width, header and key arrays are parallel and describe six columns; the boolean
        // array also has six entries, all false.
        listSL=new ScrollList(560,410,g_List,
                new int[]{90,165,90,60,55,55},
                new String[]{"類別","名稱","日期","週數","開始時間","點到時間"},
                new String[]{"TYPE", "NAME", "DATE","WEEK","START_TIME","IN_TIME"},new boolean[6]
        );
        listSL.setDateTextFieldColumn("DATE");
        listSL.setWeekTextFieldColumn("WEEK");

        // layout
        TableLayout t=new TableLayout(this,600,570,5,10);
        t.addTable(new int[]{80,375,t.REMAINING_LENGTH},new int[]{30,30,30});
        // The member is loaded from the stored sequence only to show its display name in the
        // header row.
        Member member=new Member(g_Member_seq);
        int y=0;
        t.addCell(new JLabel("會眾"),0,y,t.FILL,t.CENTER);
        t.addCell(new JLabel(member.getDisplayName()), 1, y, 20, t.LEFT);
        t.addCell(searchB, 2, y, t.PREFERRED, t.CENTER,115,t.PREFERRED);
        y++;
        t.addCell(new JLabel("聚會類別"),0,y,t.RIGHT,t.CENTER);
        t.addCell(typeCN,1,y,20,t.LEFT);
        y++;
        t.addCell(new JLabel("聚會日期"),0,y,t.RIGHT,t.CENTER);
        t.addCell(start_dateDT,1,y,20,t.LEFT);
        t.addCell(new JLabel("至"),1,y,120,t.LEFT);
        t.addCell(end_dateDT,1,y,150,t.LEFT);

        t.addYSpace(15);
        t.addTable(new int[]{t.REMAINING_LENGTH},new int[]{400});
        t.addCell(listSL,0,0,t.CLOSEST,t.CLOSEST);
    }

    public void setEventHandler() {
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
    }

    public void onSearch(ActionEvent evt) {
        // The filters are read at click time and are not stored, so each search stands on its own;
        // unset date fields are passed as whatever getDate returns.
        ArrayList v=Attendance.getMemberAttendance(g_Member_seq,typeCN.getSelectedCode(),
                start_dateDT.getDate(),end_dateDT.getDate());

        // Only the table contents are replaced; g_List keeps the first unfiltered load.
        listSL.refreshTable(v);
    }


}

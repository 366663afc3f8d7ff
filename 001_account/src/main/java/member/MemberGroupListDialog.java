/*
 * Lists every group membership of one member in a table that resizes with the dialog, with start
 * date, end date and remark for each. Memberships marked as expired are drawn in light grey. There
 * are no filters, so the list is loaded once in the constructor and setEventHandler adds nothing.
 */
package member;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;

import ui.ComboBoxCN;
import ui.DateTextField;
import ui.ListDialog;
import ui.ScrollList;
import ui.TableLayout;

public class MemberGroupListDialog extends ListDialog {

    private ArrayList g_List;

    private ScrollList listSL;
    private ComboBoxCN typeCN;
    private DateTextField start_dateDT;
    private DateTextField end_dateDT;

    private int g_Member_seq = -1;

    public MemberGroupListDialog(ListDialog dialog, int member_seq) {
	super(dialog, "會眾群組記錄", false);
	g_Member_seq = member_seq;
        // Loaded before setLayout because the table is built from this list.
        g_List = MemberGroupMember.getMemberAllGroup(g_Member_seq);
        setLayout();
	setEventHandler();
	showDialog();
    }

    public void setLayout() {
        listSL=new ScrollList(560,470,g_List,
                new int[]{150,80,80,210},
                new String[]{"會眾群組","開始日期","終止日期","備註"},
                new String[]{"name", MemberGroupMember.START_DATE, MemberGroupMember.END_DATE,MemberGroupMember.REMARK},
                new boolean[4]
        );
        listSL.setDateTextFieldColumn(MemberGroupMember.START_DATE);
        listSL.setDateTextFieldColumn(MemberGroupMember.END_DATE);
        // Rows whose "expired" field equals "Y" are painted light grey.
        listSL.setMatchedRowProperties(new String[]{"expired"},new String[]{"Y"}, Color.lightGray,false);
        // The table is registered to grow in both directions when the dialog is resized.
        addResizeComp(listSL, true, true);

        // layout
        TableLayout t=new TableLayout(this,600,570,5,10);
        t.addTable(new int[]{80,370,t.REMAINING_LENGTH},new int[]{30});
        Member member=new Member(g_Member_seq);
        int y=0;
        t.addCell(new JLabel("會眾"),0,y,t.FILL,t.CENTER);
        t.addCell(new JLabel(member.getDisplayName()), 1, y, 20, t.LEFT);

        t.addYSpace(15);
        t.addTable(new int[]{t.REMAINING_LENGTH},new int[]{400});
        t.addCell(listSL,0,0,t.CLOSEST,t.CLOSEST);
    }

    public void setEventHandler() {

    }


}

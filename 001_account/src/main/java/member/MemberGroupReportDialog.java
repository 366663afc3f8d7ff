/*
 * Lets the user pick a member group they may read and choose whether to include ended memberships,
 * then exports the report for that choice. Export builds the report on the calling thread between
 * showing and disposing a wait dialog. Cancel closes the dialog.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import system.User;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

public class MemberGroupReportDialog extends DataDialog{
    private JButton printB;
    private JButton cancelB;
    private ComboBoxNV member_groupNV;
    private JCheckBox show_expired_memberCB;

    public MemberGroupReportDialog(JFrame frame) {
        super(frame,"會眾群組報表",false);
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout() {
        // layout
        TableLayout t=new TableLayout(this,350,150,5,10);
        t.addTable(new int[]{80,t.REMAINING_LENGTH},new int[]{30,30});
        // The combo box lists only the groups that the user may read, by name, with the group
        // sequence as each item's value.
        RecordList mgs=MemberGroup.getGroupNames(User.getMGsByPrivilege("memberGroupRead", true),"name", "member_group_seq");
        member_groupNV= new ComboBoxNV(mgs,"name", "member_group_seq",-1,true);
        printB=new JButton("匯出報表");
        cancelB=new JButton("取消");
        show_expired_memberCB=new JCheckBox("顯示在群組中失效會眾");
        // Pressing Enter triggers the export.
        setDefaultButton(printB);


        int y=0;
        t.addCell(new JLabel("會眾群組"),0,y,t.FILL,t.CENTER);
        t.addCell(member_groupNV,1,y,20,t.LEFT,200,t.PREFERRED);
        y++;
        t.addCell(show_expired_memberCB, 1, y, 20, t.LEFT);
        t.addYSpace(10);
        t.addTable(new int[]{t.REMAINING_LENGTH,15,80,10},new int[]{30});
        t.addCell(printB,0,0,t.FILL,t.CENTER,80,t.PREFERRED);
        t.addCell(cancelB,2,0,t.CLOSEST,t.CENTER,80,t.PREFERRED);

    }

    public void setEventHandler() {
        printB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPrint(evt);
            }
        });
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
    }

    public void onPrint(ActionEvent evt) {
        // The wait dialog is opened before the report is built so it is on screen while the work
        // runs.
        DataDialog waitDialog=WinUtil.getWaitingDialog(this,"報表處理中, 請等候...");
        // The report runs on the event thread, so the wait dialog stays up until it finishes. A
        // selected value of -1 makes the report cover every group the user may read, ended ones
        // too. The dialog stays open afterwards for another export.
        new MemberGroupReport(member_groupNV.getSelectedIntValue(),show_expired_memberCB.isSelected());
        waitDialog.dispose();
    }

    public void onCancel(ActionEvent evt) {
        // Cancel only closes this dialog; a report already exported is not affected.
        dispose();
    }
}

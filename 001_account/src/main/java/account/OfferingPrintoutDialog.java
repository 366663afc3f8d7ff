/*
 * Dialog that lets the user pick a member and a receipt date range, then either runs
 * OfferingPrintout for that choice or gathers the member numbers of the matching receipts and
 * opens MemberLabelPrintoutDialog with them. The constructor builds the widgets, wires the three
 * buttons and shows the dialog, in that order. Both actions first pass the same date validation
 * and read the same three inputs.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import member.MemberGroup;
import member.MemberGroupMember;
import member.MemberLabelPrintoutDialog;

import ui.AutoComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.RecordList;
import util.Validation;
import util.WinUtil;

public class OfferingPrintoutDialog extends DataDialog {
    private AutoComboBoxNV memberNV;
    private DateTextField start_dateDTF;
    private DateTextField end_dateDTF;
    private JButton printB;
    private JButton printLabelB;
    private JButton cancelB;

    public OfferingPrintoutDialog(JFrame frame){
        super(frame, "奉獻證明書", false);

        // setLayout must run before setEventHandler, because the buttons that get listeners are
        // created there; swapping the calls would add listeners to null fields.
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout(){
        TableLayout t = new TableLayout(this, 500, 150, 5, 10);
        t.addTable(new int[]{80, 0}, new int[]{30, 30});

        memberNV = new AutoComboBoxNV(MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ, -1),
                "display_name", "member_seq", -1);
        start_dateDTF = new DateTextField();
        end_dateDTF = new DateTextField();

        int row = 0;
        t.addCell(new JLabel("會眾"), 0, row, 1, 0);
        t.addCell(memberNV, 1, row, 20, 0, 360, -1);
        row++;
        t.addCell(new JLabel("收據日期"), 0, row, 1, 0);
        t.addCell(start_dateDTF, 1, row, 20, 0);
        // Start date, this separator label and end date all sit in column 1 of the same row, told
        // apart only by the third argument of addCell.
        t.addCell(new JLabel("至"), 1, row, 110, 0);
        t.addCell(end_dateDTF, 1, row, 130, 0);

        printB = new JButton("匯出");
        printLabelB = new JButton("列印會眾標籤");
        cancelB = new JButton("取消");
        setDefaultButton(printB);

        t.addYSpace(10);
        t.addTable(new int[]{60, 130, 130, 130}, new int[]{30});
        row = 0;
        t.addCell(printB, 1, row, -1, 0, 120, -1);
        t.addCell(printLabelB, 2, row, -1, 0, 120, -1);
        t.addCell(cancelB, 3, row, -1, 0, 120, -1);
    }

    public void setEventHandler(){
        printB.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                onPrint(evt);
            }
        });

        printLabelB.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                onPrintLabel(evt);
            }
        });

        cancelB.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                onCancel(evt);
            }
        });
    }

    /**
     * Both date fields must pass Validation's "D" rule before any action runs; the member choice
     * is not checked, so getSelectedIntValue is passed on as is.
     */
    private boolean IsInputValid(){
        Validation validation = new Validation();
        validation.add(start_dateDTF.getText(), "開始收據日期", "D");
        validation.add(end_dateDTF.getText(), "結尾收據日期", "D");

        return validation.isValid();
    }

    public void onPrint(ActionEvent evt){
        if (!IsInputValid())
            return;

        // OfferingPrintout is constructed synchronously between showing and disposing the waiting
        // dialog, so the dialog stays up exactly while that constructor runs.
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
        new OfferingPrintout(memberNV.getSelectedIntValue(), start_dateDTF.getDate(), end_dateDTF.getDate());
        wait_dialog.dispose();
    }

    private void onPrintLabel(ActionEvent evt){
        if (!IsInputValid())
            return;

        RecordList receipts = OfferingPrintout.getReceipts(memberNV.getSelectedIntValue(), start_dateDTF.getDate(), end_dateDTF.getDate());

        // One Integer is added per receipt row, so a member with several rows in the result
        // appears several times in the list handed to the label dialog.
        ArrayList member_seqs = new ArrayList();
        for (int i=0; i<receipts.size(); i++)
            member_seqs.add(new Integer(receipts.getI("member_seq", i)));

        // show printout dialog
        new MemberLabelPrintoutDialog(this, member_seqs);
    }

    public void onCancel(ActionEvent evt){
        dispose();
    }
}

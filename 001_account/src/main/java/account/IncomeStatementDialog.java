/*
 * Non-modal dialog that shows the chosen account-month range and three options, all initially
 * checked, for the income statement. The export button builds an IncomeStatement with those
 * choices behind a waiting dialog, and cancel closes it. The constructor stores the month
 * sequences before setLayout, which reads them to display the dates.
 */
package account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import ui.DataDialog;
import ui.TableLayout;

import util.TimeUtil;
import util.WinUtil;

public class IncomeStatementDialog extends DataDialog
{
    private JCheckBox show_idCB;
    private JCheckBox show_group_totalCB;
    private JCheckBox show_zero_acCB;
    private JButton printB;
    private JButton cancelB;
    
    /**
     * Both stay -1 until the constructor stores the caller's values.
     */
    private int g_Start_acm_seq = -1;
    private int g_End_acm_seq = -1;
    
    public IncomeStatementDialog(DataDialog frame, int start_acm_seq, int end_acm_seq)
    {
        super(frame, "損益表", false);
        
        g_Start_acm_seq = start_acm_seq;
        g_End_acm_seq = end_acm_seq;
        
        // setLayout must run first, because setEventHandler attaches listeners to the buttons it
        // creates.
        setLayout();
        setEventHandler();
        
        setVisible(true);
    }
    
    public void setLayout()
    {
        AccountMonth start_month = new AccountMonth(g_Start_acm_seq);
        AccountMonth end_month = new AccountMonth(g_End_acm_seq);
        
        JLabel label = null;
        
        TableLayout t = new TableLayout(this, 295, 215, 5, 10);
        
        // The first table holds the period label and the three checkboxes in four rows; the second
        // holds the button row.
        t.addTable(new int[] {60, 0}, new int[] {30, 30, 30, 30});
        label = new JLabel("時期");
        t.addCell(label, 0, 0, 1, 0);
        label = new JLabel(TimeUtil.getStringByDate(start_month.getStart_date())+" 至 "+TimeUtil.getStringByDate(end_month.getEnd_date()));
        t.addCell(label, 1, 0, 20, 0);
        
        show_idCB = new JCheckBox("顯示帳戶編號", true);
        show_group_totalCB = new JCheckBox("顯示分層帳戶結餘", true);
        show_zero_acCB = new JCheckBox("顯示期間沒有項目的帳戶", true);
        t.addCell(show_idCB, 1, 1, 20, 0);
        t.addCell(show_group_totalCB, 1, 2, 20, 0);
        t.addCell(show_zero_acCB, 1, 3, 20, 0);
        
        t.addYSpace(10);
        
        t.addTable(new int[] {130, 15, 0}, new int[] {30});
        printB = new JButton("匯出報表");
        cancelB = new JButton("取消");
        t.addCell(printB, 0, 0, 1, 0, 80, -1);
        t.addCell(cancelB, 2, 0, -1, 0, 80, -1);
    }
    
    public void setEventHandler()
    {
        printB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onPrint(evt);
            }
        });
        
        cancelB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onCancel(evt);
            }
        });
    }
    
    public void onPrint(ActionEvent evt)
    {
        // The report is built synchronously inside this call, so the waiting dialog is disposed
        // only after the IncomeStatement constructor has returned.
        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
        
        new IncomeStatement(g_Start_acm_seq, g_End_acm_seq, show_idCB.isSelected(), show_group_totalCB.isSelected(), show_zero_acCB.isSelected());
        
        wait_dialog.dispose();
    }
    
    public void onCancel(ActionEvent evt)
    {
        // Closes only this dialog.
        dispose();
    }
}

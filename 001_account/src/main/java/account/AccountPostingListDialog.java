/*
 * Lists posted accounting months and opens the dialogs that post months and years or build the
 * trial balance, income statement and balance sheet. Rows come from AccountMonth.search(), first
 * when the field is initialised and again through onSearch, which the month posting dialog calls
 * after it saves. One privilege enables the three posting buttons and another enables the three
 * report buttons. The year and report actions take their range from the first and last entries of
 * the table selection, so selecting several rows gives one span rather than separate runs.
 */
package account;

import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;

import org.beldatec.common.Config;
import system.User;

import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.WinUtil;

public class AccountPostingListDialog extends ui.ListDialog
{
    private JButton         new_month_postingB, month_postingB, year_postingB, trial_balanceB, profit_and_lossB, balance_sheetB;

    private ScrollList      listSL;

    /**
     * Loaded during field initialisation, which runs before the constructor body, so setLayout can
     * already hand the rows to the table.
     */
    private ArrayList g_List = AccountMonth.search();
    
    
    /** Creates a new instance of AccountPostingListDialog */
    public AccountPostingListDialog(javax.swing.JFrame frame)
    {
        super(frame, "會計過帳列表", false);

        setLayout();
        setEventHandler();

        showDialog();
    }

    public void setLayout()
    {
        new_month_postingB   = new JButton("新增月結過帳");
        month_postingB  = new JButton("月結過帳");
        year_postingB   = new JButton("年結過帳");
        trial_balanceB  = new JButton("試算表");
        profit_and_lossB    = new JButton("損益表");
        balance_sheetB  = new JButton("資產負債表");

        // accountPeriodModify controls the three posting buttons and accountPeriodRead the three
        // report buttons; a user with neither privilege sees all six disabled.
        boolean canModify = User.hasPrivilege("accountPeriodModify");
        boolean canRead = User.hasPrivilege("accountPeriodRead");

        new_month_postingB.setEnabled(canModify);
        month_postingB.setEnabled(canModify);
        year_postingB.setEnabled(canModify);
        trial_balanceB.setEnabled(canRead);
        profit_and_lossB.setEnabled(canRead);
        balance_sheetB.setEnabled(canRead);


        listSL          = new ScrollList(560, 410, g_List, new int[]{100,100,100,210,50}, 
                         new String[]{"開始日期","結束日期","過帳日期","會計年度","已鎖"},
                         new String[]{"START_DATE","END_DATE","POSTING_DATE","YEAR_NAME","LOCK"},
                         new boolean[]{false,false,false,false,false});
        listSL.setDateTextFieldColumn("START_DATE");
        listSL.setDateTextFieldColumn("END_DATE");
        listSL.setDateTextFieldColumn("POSTING_DATE");
        // The table starts out sorted by START_DATE.
        listSL.setSortCol("START_DATE", true);
        addResizeComp(listSL,true,true);
        
        TableLayout t2 = new TableLayout(this, 600, 570, 5, 10);
        // Column 0 is an empty 320-pixel spacer; the reports sit in column 1 and the posting
        // actions in column 2, one pair per row.
        t2.addTable(new int[]{320, 130, 0}, new int[]{30,30,30});

        t2.addCell(trial_balanceB,             1,0, -1, 0, 115, -1);
        t2.addCell(new_month_postingB,   2,0, -1, 0, 115, -1);   

        t2.addCell(profit_and_lossB,     1,1, -1, 0, 115, -1);
        t2.addCell(month_postingB,       2,1, -1, 0, 115, -1);   

        t2.addCell(balance_sheetB,       1,2, -1, 0, 115, -1);   
        t2.addCell(year_postingB,        2,2, -1, 0, 115, -1);   

        t2.addYSpace(15);
        t2.addTable(new int[]{0}, new int[]{380});
        t2.addCell(listSL,            0,0, -1, -1);
    }

    public void setEventHandler()
    {
        new_month_postingB.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onNewMonthPosting(evt);
        }       });
        month_postingB.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onMonthPosting(evt);
        }       });
        year_postingB.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onYearPosting(evt);
        }       });
        trial_balanceB.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onCreateTrialBalance(evt);
        }       });
        profit_and_lossB.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onCreateIncomeAndExpense(evt);
        }       });
        balance_sheetB.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onCreateBalanceSheet(evt);
        }       });
    }

    public void onSearch(ActionEvent evt)
    {
        // Fetches a fresh list instead of reusing g_List, which keeps only the rows loaded when
        // the dialog was built.
        listSL.refreshTable(AccountMonth.search());
    }

    public void onNewMonthPosting(ActionEvent evt)
    {
        // A new posting needs the first accounting period start to be configured; otherwise the
        // message tells the user where to set it.
        if (Config.getT(Config.startAcPeriod) != null)
        new AccountMonthPostingDialog(this, -1);
        else WinUtil.showMessage(this, "在開始過帳前，必須先在設定 > 會計 > 開始年度日期內設定首個會計年度日期");
    }

    public void onMonthPosting(ActionEvent evt)
    {
        int selrow = listSL.getSelectedRow();
        // -1 means no row is selected, and then nothing happens.
        if (selrow != -1) {
            int ac_month_seq = ArrayUtil.getInt("AC_MONTH_SEQ", selrow, listSL.getTableData());

            new AccountMonthPostingDialog(this, ac_month_seq);
        }
    }

    public void onYearPosting(ActionEvent evt)
    {
        int selrows[] = listSL.getSelectedRows();
        // With three rows selected, the dialog gets the START_DATE of the first and the third
        // entries; the middle row is not read on its own.
        if (selrows.length != 0) {
            Timestamp start_date1 = ArrayUtil.getTimestamp("START_DATE", selrows[0], listSL.getTableData());
            Timestamp start_date2 = ArrayUtil.getTimestamp("START_DATE", selrows[selrows.length-1], listSL.getTableData());

            new AccountYearPostingDialog(this, start_date1, start_date2);
        }   
    }

    public void onCreateTrialBalance(ActionEvent evt)
    {
        int selrows[] = listSL.getSelectedRows();
        if (selrows.length > 0) {
            // Same span rule, but using month sequences; a single selected row passes the same
            // sequence as both start and end.
            int start_acm_seq = ArrayUtil.getInt("ac_month_seq", selrows[0], listSL.getTableData());
            int end_acm_seq = ArrayUtil.getInt("ac_month_seq", selrows[selrows.length-1], listSL.getTableData());

            new TrialBalanceDialog(this, start_acm_seq, end_acm_seq);
        }
    }

    public void onCreateIncomeAndExpense(ActionEvent evt)
    {
        int selrows[] = listSL.getSelectedRows();
        if (selrows.length > 0) {
            int start_acm_seq = ArrayUtil.getInt("ac_month_seq", selrows[0], listSL.getTableData());
            int end_acm_seq = ArrayUtil.getInt("ac_month_seq", selrows[selrows.length-1], listSL.getTableData());

            new IncomeStatementDialog(this, start_acm_seq, end_acm_seq);
        }
    }

    public void onCreateBalanceSheet(ActionEvent evt)
    {
        int selrows[] = listSL.getSelectedRows();
        if (selrows.length > 0) {
            int start_acm_seq = ArrayUtil.getInt("ac_month_seq", selrows[0], listSL.getTableData());
            int end_acm_seq = ArrayUtil.getInt("ac_month_seq", selrows[selrows.length-1], listSL.getTableData());

            new BalanceSheetDialog(this, start_acm_seq, end_acm_seq);
        }
    }
}

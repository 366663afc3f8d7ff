/*
 * Shows a non-modal dialog that posts one accounting month. It handles either an existing month
 * chosen by its sequence or a new month that follows the last posted one. The constructor loads
 * the month, fills in a one-month period when the sequence is -1, builds the layout and wires the
 * buttons, and only then shows the dialog. Saving updates or inserts the month, then rebuilds the
 * bounds of any accounting year the month belongs to, and finally asks the list dialog that opened
 * it to reload its rows.
 */
package account;

import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

import ui.DataDialog;
import ui.TableLayout;

import util.ArrayUtil;
import util.TimeUtil;
import util.WinUtil;

public class AccountMonthPostingDialog extends ui.DataDialog
{
    // global variable
    private AccountMonth g_AccountMonth = null;
    /**
     * True when an existing month is re-posted; onSave uses it to choose between update and
     * insert.
     */
    private boolean g_isUpdate = false;

    // ui variable
    JButton         saveB, cancelB;


    /** Creates a new instance of AccountMonthPostingDialog */    
    public AccountMonthPostingDialog(ui.DataDialog f, int ac_month_seq)
    {
        super(f, "月結過帳", false);
        
        g_AccountMonth = new AccountMonth(ac_month_seq);

        // A sequence of -1 means a new period: its end is one month after the start, less one day,
        // so a period starting on day 1 ends on the last day of that same month.
        if (ac_month_seq != -1) {
            g_isUpdate = true;
        } else {
            Timestamp start_date = AccountMonth.getNextMonthStartDate();
            g_AccountMonth.setStart_date(start_date);
            g_AccountMonth.setEnd_date(TimeUtil.adjustDate(TimeUtil.adjustMonth(start_date, 1), -1));
        }
        
        setEditLayout();
        setEventHandler();
        setVisible(true);
    }

    void setEditLayout()
    {
        saveB           = new JButton("過帳");
        cancelB         = new JButton("取消");
        
        String msg = "";
        // The lock flag comes from the month's accounting year; when it is "Y", posting is
        // disabled and the reason is shown under the period.
        boolean locked = new AccountYear(g_AccountMonth.getAc_year_seq()).getLock().equals("Y");
        if (locked) {
            saveB.setEnabled(false);
            msg = "此月份已鎖定，不可過帳";
        }

        TableLayout t = new TableLayout(this, 350, 150, 5, 10);
        t.addTable(new int[]{80, 0}, new int[]{30,30});

        t.addCell(new JLabel("過帳時期"),       0, 0, 1, 0);
        t.addCell(new JLabel(TimeUtil.getStringByDate(g_AccountMonth.getStart_date()) + " 至 " + TimeUtil.getStringByDate(g_AccountMonth.getEnd_date())),    1, 0, 20, 0);
        t.addCell(new JLabel(msg),              1, 1, 20, 0);

        t.addYSpace(10);
        t.addTable(new int[]{250, 15, 80}, new int[]{30});
        t.addCell(saveB,                0, 0, 1, 0);
        t.addCell(cancelB,              2, 0, -1, 0);
    }

    void setEventHandler()
    {
        saveB.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                onSave(evt);
            }
        });
        cancelB.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                onCancel(evt);
            }
        });
    }

    void onSave(ActionEvent evt)
    {
        // Confirmation is asked only for months already tied to a year, because saving them also
        // rewrites that year.
        if (g_AccountMonth.getAc_year_seq() != -1) {
            if (!WinUtil.getConfirm(this, "由於此月份已有年結,在月結過帳,系統會自動行進年結."))
                return ;
        }

        DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);


        if (g_isUpdate) {
            AccountMonth.update(g_AccountMonth.getAc_month_seq());
        } else {
            AccountMonth.insert(g_AccountMonth.getStart_date(), g_AccountMonth.getEnd_date());
        }

        // 若有年結,自動更新年結期間內容
        if (g_AccountMonth.getAc_year_seq() != -1) {   
            AccountYear ac_year = new AccountYear(g_AccountMonth.getAc_year_seq());

            ArrayList months = AccountYear.getYearInfo(ac_year.getAc_year_seq());
            // The year is rebuilt from its month list: its start is the first month's START_DATE,
            // its end is the last month's START_DATE, and its month sequence is the last month's;
            // the name and the remaining field keep their loaded values.
            AccountYear.update(ac_year.getAc_year_seq(), ac_year.getName(), ArrayUtil.getTimestamp("START_DATE", 0, months),
                 ArrayUtil.getTimestamp("START_DATE", months.size()-1, months), ArrayUtil.getInt("AC_MONTH_SEQ", months.size()-1, months),
                 ac_year.getPlr_ac_seq());
        }

        // The wait dialog stays open until every write above has finished.
        wait_dialog.dispose();
        // After closing, the owner is cast to AccountPostingListDialog to reload its list, so this
        // dialog must be opened from that list.
        dispose();

        ((AccountPostingListDialog)getParent()).onSearch(null);
    }

    void onCancel(ActionEvent evt)
    {
        dispose();
    }
}

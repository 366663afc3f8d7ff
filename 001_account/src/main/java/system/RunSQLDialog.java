/*
 * A non-modal dialog takes one or more SQL statements separated by semicolons and runs them over a
 * single connection. Unless the checkbox is ticked, any statement not starting with select is
 * refused with a message. Each select result is shown in its own output window, and all statements
 * are committed together at the end.
 */
package system;

import database.DBConn;
import database.DBUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.WinUtil;

public class RunSQLDialog extends DataDialog {

    private JButton runB, exitB;
    private JCheckBox allow_updateCB;
    private JTextArea sqlTA;

    // 建構元
    public RunSQLDialog(JFrame f) {
        super(f, "執行SQL", false);
        setLayout();
        setEventHandler();

        setVisible(true);
        sqlTA.requestFocusInWindow();
    }

    public void setLayout () {
        int layout_w = 500;
        int layout_h = 500;
        int h = 30;
        int l_w = 80;

        TableLayout layout = new TableLayout(this, layout_w, layout_h, 10, 10);

        runB = new JButton("執行");
        exitB = new JButton("離開");
        allow_updateCB = new JCheckBox("允許執行SQL改動資料庫");
        sqlTA = new JTextArea("");
        JScrollPane sqlSP = new JScrollPane(sqlTA);

        layout.addTable(new int[] {l_w, 270, 0}, new int[] {h, h});
        JLabel noticeL = new JLabel("注意:");
        layout.addCell(noticeL, 0, 0, 1, 0);
        JLabel noticeTextL = new JLabel("此功能為開發人員除錯而設,沒有指引下切勿使用");
        layout.addCell(noticeTextL, 1, 0, -1, 0);
        layout.addCell(allow_updateCB, 1, 1, -1, 0);
        layout.addCell(runB, 2, 0, -1, 0, 115, -1);
        layout.addCell(exitB, 2, 1, -1, 0, 115, -1);

        layout.addTable(new int[] {0}, new int[] {20, 20});
        JLabel sqlL = new JLabel("SQL語句:");
        layout.addCell(sqlL, 0, 0, -1, 0);
        layout.addCell(sqlSP, 0, 1, -1, -1, 475, 365);
    }


    public void setEventHandler() {

        runB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRun(evt);
            }
        });
        exitB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
    }

    public void onRun (ActionEvent evt) {
        DataDialog wait_dialog = WinUtil.getWaitingDialog (this, "資料處理中, 請等候...", 0.5);

        // This is plain text splitting, so a semicolon inside a string literal also ends a
        // statement; for example "select 1; ; update t" gives three pieces, and the blank middle
        // one is skipped after trimming.
        String [] sqls = sqlTA.getText().split(";");
        DBConn conn = new DBConn(false);

        for (int i=0; i<sqls.length; i++) {
            String sql = sqls[i].trim();

            RecordList result = null;

            if (sql.length() >= 1) {
                // The check is a case-insensitive prefix test on the trimmed text, so "SELECT"
                // passes, but a statement beginning with a comment or "with" is refused while
                // updates are off.
                if ( ! allow_updateCB.isSelected() &&  ! sql.toLowerCase().startsWith("select"))
                    WinUtil.showMessage(null, "未允許執行SQL改動資料庫");
                else
                    result = DBUtil.runSQL(sql, null, conn, true);

                // A select is never refused, so in this branch result always holds the value
                // runSQL returned for it.
                if (sql.toLowerCase().startsWith("select"))
                    result.showOutput(Lang.set("SQL 結果"));
            }
        }
        // One commit after the loop covers every statement that ran on this connection. The
        // waiting dialog is closed only after that.
        conn.commit();
        wait_dialog.dispose();
    }

    public void onExit (ActionEvent evt) {
        dispose();
    }


}

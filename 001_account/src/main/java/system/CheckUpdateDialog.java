/*
 * Asks the update server for the latest version as soon as the dialog is constructed, then shows
 * the local version, that latest version and the site, plus a notice row that depends on how
 * SystemUpdate.isUpdate compares the two. The fetch runs synchronously in the constructor and
 * falls back to the local version on any failure, so gLatestVersion is set before setLayout reads
 * it. Callers control visibility through setShow, which for back-end use also compares against the
 * version the logged-in user marked as known. Closing with the checkbox ticked stores the latest
 * version for that user.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import ui.DataDialog;
import ui.TableLayout;

import util.Tools;
import util.WinUtil;
import org.beldatec.common.Config;
import org.beldatec.common.Constants;

public class CheckUpdateDialog extends DataDialog
{
    private JFrame fr;
    private JCheckBox knownCB;
    private JButton visitWebB,closeB;
    /**
     * Filled by checkUpdate in the constructor and read by the layout and both handlers
     * afterwards, so the fetch must stay ahead of setLayout.
     */
    private String gLatestVersion;
    private boolean gIsBackEnd;
    
    public CheckUpdateDialog(JFrame pFr, boolean pIsBackEnd)
    {
        super(pFr, "檢查更新", true);
        
        gIsBackEnd = pIsBackEnd;
        gLatestVersion = checkUpdate();
        fr = pFr;
        
        setLayout();
        setEventHandler();
    }
    
    private void setLayout()
    {
        // set variable
        int g_width=320, g_height=250, border_width=20, border_height=20;
        
        // set object
        TableLayout layout = new TableLayout(this,g_width,g_height,border_width,border_height);
        layout.addTable(new int[]{60,0},new int[]{30,30,30,30,30});
        
        knownCB = new JCheckBox("不需提示這版本的更新",false);
        visitWebB = new JButton("進入官方網站");
        closeB = new JButton("關閉");
        
        // The notice row is added only when isUpdate returns false for the local and latest
        // versions; after a failed fetch both values are the same string.
        if ( !SystemUpdate.isUpdate(Constants.VERSION, gLatestVersion) )
            layout.addCell(new JLabel("請留意, 系統已有新版本! 可到官方網站下載使用."), 0, 0, -1, 0);
        
        layout.addCell(new JLabel("本機版本:"), 0,   1, 1, 0);
        layout.addCell(new JLabel(Constants.VERSION),        1,    1, 20, 0);
        
        layout.addCell(new JLabel("最新版本:"), 0,   2, 1, 0);
        layout.addCell(new JLabel(gLatestVersion),             1,    2, 20, 0);
        
        layout.addCell(new JLabel("官方網站:"), 0,   3, 1, 0);
        layout.addCell(new JLabel("http://update-site.example"),    1,    3, 20, 0);
        
        // The checkbox is created unchecked in every case but placed only for back-end dialogs, so
        // elsewhere onClose finds it unselected and stores nothing.
        if ( gIsBackEnd ) {
            layout.addCell(knownCB,                      1,    4, 20, 0);
        }
        
        layout.addYSpace(10);
        
        layout.addTable(new int[]{0,15,60,10},new int[]{30});
        
        // bottom buttons: visit web, close
        layout.addCell(visitWebB,    0,   0, 1, 0, 100, -1);
        layout.addCell(closeB,       2,   0, -1, 0, 60, -1);
    }
    
    private void setEventHandler()
    {
        //按鈕
        visitWebB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onVisitWeb(e);
            }
        });
        
        closeB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onClose(e);
            }
        });
    }
    
    private void onVisitWeb(ActionEvent e)
    {
        try {
            // Runs through the Windows command shell; the two-second pause comes before the dialog
            // is disposed, and dispose runs even when exec or sleep throws because it follows the
            // catch.
            Runtime.getRuntime().exec("cmd /c start http://update-site.example");
            Thread.sleep(2000);
        }
        catch (Exception ex) {
            Tools.writeError(ex);
        }
        dispose();
    }
    
    private void onClose(ActionEvent e)
    {
        // remember this version as known
        if ( knownCB.isSelected() )
            User.setKnownVersion(gLatestVersion, UserSession.getLoginUserSeq());
        dispose();
    }
    
    public void setShow()
    {
        // The user is loaded for the logged-in sequence number on each call, only to read the
        // version last marked as known.
        User user = new User(UserSession.getLoginUserSeq());

        // back-end checks also consult the version the user marked as known
        if ( !gIsBackEnd || !SystemUpdate.isUpdate(user.getKnown_version(), gLatestVersion) ) {
            WinUtil.getWaitingDialog(null, "檢查更新中...", 0.7);
            this.setVisible(true);
        }
    }
    
    private String checkUpdate()
    {
        try {
            URL url = new URL("http://update-site.example/checkupdate.php"+
                              "?uid="+Config.getS(Config.uid)+"&v="+Constants.VERSION);
            
            URLConnection con = url.openConnection();
            // Each read on the stream may block at most five seconds before throwing, and that
            // exception ends in the catch below.
            con.setReadTimeout(5000);
            
            // the reader, and with it the connection, is closed also when reading fails
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                StringBuffer sb = new StringBuffer();
                String str ="";
                while ((str = in.readLine()) != null) {
                    // Lines are joined with no separator, so a multi-line reply becomes one string
                    // while a one-line reply comes back unchanged.
                    sb.append(str);
                }
                return sb.toString();
            }
        }catch(Exception e) {
            Tools.writeError( new StringBuilder(e.toString()).append(" [Cannot connect]").toString());
            // Returning the local version makes latest equal local, so the dialog shows the same
            // value twice instead of an error.
            return Constants.VERSION;
        }
    }
}

package system;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.beldatec.common.Config;

/**
 * The update check run at start, beside the main frame, when config autoCheckUpdate is Y. It keeps
 * quiet about a version the user marked as known.
 */
public class CheckUpdateThread extends Thread
{
    private JFrame g_Frame;

    public CheckUpdateThread(JFrame frame)
    {
        g_Frame = frame;
    }

    public void run()
    {
        if ( Config.getS(Config.autoCheckUpdate).equals(SystemCode.YN__Y) ) {
            // asks the update site here, away from the event thread; shown on the event thread
            CheckUpdateDialog d = new CheckUpdateDialog(g_Frame, true);
            SwingUtilities.invokeLater(d::setShow);
        }
    }
}

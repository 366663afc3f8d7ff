package ui;

import java.awt.SecondaryLoop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Waiting message shown while the caller works on the event thread; the caller disposes it when
 * done, or it closes itself when that work returns. The constructor returns once the dialog is shown.
 */
public class ProcessingDialog extends DataDialog {

    private DataDialog gParent;

    /**
     * modal: the parent takes no input until this dialog is disposed. wait_second: time given to
     * the event thread to draw the dialog before the caller's work holds it.
     */
    public ProcessingDialog(DataDialog parent, String message, boolean modal, double wait_second) {
        super(parent, "處理中", false);
        TableLayout t = new TableLayout(this, 300, 90, 10, 10);
        t.addTable(new int[] { 0 }, new int[] { 40 });
        t.addCell(new JLabel(message, SwingConstants.CENTER), 0, 0, TableLayout.REMAIN, TableLayout.NONE);
        if (modal && parent != null) {
            gParent = parent;
            parent.setEnabled(false);
        }
        setVisible(true);
        // Runs the events (painting included) for wait_second, then returns to the caller.
        final SecondaryLoop loop = getToolkit().getSystemEventQueue().createSecondaryLoop();
        Timer timer = new Timer((int) (wait_second * 1000), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loop.exit();
            }
        });
        timer.setRepeats(false);
        timer.start();
        loop.enter();
        // Closes itself once the caller's work on the event thread is done, if not disposed before.
        javax.swing.SwingUtilities.invokeLater(this::dispose);
    }

    public void dispose() {
        if (gParent != null) gParent.setEnabled(true);
        super.dispose();
    }
}

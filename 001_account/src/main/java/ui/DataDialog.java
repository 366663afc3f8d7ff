package ui;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import system.Lang;

/**
 * Base of the program's dialogs: the title is passed through Lang.set and closing the window
 * disposes the dialog. The content is laid out by new TableLayout(this, ...).
 */
public class DataDialog extends JDialog {

    public DataDialog() {
        super();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public DataDialog(JFrame owner, String title, boolean modal) {
        super(owner, Lang.set(title), modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public DataDialog(DataDialog owner, String title, boolean modal) {
        super(owner, Lang.set(title), modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Button pressed by Enter.
     */
    public void setDefaultButton(JButton b) {
        getRootPane().setDefaultButton(b);
    }
}

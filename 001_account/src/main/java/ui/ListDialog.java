package ui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Resizable dialog: the components given to addResizeComp grow, and those given to
 * addRelocateComp move, by as much as the dialog differs from the size its TableLayout gave it.
 */
public class ListDialog extends DataDialog {

    // component -> {width, height} or {x, y} flags (1 follows the dialog size, 0 stays)
    Map<Component, int[]> gResizeComps = new HashMap<Component, int[]>();
    Map<Component, int[]> gRelocateComps = new HashMap<Component, int[]>();

    public ListDialog(JFrame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public ListDialog(DataDialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public void addResizeComp(Component c, boolean width, boolean height) {
        gResizeComps.put(c, new int[] { width ? 1 : 0, height ? 1 : 0 });
    }

    public void addRelocateComp(Component c, boolean x, boolean y) {
        gRelocateComps.put(c, new int[] { x ? 1 : 0, y ? 1 : 0 });
    }

    /**
     * Shows the dialog, resizable (TableLayout fixed its size).
     */
    public void showDialog() {
        setResizable(true);
        setVisible(true);
    }
}

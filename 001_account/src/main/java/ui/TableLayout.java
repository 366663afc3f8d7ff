package ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import system.Lang;
import util.WinUtil;

/**
 * Panel laid out in tables placed one under the other. Each table has fixed column widths and
 * row heights, and each component is put at a position inside one cell (column, row).
 */
public class TableLayout extends JPanel {

    // column width: takes the width the other columns leave (any width <= 0 does)
    public static final int HFILL = 0, REMAINING_LENGTH = 0, FIT_IN_PARENT = 0;
    // x / y of addCell: NONE centres vertically, NEXT puts the component against the right
    // (bottom) edge of the cell, next to the following column (row), REMAIN puts it at the
    // left (top) edge and stretches it over the cell. Other values are offsets in pixels.
    public static final int NONE = 0, NEXT = 1, REMAIN = -1;
    public static final int LEFT = 0, CENTER = 0, RIGHT = 1, CLOSEST = -1;
    // width / height of addCell: > 0 in pixels, otherwise the default (see addCell)
    public static final int PREFERRED = 0, FIT = 0, FILL = -1;

    private DataDialog gOwner;
    private int gWidth, gHeight, gBorderW;
    private int gTop;                 // y of the next table
    private int[] gColX, gColW, gRowY, gRowH;
    // position of each component as laid out for the gWidth x gHeight size
    private Map<Component, Rectangle> gBounds = new LinkedHashMap<Component, Rectangle>();
    // components REMAIN stretched over their cell
    private Set<Component> gStretched = new HashSet<Component>();

    /**
     * Panel of width x height, with the tables kept borderW from the sides and starting borderH
     * from the top.
     */
    public TableLayout(int width, int height, int borderW, int borderH) {
        super(null);
        gWidth = width;
        gHeight = height;
        gBorderW = borderW;
        gTop = borderH;
        setPreferredSize(new Dimension(width, height));
    }

    /**
     * Becomes the content of owner, which gets the fixed size width x height, centred on screen.
     */
    public TableLayout(DataDialog owner, int width, int height, int borderW, int borderH) {
        this(width, height, borderW, borderH);
        gOwner = owner;
        owner.setContentPane(this);
        WinUtil.setFixedWindow(owner, width, height);
    }

    /**
     * Starts a new table under the previous one.
     */
    public void addTable(int[] widths, int[] heights) {
        int fixed = 0, fills = 0;
        for (int w : widths) {
            if (w > 0) fixed += w; else fills++;
        }
        int fill = fills == 0 ? 0 : (gWidth - 2 * gBorderW - fixed) / fills;
        gColX = new int[widths.length];
        gColW = new int[widths.length];
        int x = gBorderW;
        for (int i = 0; i < widths.length; i++) {
            gColX[i] = x;
            gColW[i] = widths[i] > 0 ? widths[i] : fill;
            x += gColW[i];
        }
        gRowY = new int[heights.length];
        gRowH = heights;
        for (int i = 0; i < heights.length; i++) {
            gRowY[i] = gTop;
            gTop += heights[i];
        }
    }

    /**
     * Space of height pixels before the next table.
     */
    public void addYSpace(int height) {
        gTop += height;
    }

    public void addCell(Component c, int col, int row, int x, int y) {
        addCell(c, col, row, x, y, FILL, FILL);
    }

    /**
     * Puts c in cell (col, row) of the last table; x, y place it (NONE, NEXT, REMAIN or an
     * offset). A width / height <= 0 means the preferred one; with REMAIN, the size set on c
     * beforehand, else at least the cell's width / exactly the cell's height. The text of labels and buttons is passed through Lang.set.
     */
    public void addCell(Component c, int col, int row, int x, int y, int width, int height) {
        if (c instanceof JLabel) {
            ((JLabel) c).setText(Lang.set(((JLabel) c).getText()));
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).setText(Lang.set(((AbstractButton) c).getText()));
        }
        Dimension p = c.getPreferredSize();
        int cx = gColX[col], cw = gColW[col], cy = gRowY[row], ch = gRowH[row];
        Dimension s = c.getSize(); // a size the caller set beforehand (setSize), or 0
        int w = width > 0 ? width : x == REMAIN ? (s.width > 0 ? s.width : Math.max(p.width, cw)) : p.width;
        int h = height > 0 ? height : y == REMAIN ? (s.height > 0 ? s.height : ch) : p.height;
        int left = x == REMAIN ? cx : x == NEXT ? cx + cw - w : cx + x;
        int top = y == REMAIN ? cy : y == NEXT ? cy + ch - h : y == NONE ? cy + (ch - h) / 2 : cy + y;
        Rectangle r = new Rectangle(left, top, w, h);
        // a stretched component gives way to one placed after it inside its cell, which it
        // would otherwise cover (e.g. a check box and a total field in one row)
        for (Map.Entry<Component, Rectangle> e : gBounds.entrySet()) {
            Rectangle o = e.getValue();
            if (gStretched.contains(e.getKey()) && o.x < r.x && o.intersects(r)) {
                o.width = r.x - o.x;
                e.getKey().setBounds(o);
            }
        }
        if (w > p.width && width <= 0 && x == REMAIN) gStretched.add(c);
        gBounds.put(c, r);
        c.setBounds(r);
        add(c);
    }

    /**
     * In a ListDialog the components it names grow / move with the size of the dialog.
     */
    public void doLayout() {
        if (!(gOwner instanceof ListDialog)) return;
        ListDialog d = (ListDialog) gOwner;
        int dw = getWidth() - gWidth, dh = getHeight() - gHeight;
        for (Map.Entry<Component, Rectangle> e : gBounds.entrySet()) {
            Rectangle r = new Rectangle(e.getValue());
            int[] s = d.gResizeComps.get(e.getKey()), m = d.gRelocateComps.get(e.getKey());
            if (s != null) {
                r.width += s[0] * dw;
                r.height += s[1] * dh;
            }
            if (m != null) {
                r.x += m[0] * dw;
                r.y += m[1] * dh;
            }
            e.getKey().setBounds(r);
        }
    }
}

/*
 * Shows a non-modal, always-on-top dialog holding a read-only error message, with one button that
 * copies the message text to the system clipboard and one that closes the dialog. The constructor
 * stores the text before building the layout, because setLayout creates the text area from it,
 * then wires the buttons and shows the dialog.
 */
package system;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.ListDialog;
import ui.TableLayout;

public class MsgOutDialog extends ListDialog {

    private JButton copyB, cancelB;
    private JTextArea msgTA;
    private String gMsg;

    // 建構元
    public MsgOutDialog(String msg) {
        super((ListDialog) null, "系統錯誤", false);
        gMsg = msg;
        setLayout();
        setEventHandler();
        showDialog();
        setAlwaysOnTop(true);
    }

    public void setLayout () {
        int layout_w = 500;
        int layout_h = 500;

        TableLayout layout = new TableLayout(this, layout_w, layout_h, 5, 10);
        // The first table holds the scrolling message in a 370-high row and the support note in a
        // 30-high row below it.
        layout.addTable(new int[] {0}, new int[] {370, 30});

        msgTA = new JTextArea(gMsg);
        msgTA.setEditable(false);
        JScrollPane msgAreaSP = new JScrollPane(msgTA);

        JLabel remarkL = new JLabel("請將以上錯誤訊息提交給技術支援人員 support@example.com");
        copyB = new JButton("複製至剪貼簿");
        cancelB = new JButton("離開");

        setDefaultButton(copyB);
        addResizeComp(msgAreaSP, true, true);
        addRelocateComp(remarkL, false, true);
        addRelocateComp(copyB, true, true);
        addRelocateComp(cancelB, true, true);


        layout.addCell(msgAreaSP, 0, 0, -1, -1, 480, 370);
        layout.addCell(remarkL, 0, 1, -1, -1, -1, 0);

        layout.addYSpace(10);
        // The second table puts copy in column 0 and cancel in column 2, with a 15-wide gap column
        // between them.
        layout.addTable(new int[] {0, 15, 150, 10}, new int[] {30});
        layout.addCell(copyB, 0, 0, 1, 0, 150, -1);
        layout.addCell(cancelB, 2, 0, -1, 0, 150, -1);
    }

    public void setEventHandler() {
        copyB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCopyMsg(evt);
            }
        });
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
     }

    public void onCopyMsg (ActionEvent evt) {

        // Focus and select-all only highlight the text for the user; the clipboard always gets the
        // full text from getText, whatever is selected.
        msgTA.requestFocusInWindow();
        msgTA.selectAll();
        StringSelection selection = new StringSelection(msgTA.getText());
        // A null owner means no callback runs when another program later replaces the clipboard
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
    }


    public void onCancel (ActionEvent evt) {
        dispose();
    }

}

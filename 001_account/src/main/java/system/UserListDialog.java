/*
 * Builds a non-modal dialog that lists the users from User.getUsers, with buttons that open
 * UserInfoDialog for a new user or for the selected one. The constructor lays out the components,
 * then wires their listeners, then shows the dialog. The modify button, a double click and Enter
 * on the list all reach onModify, which passes the selected row's user_seq. refreshList fetches
 * the users again and puts them in the list.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;

import member.Member;

import ui.ListDialog;
import ui.ScrollList2;
import ui.TableLayout;

/**
 * Lists the users and opens UserInfoDialog to add one or to change the chosen one.
 */
public class UserListDialog extends ListDialog
{
    // ui
    private JButton addB, modifyB;
    private ScrollList2 listSL;

    public UserListDialog(JFrame parent)
    {
        super(parent,"使用者列表",false);
        setLayout();
        // Listeners attach to addB, modifyB and listSL, so this must follow setLayout, which
        // creates them.
        setEventHandler();
        // Called last so the dialog is shown fully built; since it is non-modal, the constructor
        // returns once it is visible.
        showDialog();
    }

    private void setLayout()
    {
        addB = new JButton("新增");
        modifyB = new JButton("修改/檢視"); //修改或檢視
        // Without userModify a user can be viewed but not added.
        addB.setEnabled(User.hasPrivilege("userModify"));

        listSL = new ScrollList2(560,470,User.getUsers(),
                                 new int[]{150,150,250},
                                 new String[]{"登入編號","會眾編號","會眾"},
                                 new String[]{"login_id","member_id",Member.DISPLAY_NAME},
                                 new boolean[]{false,false,false} );

        // listSL follows the dialog's size in both width and height when the user resizes it.
        this.addResizeComp(listSL,true,true);

        TableLayout layout = new TableLayout(this, 600, 570, 5, 10);
        layout.addTable(new int[]{330,0,0},new int[]{30});

        layout.addCell(addB,      1, 0, -1, 0, 115, -1);
        layout.addCell(modifyB,   2, 0, -1, 0, 115, -1);

        layout.addYSpace(15);

        layout.addTable(new int[]{0},new int[]{425});
        layout.addCell(listSL,    0, 0, -1, -1);
    }

    private void setEventHandler()
    {
        addB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { new UserInfoDialog(UserListDialog.this); }
        });

        modifyB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { onModify(); }
        });

        // The listeners go on the component the scroll pane shows rather than on listSL itself,
        // since mouse clicks and key presses land on that view.
        listSL.getViewport().getView().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                // check double click
                if ( evt.getClickCount() == 2 ) onModify();
            }
        });

        listSL.getViewport().getView().addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                // check enter key
                if ( evt.getKeyCode() == KeyEvent.VK_ENTER ) onModify();
            }
        });
    }

    private void onModify()
    {
        int selrow = listSL.getSelectedRow();
        // With no row selected nothing opens.
        if ( selrow!=-1 )
            new UserInfoDialog(this, listSL.getTableData().getI("user_seq", selrow));
    }

    /**
     * Reloads the list after UserInfoDialog saved.
     */
    public void refreshList()
    {
        listSL.refreshTable(User.getUsers());
    }
}

/*
 * Lists every master code group from MasterGroup by display name and opens a MasterCodeInfoDialog
 * for the selected group. The rows are built once in the constructor from the two parallel
 * MasterGroup arrays, so the list stays fixed while the dialog is open. The modify button, a
 * double click and Enter all lead to onModify, and all three need the masterCodeRead privilege,
 * checked through the button's enabled state.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;

import ui.ListDialog;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayListCreator;
import util.ArrayUtil;

public class MasterCodeListDialog extends ListDialog
{
    // ui
    private JButton modifyB;
    private ScrollList listSL;
    
    // data
    private ArrayList g_List;
    
    public MasterCodeListDialog(JFrame parent)
    {
        super(parent,"自定選項列表",false);
        
        // set group
        ArrayListCreator alCreator = new ArrayListCreator(new String[]{"code_group","group_name"});
        for(int i=0; i<MasterGroup.ALL_GROUPS.length; i++) {
            alCreator.add(new String[]{MasterGroup.ALL_GROUPS[i],MasterGroup.ALL_GROUP_NAMES[i]});
        }
        // Each row holds the group key and its display name taken from the same index of both
        // arrays.
        this.g_List = alCreator.getArrayList();
        
        setLayout();
        setEventHandler();
        showDialog();
    }
    
    private void setLayout()
    {
        // set object
        modifyB = new JButton("修改/檢視"); //修改或檢視
        // The enabled state set here is what the mouse and key handlers test, so this one
        // privilege check gates every way of opening a group.
        modifyB.setEnabled(User.hasPrivilege("masterCodeRead"));
        
        listSL = new ScrollList(560,470,this.g_List,
                                new int[]{450},
                                new String[]{"選項類別"},
                                new String[]{"GROUP_NAME"},
                                new boolean[]{false} );
        
        this.addResizeComp(listSL,true,true);
        
        TableLayout layout = new TableLayout(this, 600, 570, 5, 10);
        layout.addTable(new int[]{450,0},new int[]{30});
        
        layout.addCell(modifyB,   1, 0, -1, 0, 115, -1);
        
        layout.addYSpace(15);
        
        layout.addTable(new int[]{0},new int[]{425});
        layout.addCell(listSL,    0, 0, -1, -1);
    }
    
    private void setEventHandler()
    {
        modifyB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) { onModify(e); }
        });
        
        // Listeners go on the component inside the scroll pane's viewport, so only clicks and keys
        // over the list itself reach them.
        listSL.getViewport().getView().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                // check double click; opening a group needs masterCodeRead, as the button does
                if ( evt.getClickCount() == 2 && modifyB.isEnabled() ) {
                    onModify(null);
                }
            }
        });
        
        listSL.getViewport().getView().addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                // check enter key
                if ( evt.getKeyCode() == KeyEvent.VK_ENTER && modifyB.isEnabled() ) {
                    onModify(null);
                }
            }
        });
    }
    
    private void onModify(ActionEvent evt)
    {
        int selrow = listSL.getSelectedRow();
        // -1 means no row is selected, in which case nothing opens; each accepted call creates a
        // new detail dialog, so repeated opens give separate windows.
        if ( selrow!=-1 ) {
            String code_group = ArrayUtil.getString("CODE_GROUP",selrow,listSL.getTableData());
            new MasterCodeInfoDialog(this,code_group);
        }
    }
}

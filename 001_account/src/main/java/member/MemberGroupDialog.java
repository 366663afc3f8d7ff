/*
 * Presents member groups as a tree beside a tabbed detail area, and both come from one
 * MemberGroupPanels instance built for the root group. Pressing on a tree row rebuilds the detail
 * tabs for that group according to the user's read and modify privileges, and pressing on empty
 * space clears the selection. The expired-group flag is only read at construction, so toggling its
 * checkbox replaces this dialog with a new one. The add button opens the sub-group dialog only
 * while a tree node is selected.
 */
package member;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import system.Lang;
import system.User;

import ui.DataDialog;
import ui.TableLayout;

import util.WinUtil;

public class MemberGroupDialog extends DataDialog {
    private boolean gShowExpiredGroup;
    
    private MemberGroupPanels gMGGroupPanels;

    private JTabbedPane gTreeTP, gDetailTP;
    
    private JButton addNewGroupB;
    private JCheckBox showExpiredGroupCB;

    public MemberGroupDialog(JFrame frame,boolean show_expired_group) {
        super(frame, "會眾群組", false);
        this.gShowExpiredGroup=show_expired_group;
        // Must exist before setLayout, which takes the tree panel and the detail panels from it.
        gMGGroupPanels = new MemberGroupPanels(MemberGroup.ROOT_GROUP_SEQ, this,gShowExpiredGroup);

        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout() {
        addNewGroupB = new JButton("新增子群組");
        showExpiredGroupCB=new JCheckBox("顯示已終止的群組",gShowExpiredGroup);

        // tree
        MemberGroupPanels.MGTreePanel mgTreePanel = gMGGroupPanels.getMGTreePanel();
        JScrollPane treeSP = new JScrollPane(mgTreePanel.getTree());
        treeSP.setSize(new Dimension(220, 475));
        gTreeTP = new JTabbedPane();
        gTreeTP.setSize(new Dimension(220, 475));
        gTreeTP.addTab(Lang.set("所有群組"), treeSP);

        // detail
        gDetailTP = new JTabbedPane();
        gDetailTP.setSize(new Dimension(525, 510));
        // The detail pane starts on the root group with the tab at index 1 selected. This call
        // needs addNewGroupB and gDetailTP to exist already, since it enables the button and fills
        // the pane.
        onSelectTreeNode(MemberGroup.ROOT_GROUP_SEQ,1);

        // layout
        TableLayout t = new TableLayout(this, 800, 570, 20, 20);
        t.addTable(new int[]{240, t.REMAINING_LENGTH}, new int[]{480, 30});
        t.addCell(gTreeTP, 0, 0, t.CLOSEST, t.CLOSEST);
        t.addCell(gDetailTP, 1, 0, t.CLOSEST, t.CLOSEST);
        t.addCell(addNewGroupB, 0, 1, t.PREFERRED, t.CENTER);
        t.addCell(showExpiredGroupCB,0,1,100,t.CENTER);
    }

    public void setEventHandler() {
        MemberGroupPanels.MGTree mgTree = gMGGroupPanels.getMGTreePanel().getTree();
        // The listener uses this reference to reach the dialog's owner and to dispose of the
        // dialog.
        final MemberGroupDialog d=this;
        mgTree.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                int row=mgTree.getRowForLocation(e.getX(), e.getY());
                // getRowForLocation returns -1 when the press is not on any row.
                if(row==-1) {
                    mgTree.clearSelection();
                } else {
                    onSelectTreeNode(mgTree.getCurrentNodeMGSeq(),-1);
                }
            }
        });

        showExpiredGroupCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The whole dialog is rebuilt with the checkbox's new state, and the old one is
                // then disposed.
                MemberGroupDialog f=new MemberGroupDialog((JFrame)d.getOwner(),showExpiredGroupCB.isSelected());
                f.setVisible(true);
                d.dispose();
            }
        });
        addNewGroupB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onAddNewGroup();
            }
        });
    }
    // tabIndex: a negative value keeps the currently selected tab

    public void onSelectTreeNode(int mg_seq, int tabIndex) {
        // The index is taken before removeAll below, because that call empties the pane and the
        // current selection is lost.
        if(tabIndex<0) tabIndex=gDetailTP.getSelectedIndex();
        boolean canRead=User.hasPrivilegeInGroup("memberGroupRead", mg_seq);
        boolean canModify=User.hasPrivilegeInGroup("memberGroupModify", mg_seq);
        // Adding a sub-group follows the modify privilege of the group now shown.
        addNewGroupB.setEnabled(canModify);
        gDetailTP.removeAll();
        // The panels are renewed for the chosen group before being fetched, so the getters below
        // return panels for mg_seq.
        gMGGroupPanels.renewDetailPanels(mg_seq);
        MemberGroupPanels.MGBasicPanel mgBasicPanel = gMGGroupPanels.getMGBasicPanel();
        MemberGroupPanels.MGMemberPanel mgMemberPanel = gMGGroupPanels.getMGMemberPanel();
        MemberGroupPanels.MGPrivilegePanel mgPrivilegePanel = gMGGroupPanels.getMGPrivilegePanel();

        // Without read privilege each tab keeps its title but gets a null component, so all three
        // tabs remain and show nothing.
        gDetailTP.addTab(mgBasicPanel.getName(), canRead ? mgBasicPanel : null);
        gDetailTP.addTab(mgMemberPanel.getName(), canRead ? mgMemberPanel : null);
        gDetailTP.addTab(mgPrivilegePanel.getName(), canRead ? mgPrivilegePanel : null);

        // There are always three tabs here, so a kept index between 0 and 2 is restored as is.
        gDetailTP.setSelectedIndex(tabIndex);
    }

    public void onAddNewGroup() {
        MemberGroupPanels.MGTreePanel treePanel = gMGGroupPanels.getMGTreePanel();
        // A value of -1 means no tree node is selected, so there is no parent for the new group.
        if (treePanel.getTree().getCurrentNodeMGSeq() != -1) {
            gMGGroupPanels.getMGAddGroupDialog(this);
        } else {
            WinUtil.showMessage(this, "請先指定子群組建立在那個群組之上");
        }
    }

}

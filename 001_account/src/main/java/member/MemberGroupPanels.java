/*
 * Builds the Swing parts of a member-group editor: a tree of all groups, a dialog that adds a
 * child group, and three detail panels for one group's basic settings, its members and its
 * privileges. The outer object holds the state they share: the selected group seq, its loaded
 * MemberGroup, whether the user may modify it, and the tree. Detail panels read that state while
 * they are built, so it must be set first. Saves go straight to MemberGroup, MemberGroupMember and
 * MemberGroupPrivilege. The basic and member panels' save buttons also notify the tree so the
 * selected node's label is rebuilt.
 */
package member;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import system.Lang;
import system.User;

import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.RecordListSet;
import util.TimeUtil;
import util.Validation;
import util.WinUtil;

public class MemberGroupPanels {
	/**
	 * Seq of the group whose detail panels are shown. New member rows and new privilege rows are
	 * stamped with it.
	 */
	private int gMGSeq;
	private MemberGroupDialog gParentDialog;
	private MGTree gMGTree;
	/**
	 * Loaded record of the current group. MGBasicPanel, MGAddMemberDialog and MGPrivilegePanel
	 * read it while they build their layouts.
	 */
	private MemberGroup gGroup;
	private MGTreePanel gMGTreePanel;
	private MGBasicPanel gMGBasicPanel;
	private MGMemberPanel gMGMemberPanel;
	private MGPrivilegePanel gMGPrivilegePanel;
	private boolean gShowExpiredGroup;
	/**
	 * True when the user holds the memberGroupModify privilege in the current group. It gates the
	 * save, add and delete buttons of the detail panels.
	 */
	private boolean gCanModify;
	public MGTreePanel getMGTreePanel(){
		return gMGTreePanel;
	}
	public MGBasicPanel getMGBasicPanel(){
		return gMGBasicPanel;
	}
	public MGMemberPanel getMGMemberPanel(){
		return gMGMemberPanel;
	}
	public MGPrivilegePanel getMGPrivilegePanel(){
		return gMGPrivilegePanel;
	}
	/**
	 * The order of steps matters. gGroup and gCanModify must be set before the detail panels are
	 * built, because their layouts read them. gMGTree must be set before MGBasicPanel and
	 * MGMemberPanel, because their setEventHandler registers it as a save listener.
	 */
	public MemberGroupPanels(int mg_seq, MemberGroupDialog parentDialog, boolean showExpiredGroup){
		gMGSeq = mg_seq;
		gShowExpiredGroup = showExpiredGroup;
		gCanModify = User.hasPrivilegeInGroup("memberGroupModify", gMGSeq);
		gParentDialog = parentDialog;
		gGroup = new MemberGroup(mg_seq);
		gMGTreePanel = new MGTreePanel(showExpiredGroup);
		gMGTree = gMGTreePanel.getTree();
		gMGBasicPanel = new MGBasicPanel(mg_seq);
		gMGMemberPanel = new MGMemberPanel(mg_seq);
		gMGPrivilegePanel = new MGPrivilegePanel(mg_seq);
	}
	public MGAddGroupDialog getMGAddGroupDialog(MemberGroupDialog dialog){
		return new MGAddGroupDialog(dialog);
	}
	/**
	 * Switches the detail panels to another group and keeps the existing tree and its selection.
	 * The privilege flag and gGroup are refreshed before the new panels are built, for the same
	 * ordering reason as in the constructor.
	 */
	public void renewDetailPanels(int mg_seq){
		gMGSeq = mg_seq;
		gCanModify = User.hasPrivilegeInGroup("memberGroupModify", gMGSeq);
		gGroup = new MemberGroup(mg_seq);
		gMGBasicPanel = new MGBasicPanel(mg_seq);
		gMGMemberPanel = new MGMemberPanel(mg_seq);
		gMGPrivilegePanel = new MGPrivilegePanel(mg_seq);
	}
	
	//******************  Panel **********************/
	
	public class MGTreePanel{
		private MGTree gTree;
		private MGNode gRootNode;
		private DefaultTreeModel gTreeModel;
		/**
		 * Every group record, queried once in init. Each level of the recursion filters its
		 * children out of this list instead of querying again.
		 */
		private RecordList gAllGroups;
		private boolean gShowExpiredGroup;
		public MGTree getTree(){
			return gTree;
		}
		public MGTreePanel(boolean showExpiredGroup){
			this.init(showExpiredGroup);
		}
		/**
		 * Builds the whole tree and can be called again to rebuild it with a different
		 * expired-group setting. The root node is always created, even when its end date has
		 * passed. It then only gets the "[X]" prefix.
		 */
		public void init(boolean showExpiredGroup){
			gShowExpiredGroup = showExpiredGroup;
			gAllGroups = MemberGroup.getAllGroups();
			int rootIdx = gAllGroups.indexOf("member_group_seq", new Integer(MemberGroup.ROOT_GROUP_SEQ));
			Timestamp end_date = gAllGroups.getT("end_date", rootIdx);
			int activeMemberNum = MemberGroupMember.getGroupMemberNum(MemberGroup.ROOT_GROUP_SEQ, true);
			// Node labels have the form prefix, name, then active member count in parentheses. For
			// example, an expired group "Youth" with 12 active members is shown as "[X]Youth(12)".
			gRootNode = new MGNode((this.isExpired(end_date) ? "[X]" : "")+ gAllGroups.getS("name", rootIdx) +"("+activeMemberNum+")", MemberGroup.ROOT_GROUP_SEQ);
	        gTreeModel = new DefaultTreeModel(gRootNode);
	        gTreeModel.addTreeModelListener(new MGTreeModelListener());
	        RecordList nextLevelGroups =
	        	gAllGroups.getGroupItems(new String[]{"parent_group_seq"}, new Integer[]{new Integer(MemberGroup.ROOT_GROUP_SEQ)});
	        nextLevelGroups.sort("display_seq,name");
	        // Children are attached through the model after the listener is added, so each
	        // insertNodeInto call fires a model event.
	        this.addTreeNodes(gRootNode, MemberGroup.ROOT_GROUP_SEQ, nextLevelGroups);
	        gTree = new MGTree(gTreeModel);
	        gTree.setCellRenderer(new MGTreeCellRenderer());
	        gTree.setEditable(false);
	        // Only one node can be selected at a time. getCurrentNodeMGSeq and the dialogs depend
	        // on a single selection path.
	        gTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	        gTree.setShowsRootHandles(true);
	        this.expandAllNodes(gRootNode);
	        /** 預設選取第一列*/
	        gTree.setSelectionPath(new TreePath(gRootNode));
		}
		/**
		 * Depth-first recursion. Each group is appended as the last child of its parent, and then
		 * its own children are added before the next sibling is handled. Siblings keep the
		 * display_seq, name order produced by the caller's sort.
		 */
		private void addTreeNodes(MGNode parentNode, int parent_group_seq, RecordList groups){
			for(int i = 0; i < groups.size(); i++){
				int mg_seq = groups.getI("member_group_seq", i);
				Timestamp end_date = groups.getT("end_date", i);
				// When expired groups are hidden, skipping here also drops the group's whole
				// subtree. The recursion for its children is never reached, so an active child
				// under an expired parent does not appear.
				if(this.isExpired(end_date) && !gShowExpiredGroup){
					continue;
				}
				int activeMemberNum = MemberGroupMember.getGroupMemberNum(mg_seq, true);
				MGNode node = new MGNode((this.isExpired(end_date) ? "[X]" : "")+ groups.getS("name", i) +"("+activeMemberNum+")", mg_seq);
				gTreeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
		        RecordList nextLevelGroups =
		        	gAllGroups.getGroupItems(new String[]{"parent_group_seq"}, new Integer[]{new Integer(mg_seq)});
		        nextLevelGroups.sort("display_seq,name");
		        if(!nextLevelGroups.isEmpty()){
		        	this.addTreeNodes(node, mg_seq, nextLevelGroups);
		        }
			}
		}
		/**
		 * Expands each non-leaf descendant of startNode, parent before child. Leaves are not
		 * expanded.
		 */
		private void expandAllNodes(DefaultMutableTreeNode startNode){
		     Enumeration children = startNode.children();
		     while(children.hasMoreElements()){
		         DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
		         if(!node.isLeaf()){
		            TreePath path = new TreePath(node.getPath());
		            gTree.expandPath(path);
		            this.expandAllNodes(node);
		         }
		      }
			}
		/********** Utilities *******************************************************************/
		public boolean isExpired(Timestamp endDate){
			return endDate.before(TimeUtil.getCurrentDate());
		}
	}
	
	/**
	 * Tree of MGNode objects. It also serves as an ActionListener for the save buttons of the
	 * basic and member panels.
	 */
	public class MGTree extends JTree implements ActionListener{
		MGTree(DefaultTreeModel model){
			super(model);
		}
		/**
		 * Returns -1 when nothing is selected. MGAddGroupDialog passes this value as the parent
		 * seq of the new group.
		 */
		public int getCurrentNodeMGSeq(){
	        if (this.getSelectionPath() == null) return -1;
	        return ((MGNode)this.getSelectionPath().getLastPathComponent()).getMemberGroupSeq();
		}
	    /**
	     * Handles the two save commands by reloading the selected group and its active member
	     * count and rebuilding the node label. It assumes a node is selected, because path is used
	     * without a null check. Other action commands are ignored.
	     */
	    public void actionPerformed(ActionEvent event){
	        TreePath path = this.getSelectionPath();
	        MGNode selectedNode = (MGNode)path.getLastPathComponent();
	        String actionCommand = event.getActionCommand();
	        if(actionCommand.equals("MGMemberPanel.save") 
	          ||actionCommand.equals("MGBasicPanel.save")){
	        	MemberGroup group = new MemberGroup(selectedNode.getMemberGroupSeq());
	        	int activeMemberNum = MemberGroupMember.getGroupMemberNum(selectedNode.getMemberGroupSeq(), true);
        	    selectedNode.setUserObject((gMGTreePanel.isExpired(group.getEnd_date()) ? "[X]" : "")+group.getName()+"("+activeMemberNum+")");
        	    ((DefaultTreeModel)gMGTree.getModel()).nodeChanged(selectedNode);
	        }
	    }
		/**
		 * Adds a child node under the currently selected node, expands the selected node, and then
		 * moves the selection to the new node.
		 */
		public void addNewNode(String name, int mg_seq){
			TreePath path = this.getSelectionPath();
			MGNode node = new MGNode(name, mg_seq);
			MGNode selectedNode = (MGNode)path.getLastPathComponent();
			// The node is added directly, not through the model, so no insert event fires. The
			// nodeStructureChanged call below is what makes the tree show the new child.
			selectedNode.add(node);
			this.expandPath(path);
			((DefaultTreeModel)this.getModel()).nodeStructureChanged(selectedNode);
			this.setSelectionPath(new TreePath(node.getPath()));
		}
	}
	
	class MGTreeModelListener implements TreeModelListener {
		public void treeNodesChanged(TreeModelEvent e) {
		    DefaultMutableTreeNode node;
		    node = (DefaultMutableTreeNode)(e.getTreePath().getLastPathComponent());
		  } 
		public void treeNodesInserted(TreeModelEvent e) {}
		public void treeNodesRemoved(TreeModelEvent e) {}
		public void treeStructureChanged(TreeModelEvent e) {}
	}
	
	/**
	 * Draws nodes with their text only. The open, closed and leaf icons are cleared and the label
	 * is always enabled.
	 */
	class MGTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(
	       JTree tree, Object value,
	       boolean sel, boolean expanded,
	       boolean leaf, int row,
	       boolean hasFocus) {
	
	      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
	        String name = (String)node.getUserObject();
		  this.setEnabled(true);
		  this.setOpenIcon(null);
		  this.setClosedIcon(null);
		  this.setLeafIcon(null);
		  // 有些是 file的 icon, 有些是 directory的 icon
	      return this;
	    }
	}
	
	/**
	 * Tree node that carries a group seq along with its display label. The label is the node's
	 * user object.
	 */
	class MGNode extends DefaultMutableTreeNode {
    	private int gMemberGroupSeq = -1;
    	/**
    	 * Keeps the label given at construction. The setUserObject call in MGTree.actionPerformed
    	 * does not update this field.
    	 */
    	private String gName = "";
    	public int getMemberGroupSeq(){
    		return gMemberGroupSeq;
    	}
    	public String getName(){
    		return gName;
    	}
    	MGNode(String name, int memberGroupSeq){
    		super(name);
    		gMemberGroupSeq = memberGroupSeq;
    		gName = name;
    	}
	}
	
	/**
	 * Non-modal dialog that creates a child group under the selected tree node. It shows itself as
	 * soon as it is constructed.
	 */
	public class MGAddGroupDialog extends DataDialog{
		private MemberGroupDialog parentDialog;
		private JButton addB;
		private JButton cancelB;
		private JTextField nameTF;
		private DateTextField startDateDT, endDateDT;
		public MGAddGroupDialog(MemberGroupDialog dialog){
			super(dialog, "新增子群組", false);
			parentDialog = dialog;
			this.setLayout();
			this.setEventHandler();
			this.setVisible(true);
		}
		public void setLayout(){
			addB = new JButton("新增");
			cancelB = new JButton("取消");
			nameTF = new JTextField();
			startDateDT = new DateTextField();
			endDateDT = new DateTextField();
			// Table of three columns and four 30-pixel rows inside a 320 by 170 area: name, start
			// date, end date, then the add and cancel buttons.
			TableLayout layout = new TableLayout(this, 320, 170, 10, 10);
			layout.addTable(new int[]{65, 150, 40}, new int[]{30, 30, 30, 30});
			layout.addCell(new JLabel("名稱"), 0, 0, 1, 0);
			layout.addCell(nameTF, 1, 0, 10, 0, 150, -1);
			layout.addCell(new JLabel("生效日期"), 0, 1, 1, 0);
			layout.addCell(startDateDT, 1, 1, 10, 0);
			layout.addCell(new JLabel("終止日期"), 0, 2, 1, 0);
			layout.addCell(endDateDT, 1, 2, 10, 0);
			layout.addCell(addB, 1, 3, -1, 0, 80, -1);
			layout.addCell(cancelB, 2, 3, 1, 0, 80, -1);
		}
		public void setEventHandler(){
			addB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onAdd(evt);}});
			cancelB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel(evt);}});
		}
		/**
		 * The insert happens only after all three fields pass validation. Once the group is
		 * stored, the dialog closes and the tree gains the new node.
		 */
		public void onAdd(ActionEvent evt){
			Validation validation = new Validation();
			validation.add(nameTF.getText(), "名稱", "R");
			validation.add(startDateDT.getInput(), "生效日期", "R,D");
			validation.add(endDateDT.getInput(), "終止日期", "R,D");
			if(!validation.isValid()){
				return;
			}
			DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", .5);
			// The parent seq comes from the tree selection at the moment of the click. If nothing
			// is selected, -1 is passed.
			int newMGSeq = MemberGroup.insert(gMGTree.getCurrentNodeMGSeq(), nameTF.getText(), startDateDT.getDate(), endDateDT.getDate());
			wait_dialog.dispose();
			this.dispose();
			// A new group has no members yet, so its label is built locally with "(0)" instead of
			// being re-queried. It must run before any selection change, because addNewNode
			// attaches the node under the current selection.
			gMGTree.addNewNode(nameTF.getText() +"(0)", newMGSeq);
			// Lets the parent dialog switch to the new group. This presumably rebuilds the detail
			// panels through renewDetailPanels.
			parentDialog.onSelectTreeNode(newMGSeq, -1);
		}
		public void onCancel(ActionEvent evt){
			this.dispose();
		}
	}
	
	/**
	 * Edits the name, start and end dates and display order of the current group, starting from
	 * the values in gGroup.
	 */
	public class MGBasicPanel extends TableLayout{
		private String gName = Lang.set("群組設定");
		private JTextField nameTF;
		private DateTextField startDateDT, endDateDT;
		private JTextField displaySeqTF;
		private JButton saveB, cancelB;
		public String getName(){
			return this.gName;
		}
		public MGBasicPanel(int mg_seq){
			super(510, 460, 5, 10);
			this.setLayout();
			this.setEventHandler();
		}
		public void setLayout(){
			nameTF = new JTextField(gGroup.getName());
			startDateDT = new DateTextField(gGroup.getStart_date());
			endDateDT = new DateTextField(gGroup.getEnd_date());
			displaySeqTF = new JTextField(String.valueOf(gGroup.getDisplay_seq()));
			saveB = new JButton("確定");
			cancelB = new JButton("取消");
			// Without the modify privilege the fields can still be edited, but the change cannot
			// be saved.
			saveB.setEnabled(gCanModify);
        	this.addTable(new int[]{60, 0}, new int[] {30,30,30,30});
        	this.addCell(new JLabel("名稱"), 0, 0, 1, 0);
        	this.addCell(nameTF, 1, 0, 10, 0, 160, -1);
        	this.addCell(new JLabel("生效日期"), 0, 1, 1, 0);
        	this.addCell(startDateDT, 1, 1, 10, 0);
        	this.addCell(new JLabel("終止日期"), 0, 2, 1, 0);
        	this.addCell(endDateDT, 1, 2, 10, 0);
        	this.addCell(new JLabel("排列次序"), 0, 3, 1, 0);
        	this.addCell(displaySeqTF, 1, 3, 10, 0, 80, -1);
        	// This note shares cell (1, 3) with displaySeqTF and is offset 95 pixels so it sits to
        	// the right of the 80-pixel field.
        	this.addCell(new JLabel("在同級中數值愈小,排列愈高. 需重開會眾會眾群組才可生效"), 1, 3, 95, 0);
        	this.addYSpace(310);
        	addTable(new int[]{420, 0}, new int[]{30});
        	addCell(saveB, 0, 0, 1, 0);
        	addCell(cancelB, 1, 0, 1, 0);
		}
		public void setEventHandler(){
			// The tree looks for this action command to know it should rebuild the selected node's
			// label.
			saveB.setActionCommand("MGBasicPanel.save");
			saveB.addActionListener(gMGTree);
			saveB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onSave();}});
			cancelB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel();}});
		}
        /**
         * Integer.parseInt runs only after the display order has passed the validation rules, so
         * non-numeric text never reaches it.
         */
        public void onSave(){
			Validation validation = new Validation();
			validation.add(nameTF.getText(), "名稱", "R");
			validation.add(startDateDT.getInput(), "生效日期", "R,D");
			validation.add(endDateDT.getInput(), "終止日期", "R,D");
			validation.add(displaySeqTF.getText(), "排列次序", "R,I,GEZ");
			if(!validation.isValid()){
				return;
			}
			DataDialog wait_dialog = WinUtil.getWaitingDialog(gParentDialog, "資料處理中, 請等候...", .5);
			MemberGroup.update(gGroup.getMember_group_seq(), nameTF.getText(), startDateDT.getDate(), endDateDT.getDate(), Integer.parseInt(displaySeqTF.getText()));
			wait_dialog.dispose();
        }
        /**
         * Cancel closes the whole parent dialog, not just this tab. Unsaved edits in the other
         * panels are discarded as well.
         */
        public void onCancel(){
			gParentDialog.dispose();
        }
	}
	
	/**
	 * Lists the current group's member rows with editable start date, end date and remark columns.
	 * Rows can be added through MGAddMemberDialog, and the whole list is written back on save.
	 */
	public class MGMemberPanel extends TableLayout{
		private String gName = Lang.set("所屬會眾");
		private JButton addMemberB, saveB, cancelB, searchB;
		private JTextField nameTF;
		/**
		 * Live list of member rows for the group. Table edits, added rows and the expired flags
		 * all end up here, and onSave stores exactly this list.
		 */
		private RecordList gMemberGroupMembers;
		private ScrollList gMemberGroupMemberSL;
		public String getName(){
			return this.gName;
		}
		public MGMemberPanel(int mg_seq){
			super(510, 460, 5, 10);
			MemberGroupMember mgm = new MemberGroupMember(mg_seq);
			gMemberGroupMembers = mgm.getItems();
			// Fills the "expired" column that the gray row colouring and the duplicate check below
			// rely on.
			MemberGroupMember.markExpired(gMemberGroupMembers);
			this.setLayout();
			this.setEventHandler();
		}
		public void setLayout(){
			addMemberB = new JButton("加入會眾");
			saveB = new JButton("確定");
			cancelB = new JButton("取消");
			searchB = new JButton("搜尋");
			nameTF = new JTextField("");
			addMemberB.setEnabled(gCanModify);
			saveB.setEnabled(gCanModify);
			gMemberGroupMemberSL = new ScrollList(485, 400, 
				gMemberGroupMembers, 
				new int[]{200, 80, 80, 110}, 
				new String[]{"姓名", "生效日期", "終止日期", "備註"},
				new String[]{Member.DISPLAY_NAME, MemberGroupMember.START_DATE, MemberGroupMember.END_DATE, MemberGroupMember.REMARK},
				new boolean[]{false, true, true, true});
			gMemberGroupMemberSL.setEditing_mode(true);
			gMemberGroupMemberSL.setDateTextFieldColumn(MemberGroupMember.START_DATE);
			gMemberGroupMemberSL.setDateTextFieldColumn(MemberGroupMember.END_DATE);
			// Rows whose expired value is "Y" are drawn light gray.
			gMemberGroupMemberSL.setMatchedRowProperties(
				new String[]{"expired"}, 
				new String[]{"Y"}, 
				Color.lightGray, 
				false);
        	this.addTable(new int[]{0}, new int[] {400});
        	this.addCell(gMemberGroupMemberSL, 0, 0, -1, 0);
        	this.addTable(new int[]{100,170,100, 50, 0}, new int[] {30,30});
        	this.addCell(new JLabel("灰色項目表示已超過終止日期"), 0, 0, -1, 0);
        	this.addCell(addMemberB, 0, 1, -1, 0);
        	this.addCell(nameTF, 1, 1, 1, 0, 150, -1);
        	this.addCell(searchB, 2, 1, -1, 0);
        	this.addCell(saveB, 3, 1, 1, 0);
        	this.addCell(cancelB, 4, 1, 1, 0);
		}
		public void setEventHandler(){
			addMemberB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onAddMember();}});
			saveB.setActionCommand("MGMemberPanel.save");
			saveB.addActionListener(gMGTree);
			saveB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onSave();}});
			cancelB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel();}});
			searchB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onSearchMember();}});
		}
        private void onChangeMemberList(){
        	MemberGroupMember.markExpired(gMemberGroupMembers);
        	gMemberGroupMemberSL.fireDataChanged();
        }
        private void onAddMember(){
        	// Passes the live member list so the dialog can leave out members already active in
        	// this group.
        	new MGAddMemberDialog(gParentDialog, gMemberGroupMembers);
        }
        /**
         * Case-insensitive substring search that starts on the row after the current selection and
         * stops at the end without wrapping. For example, with row 2 selected the scan starts at
         * row 3. With no selection it starts at row 0. When nothing matches, the selection does
         * not change.
         */
        private void onSearchMember(){
        	int selrow = gMemberGroupMemberSL.getSelectedRow();
        	selrow = selrow == -1 ? 0 : selrow+1;
        	int newselrow = -1;
        	for(int i = selrow; i < gMemberGroupMembers.size(); i++){
        		String name = gMemberGroupMembers.getS(Member.DISPLAY_NAME, i).toLowerCase();
        		if(name.indexOf(nameTF.getText().toLowerCase())>=0){
        			newselrow = i;
        			break;
        		}
        	}
        	if(newselrow != -1){
        		gMemberGroupMemberSL.setSelectedRow(newselrow, 0);
        	}
        }
        /**
         * Appends one new row per chosen member, all sharing the dialog's start and end dates. The
         * display name is copied in because createMemberHashMap receives only the seq. The rows
         * are not stored until onSave.
         */
        public void onFinishAddMember(RecordList members, Timestamp startDate, Timestamp endDate){
        	RecordList rows = (RecordList)gMemberGroupMemberSL.getTableData();
        	for(int i = 0; i < members.size(); i++){
				ComparableHashMap row = MemberGroupMember.createMemberHashMap(gMGSeq, members.getInteger("member_seq", i), startDate, endDate);
				row.put(Member.DISPLAY_NAME, members.getS(Member.DISPLAY_NAME, i));
        		rows.add(row);
        	}
        	// New rows need their expired flag set before the table repaints, so that rows with
        	// past end dates show up gray.
        	MemberGroupMember.markExpired(rows);
        	gMemberGroupMemberSL.fireDataChanged();
        }
        public void onSave(){
			Validation validation = new Validation();
			for(int i = 0; i < gMemberGroupMembers.size(); i++){
				// Each row's dates are turned back into text for validation. The message names the
				// 1-based row, so row index 0 is reported as item 1.
				validation.add(TimeUtil.getStringByDate(gMemberGroupMembers.getT(MemberGroupMember.START_DATE, i)), "會眾群組的第" + (i+1) + "項的生效日期", "R,D");
				validation.add(TimeUtil.getStringByDate(gMemberGroupMembers.getT(MemberGroupMember.END_DATE, i)), "會眾群組的第" + (i+1) + "項的終止日期", "R,D");
			}
			// Recompute the expired flags from the dates edited in the table before they are
			// checked and stored.
			MemberGroupMember.markExpired(gMemberGroupMembers);
			String duplicatedMemberName = getNonExpiredDuplicatedMemberName();
			// An empty string means no member has two active rows. Any other value fails
			// validation with that member's name in the message.
			validation.add(duplicatedMemberName.equals(""), duplicatedMemberName + "同時有多過一項生效中", "RT");
			if(!validation.isValid()){
				return;
			}
			DataDialog wait_dialog = WinUtil.getWaitingDialog(gParentDialog, "資料處理中, 請等候...", .5);
        	MemberGroupMember.update(gMGSeq, gMemberGroupMembers);
        	wait_dialog.dispose();
        }
        /**
         * Finds a member who has more than one non-expired row. It sorts those rows by member seq
         * and compares neighbours. For example, sorted seqs 5, 7, 7 match at i = 1, and the name
         * of row 1 is returned. With fewer than two active rows the loop body never runs and "" is
         * returned.
         */
        private String getNonExpiredDuplicatedMemberName(){
			RecordList nonExpiredMemberIdentities =
				gMemberGroupMembers.getGroupItems("expired", "N");
			nonExpiredMemberIdentities.sort(MemberGroupMember.MEMBER_SEQ);
			for(int i = 0; i < nonExpiredMemberIdentities.size()-1; i++){
				int memberSeq1 = nonExpiredMemberIdentities.getI(MemberGroupMember.MEMBER_SEQ, i);
				int memberSeq2 = nonExpiredMemberIdentities.getI(MemberGroupMember.MEMBER_SEQ, i+1);
				if(memberSeq1 == memberSeq2){
					return nonExpiredMemberIdentities.getS(Member.DISPLAY_NAME, i);
				}
			}
			return "";
        }
        public void onCancel(){
			gParentDialog.dispose();
        }
	}
	
	/**
	 * Non-modal picker that lists eligible members with a selection checkbox. It hands the checked
	 * ones, with one shared pair of dates, to MGMemberPanel.onFinishAddMember.
	 */
	public class MGAddMemberDialog extends DataDialog{
		private JButton addMemberB, searchB, cancelB;
		private JCheckBox selectAllCB;
		private JTextField member_idTF, nameTF;
		private DateTextField startDateDT, endDateDT;
		private ScrollList gMemberSL;
		/**
		 * gAddedMGMembers is the member panel's own row list, used to leave out members who are
		 * already active in this group.
		 */
		private RecordList gMembers, gAddedMGMembers;
		public MGAddMemberDialog(DataDialog dialog, RecordList addedMGMembers){
			super(dialog, "加入會眾", false);
			gAddedMGMembers = addedMGMembers;
			gMembers = this.getAllowedMembers("", "");
			this.setLayout();
			this.setEventHandler();
			this.setVisible(true);
		}
		/**
		 * Chooses candidates filtered by name and member id, and reads gMGSeq to decide which way
		 * to do it.
		 */
		private RecordList getAllowedMembers(String name, String member_id){
			RecordList members;
			if(gMGSeq == MemberGroup.ROOT_GROUP_SEQ){
				/** 最上層*/
				RecordList membersInRoot = MemberGroupMember.getMemberInGroup(MemberGroup.ROOT_GROUP_SEQ, name, member_id);
				MemberGroupMember.markExpired(membersInRoot);
	    		RecordList nonExpiredMembersInRoot = membersInRoot.getGroupItems("expired", "N");
	    		// uniq is applied after sorting on the member seq, so that rows with the same seq
	    		// are next to each other.
	    		membersInRoot.sort(MemberGroupMember.MEMBER_SEQ);
	    		RecordList uniqueMembersInRootList = membersInRoot.uniq(new String[]{MemberGroupMember.MEMBER_SEQ});
	    		RecordListSet set = new RecordListSet(uniqueMembersInRootList, nonExpiredMembersInRoot, new String[]{MemberGroupMember.MEMBER_SEQ});
	    		members = set.getLeftOnly();
			}
			else{
				/** 下層*/
				MemberGroup mg = new MemberGroup(gMGSeq);
				// For a child group, the candidates are the parent group's non-expired members,
				// set against this group's non-expired rows on member seq. Someone who is active
				// in the parent but only has expired rows here can be offered again.
				RecordList membersInParent = MemberGroupMember.getMemberInGroup(mg.getParent_group_seq(), name, member_id);
				MemberGroupMember.markExpired(membersInParent);
	    		RecordList nonExpiredMembersInParent = membersInParent.getGroupItems("expired", "N");
	    		RecordList nonExpiredAddedMembers = gAddedMGMembers.getGroupItems("expired", "N");
	    		RecordListSet set = new RecordListSet(nonExpiredMembersInParent, nonExpiredAddedMembers, new String[]{MemberGroupMember.MEMBER_SEQ});
	    		members = set.getLeftOnly();
			}
			return members;
		}
		public void setLayout(){
			member_idTF = new JTextField();
			nameTF = new JTextField();
			startDateDT = new DateTextField(gGroup.getStart_date());
			endDateDT = new DateTextField(gGroup.getEnd_date());
			gMemberSL = new ScrollList(560, 360, gMembers, 
	        	new int[]{120, 370, 40}, 
	        	new String[]{"會眾編號", "姓名", "選取"}, 
	        	new String[]{"member_id", Member.DISPLAY_NAME, "selected"}, 
	        	new boolean[]{false, false, true});
			// The selection column stores "Y" or "N" as checked or unchecked. onAddMember and
			// onSelectAll read and write those values.
			gMemberSL.setCheckBoxYNColumn("selected", "Y", "N");
			searchB = new JButton("搜尋");
			selectAllCB = new JCheckBox("列表全選", false);
			addMemberB = new JButton("加入");
			cancelB = new JButton("取消");
			// Enter in the dialog runs the search.
			this.setDefaultButton(searchB);
			TableLayout layout = new TableLayout(this, 600, 570, 5, 10);
			layout.addTable(new int[]{80, 250, 125, 0}, new int[]{30,30,30});
			layout.addCell(new JLabel("姓名"), 0, 0, 1, 0);
			layout.addCell(nameTF, 1, 0, 20, 0, 200, -1);
			layout.addCell(selectAllCB, 2, 0, 20, 0);
			layout.addCell(searchB, 3, 0, -1, 0, 115, -1);
			layout.addCell(new JLabel("會眾編號"), 0, 1, 1, 0);
			layout.addCell(member_idTF, 1, 1, 20, 0, 200, -1);
			layout.addYSpace(15);
			layout.addTable(new int[]{0}, new int[]{365});
			layout.addCell(gMemberSL, 0, 0, -1, -1);
			layout.addYSpace(15);
			layout.addTable(new int[]{100, 100, 100, 100, 100, 70}, new int[]{30});
			layout.addCell(new JLabel("生效日期"), 0, 0, 1, 0);
			layout.addCell(startDateDT, 1, 0, 10, 0);
			layout.addCell(new JLabel("終止日期"), 2, 0, 1, 0);
			layout.addCell(endDateDT, 3, 0, 10, 0);
			layout.addCell(addMemberB, 4, 0, 1, 0);
			layout.addCell(cancelB, 5, 0, 1, 0);
		}
		public void setEventHandler(){
			searchB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onSearch(evt);}});
			addMemberB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onAddMember(evt);}});
			cancelB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel(evt);}});
			selectAllCB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onSelectAll(evt);}});
			// Pressing space toggles the selected row's checkbox.
			gMemberSL.getViewport().getView().addKeyListener(
				new KeyAdapter(){public void keyPressed(KeyEvent evt){if(evt.getKeyCode()==KeyEvent.VK_SPACE){onSelect(null);}}});
		}
        /**
         * Re-queries with the current filters and replaces gMembers. Checks made before the search
         * are not carried over to the new list.
         */
        public void onSearch(ActionEvent evt){
        	gMembers = this.getAllowedMembers(nameTF.getText(), member_idTF.getText());
        	gMemberSL.refreshTable(gMembers);
        }
        /**
         * Flips the row's value between "Y" and "N". Any value other than "Y" becomes "Y". Only
         * the changed row is redrawn. Nothing happens when no row is selected.
         */
        public void onSelect(ActionEvent evt){
			int selrow = gMemberSL.getSelectedRow();
			if (selrow == -1) return;
			ArrayList rows = gMemberSL.getTableData();
			String selected = ArrayUtil.getString("SELECTED", selrow, rows);
		    ArrayUtil.setString("SELECTED", selected.equals("Y") ? "N" : "Y", selrow, rows);
		    gMemberSL.refreshTableRow(selrow);
        }
        /**
         * Needs at least one checked row and valid start and end dates. The checked rows go to the
         * member panel, and then the dialog closes.
         */
        public void onAddMember(ActionEvent evt){
			Validation validation = new Validation();
      boolean isSelected = false;
      for(int i=0; i < gMembers.size(); i++) {
        if(gMembers.getS("selected", i).equals("Y")) {
          isSelected = true;
        }
      }
      validation.add(isSelected, "必須最少選擇一個會眾", "RT");              
			validation.add(TimeUtil.getStringByDate(startDateDT.getDate()), "生效日期", "R,D");
			validation.add(TimeUtil.getStringByDate(endDateDT.getDate()), "終止日期", "R,D");
			if(!validation.isValid()){
				return;
			}
			gMGMemberPanel.onFinishAddMember(gMembers.getGroupItems("selected", "Y"), startDateDT.getDate(), endDateDT.getDate());
			this.dispose();
        }
        /**
         * Sets every listed row to match the state of the select-all box, so unticking it clears
         * all checks.
         */
        public void onSelectAll(ActionEvent evt){
			ArrayList rows = gMemberSL.getTableData();
			for(int i = 0; i < rows.size(); i++){
				ArrayUtil.setString("selected", selectAllCB.isSelected() ? "Y" : "N" , i , rows);
			}
			gMemberSL.refreshTable(rows);
		}
        private void onCancel(ActionEvent evt){
        	this.dispose();
        }
	}

	/**
	 * Lists the current group's privileges with editable name, code and active checkbox, and
	 * writes the defined ones back on save.
	 */
	public class MGPrivilegePanel extends TableLayout{
		private String gName = Lang.set("群組權限");
		private JButton addB, delB, saveB, cancelB;
		private RecordList gMemberGroupPrivileges;
		private ScrollList gPrivilegeSL;
		public String getName(){
			return this.gName;
		}
		public MGPrivilegePanel(int mg_seq){
			super(510, 460, 5, 10);
			MemberGroupPrivilege mgp = new MemberGroupPrivilege(mg_seq);
			gMemberGroupPrivileges = mgp.getItems();
			// Marks system privileges in the loaded rows, presumably filling the TYPE values that
			// the row colouring below matches on.
			MemberGroupPrivilege.markSystemPrivilege(gMemberGroupPrivileges);
			this.setLayout();
			this.setEventHandler();
		}
		public void setLayout(){
			addB = new JButton("加入權限");
			delB = new JButton("刪除權限");
			saveB = new JButton("確定");
			cancelB = new JButton("取消");
			addB.setEnabled(gCanModify);
			delB.setEnabled(gCanModify);
			saveB.setEnabled(gCanModify);
			gPrivilegeSL = new ScrollList(485, 400, gMemberGroupPrivileges,
				new int[]{300, 130, 40}, 
				new String[]{"名稱", "編碼", "生效"}, 
				new String[]{MemberGroupPrivilege.NAME, MemberGroupPrivilege.CODE, MemberGroupPrivilege.STATUS}, 
				new boolean[]{true, true, true});
			gPrivilegeSL.setEditing_mode(true);
			// The status column is shown as a checkbox: checked stores "A" and unchecked stores
			// "D".
			gPrivilegeSL.setCheckBoxYNColumn(MemberGroupPrivilege.STATUS, "A", "D");
			// A parent seq of -1 identifies a top-level group. There, system-type rows are green.
			// In other groups, parent-type rows are light gray.
			if(gGroup.getParent_group_seq() == -1){
				/** 上層群組*/
				gPrivilegeSL.setMatchedRowProperties(
				  new String[]{MemberGroupPrivilege.TYPE},
				  new String[]{MemberGroupPrivilege.TYPE__SYSTEM},
				  Color.GREEN,
				  true);
		  }
		  else{
	  			/** 非上層群組*/
	  			gPrivilegeSL.setMatchedRowProperties(
				  new String[]{MemberGroupPrivilege.TYPE},
				  new String[]{MemberGroupPrivilege.TYPE__PARENT},
				  Color.LIGHT_GRAY,
				  false);
	  		}
        	this.addTable(new int[]{0}, new int[] {400});
        	this.addCell(gPrivilegeSL, 0, 0, -1, 0);
        	this.addTable(new int[]{100, 100, 220, 0}, new int[] {30,30});
        	this.addCell(new JLabel("灰色項目是上層繼承而來的權限. 綠色項目為系統內定的,不可修改其編碼,否則會影響運作"), 0, 0, -1, 0);
        	this.addCell(addB, 0, 1, -1, 0);
        	this.addCell(delB, 1, 1, -1, 0);
        	this.addCell(saveB, 2, 1, 1, 0);
        	this.addCell(cancelB, 3, 1, 1, 0);
		}
		public void setEventHandler(){
			addB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onAddPrivilege();}});
			delB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onDelPrivilege();}});
			saveB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onSave();}});
			cancelB.addActionListener(
				new ActionListener(){public void actionPerformed(ActionEvent evt){onCancel();}});
		}
        /**
         * Adds a blank defined privilege that is active ("A") and has seq -1, marking a row not
         * yet stored. The empty name and code fail validation until they are filled in.
         */
        private void onAddPrivilege(){
        	ComparableHashMap row = new ComparableHashMap();
        	row.put(MemberGroupPrivilege.MEMBER_GROUP_PRIVILEGE_SEQ, -1);
        	row.put(MemberGroupPrivilege.MEMBER_GROUP_SEQ, gMGSeq);
        	row.put(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE);
        	row.put(MemberGroupPrivilege.NAME, "");
        	row.put(MemberGroupPrivilege.CODE, "");
        	row.put(MemberGroupPrivilege.STATUS, "A");
        	gMemberGroupPrivileges.add(row);
        	MemberGroupPrivilege.markSystemPrivilege(gMemberGroupPrivileges);
        	gPrivilegeSL.fireDataChanged();
        }
        /**
         * The confirmation comes first, and then the selected row is removed from the table data
         * only. Nothing is written until onSave.
         */
        private void onDelPrivilege(){
			if(!WinUtil.getConfirm(
				this, 
				"刪除權限可能影響使用者, 請完全了解刪除後的影響. 是否進行刪除?")){
				return;
			}
			int sel_row = gPrivilegeSL.getSelectedRow();
			if(sel_row == -1){
				return;
			}
			ArrayList rows = gPrivilegeSL.getTableData();
			rows.remove(sel_row);
			gPrivilegeSL.fireDataChanged();
        }
        /**
         * A top-level group validates and saves every row. Other groups handle only their own
         * defined rows, so inherited rows are neither checked nor sent to update.
         */
        public void onSave(){
          RecordList definePrivileges;
          // 上層群組
          if(gGroup.getParent_group_seq() == -1) {
            definePrivileges = gMemberGroupPrivileges;
          } else {
            definePrivileges = gMemberGroupPrivileges.getGroupItems(MemberGroupPrivilege.TYPE, MemberGroupPrivilege.TYPE__DEFINE);
          }
          // 驗證資料
          Validation validation = new Validation();
          // Name and code are both required. Messages count rows from 1 within the filtered list,
          // not within the displayed table.
          for(int i = 0; i < definePrivileges.size(); i++) {
            validation.add(definePrivileges.getS(MemberGroupPrivilege.NAME, i), "群組權限的第" + (i+1) + "項的名稱", "R");
            validation.add(definePrivileges.getS(MemberGroupPrivilege.CODE, i), "群組權限的第" + (i+1) + "項的編碼", "R");
          }
          // 群組權限中有相同名稱  
          int dupNameRow = definePrivileges.getColNonUniqueIndex(new String[]{MemberGroupPrivilege.NAME});
          if(dupNameRow!= -1) {
            validation.add(dupNameRow == -1, "群組權限中有相同名稱" + definePrivileges.getS(MemberGroupPrivilege.NAME, dupNameRow), "RT");
          }
          // 群組權限中有相同編碼          
          int dupCodeRow = definePrivileges.getColNonUniqueIndex(new String[] {MemberGroupPrivilege.CODE});
          if(dupCodeRow!= -1) {
            validation.add(dupCodeRow == -1, "群組權限中有相同編碼"+ definePrivileges.getS(MemberGroupPrivilege.CODE, dupCodeRow), "RT");            
          }
          if(!validation.isValid()){
            return;
          }

          // 處理開始
          DataDialog wait_dialog = WinUtil.getWaitingDialog(gParentDialog, "資料處理中, 請等候...", .5);
          // The parent seq is passed along with the rows. It is -1 for a top-level group, the same
          // test used above to pick which rows to save.
          MemberGroupPrivilege.update(gMGSeq, gGroup.getParent_group_seq(), definePrivileges);
          wait_dialog.dispose();
        }
        public void onCancel(){
			gParentDialog.dispose();
        }
	}
}

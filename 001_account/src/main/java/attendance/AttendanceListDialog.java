/*
 * Shows one activity's attendance for editing: header labels describe the activity, totals count
 * attending and late members, one editable table holds per-member check-in rows and another holds
 * extra headcounts per member group. The constructor loads both record lists. The two scroll lists
 * edit them in memory, and Attendance.update writes both back together only after Save passes
 * validation; Cancel discards the edits. An inner dialog lists members of the activity's allowed
 * groups, lets the user tick some and choose a check-in time, and hands the ticked rows to
 * onFinishAddMember, which merges them into g_Items. The editing buttons are enabled only for
 * users with the activityModify privilege.
 */
package attendance;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.Member;
import member.MemberGroup;

import system.MasterCode;
import system.SystemCode;
import system.User;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList;
import ui.ScrollList2;
import ui.TableLayout;
import ui.TimeTextField;

import util.ArrayUtil;
import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Validation;
import util.WinUtil;

import org.beldatec.venue.Venue;

/**
 * 上課出席頁面
 */
public class AttendanceListDialog extends DataDialog {
	/**
	 * Key of the activity being edited; onSave and the add-member dialog's member queries both use
	 * it.
	 */
	private int		g_Activity_seq = -1;
	private Activity	g_Activity;
	private ScrollList	itemSL;					// 出席會眾及時間
	/**
	 * Attendance rows for the activity; a member may have more than one row. The add-member dialog
	 * receives this same reference so it can mark members already present.
	 */
	private RecordList	g_Items;
	private ScrollList2	groupSL;
	/**
	 * Member groups linked to the activity, each carrying an editable HEADCOUNT of extra
	 * attendance.
	 */
	private RecordList	g_Amgs;
	private JButton		saveB, cancelB, addB, delB,
						deleteAllB;

	/**
	 * Data is loaded before setLayout because the layout reads g_Activity and computes its totals
	 * from g_Items; setVisible comes last, after the listeners are attached.
	 */
	public AttendanceListDialog(DataDialog owner, int activity_seq) {
		super(owner, "出席記錄列表", false);

		g_Activity_seq = activity_seq;
		g_Activity = new Activity(activity_seq);
		g_Items = Attendance.getAttendanceList(activity_seq);
		g_Amgs  = new ActivityMemberGroup(activity_seq).getItems();

		setLayout();
		setEventHandler();
		setVisible(true);
	}

	public void setLayout() {
		addB = new JButton("加入點到");
		delB = new JButton("刪除點到");
		saveB = new JButton("確定");
		cancelB = new JButton("取消");
		deleteAllB = new JButton("清除所有記錄");

		// Cancel is left enabled for everyone, so users without the privilege can still close the
		// dialog.
		boolean enabled = User.hasPrivilege("activityModify");
		addB.setEnabled(enabled);
		delB.setEnabled(enabled);
		saveB.setEnabled(enabled);
		deleteAllB.setEnabled(enabled);

		TableLayout layout = new TableLayout(this, 600, 600, 5, 10);
		layout.addTable(new int[] {80, 120, 100, 100, 0}, new int[]{15, 15, 15, 15});
		layout.addCell(new JLabel(""), 0, 0, 1, 0);
		layout.addCell(new JLabel(""), 1, 0, 20, 0, 100, -1);
		layout.addCell(new JLabel("聚會類別:"), 0, 1, 1, 0);
		layout.addCell(new JLabel(MasterCode.getName(g_Activity.getType())), 1, 1, 20, 0);
		layout.addCell(new JLabel("聚會名稱:"), 0, 2, 1, 0);
		layout.addCell(new JLabel(g_Activity.getName()),	1, 2, 20, 0, 140, -1);
		layout.addCell(new JLabel("地點:"), 2, 2, 1, 0);
		layout.addCell(new JLabel(new Venue(g_Activity.getVenue_seq()).getName()), 3, 2, 20, 0, 140, -1);
		layout.addCell(new JLabel("日期:"), 0, 3, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByDate(g_Activity.getDate())), 1, 3, 20, 0);
		layout.addCell(new JLabel("講員:"), 2, 3, 1, 0);
		layout.addCell(new JLabel(g_Activity.getLecturer()), 3, 3, 20, 0, 140, -1);

		layout.addTable(new int[] {80, 50, 100, 50, 100, 0}, new int[]{15, 15});
		layout.addCell(new JLabel("聚會開始時間:"), 0, 0, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByTime(g_Activity.getStart_time())), 1, 0, 20, 0);
		layout.addCell(new JLabel("聚會結束時間:"), 2, 0, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByTime(g_Activity.getEnd_time())), 3, 0, 20, 0);
		layout.addCell(new JLabel("遲到時間:"), 4, 0, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByTime(g_Activity.getLate_time())), 5, 0, 20, 0);
		layout.addCell(new JLabel("開始點到時間:"), 0, 1, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByTime(g_Activity.getStart_record_time())), 1, 1, 20, 0);
		layout.addCell(new JLabel("結束點到時間:"), 2, 1, 1, 0);
		layout.addCell(new JLabel(TimeUtil.getStringByTime(g_Activity.getEnd_record_time())), 3, 1, 20, 0);

		layout.addTable(new int[] {80, 0}, new int[]{15});
		layout.addCell(new JLabel("備註:"), 0, 0, 1, 0);
		layout.addCell(new JLabel(g_Activity.getRemark()), 1, 0, 20, 0, 360, -1);

		// 每位會眾只計算一次
		int total_attendance = 0, total_late = 0;
		// Rows are reduced to one per member_seq, so a member with rows at 09:05 and 09:20 counts
		// once, using the in_time of the row kept. Late means strictly after late_time, so a time
		// equal to it is not late. The labels are built once here and do not change as rows are
		// edited.
		RecordList uniq_items = g_Items.uniq(new String[] {"member_seq"});
		for (int i = 0; i < uniq_items.size(); i++) {
			Timestamp in_time = uniq_items.getT(Attendance.IN_TIME, i);
			if (in_time != null)
			{
				total_attendance++;
				if (in_time.after(g_Activity.getLate_time()))
					total_late++;
			}
		}

		layout.addTable(new int[] {80, 100, 80, 150, 0}, new int[]{25});
		layout.addCell(new JLabel("出席人數:"), 0, 0, 1, 0);
		layout.addCell(new JLabel(new Integer(total_attendance).toString()), 1, 0, 20, 0, 360, -1);
		layout.addCell(new JLabel("遲到人數:"), 2, 0, 1, 0);
		layout.addCell(new JLabel(new Integer(total_late).toString()), 3, 0, 20, 0, 360, -1);

		layout.addCell(addB,	4, 0, -1, 0, 80, -1);
		layout.addCell(delB,	4, 0, 1, 0, 80, -1);

		int []  width   = new int[] {125,	220,			50,		45,	  105};
		String[] title  = new String[] {"會眾編號", "姓名", "時間", "豁免", "備註"};
		String[] column = new String[] {"member_id", "display_name", "in_time", "exempt", "remark"};
		// Only time, exemption and remark are editable; member id and name are read-only.
		itemSL = new ScrollList(560, 255, g_Items, width, title, column, new boolean[] {false, false, true, true, true});
		itemSL.setEditing_mode(true);
		// The activity's date is given to the time column, so an entered time belongs to that day.
		itemSL.setTimeTextFieldColumn(Attendance.IN_TIME, g_Activity.getDate());
		// Exemption is stored as the Y/N system codes and shown as a checkbox.
		itemSL.setCheckBoxYNColumn(Attendance.EXEMPT, SystemCode.YN__Y, SystemCode.YN__N);
		layout.addYSpace(10);
		layout.addTable(new int[] {0}, new int[]{255});
		layout.addCell(itemSL, 0, 0, -1, -1);

		width   = new int[] {275, 80};
		title   = new String[] {"會眾群組", "額外出席人次"};
		column  = new String[] {"name", ActivityMemberGroup.HEADCOUNT};
		// Only the headcount column is editable, and it accepts integers.
		groupSL = new ScrollList2(560, 100, g_Amgs, width, title, column, new boolean[] {false, true});
		groupSL.setEditing_mode(true);
		groupSL.setIntegerTextFieldColumn(ActivityMemberGroup.HEADCOUNT);
		layout.addYSpace(10);
		layout.addTable(new int[] {0}, new int[]{100});
		layout.addCell(groupSL, 0, 0, -1, -1);

		layout.addYSpace(15);
		layout.addTable(new int[] {510, 10, 80}, new int[]{30});
		layout.addCell(deleteAllB,	0, 0, -1, 0, 100, -1);
		layout.addCell(saveB,	0, 0, 1,	0);
		layout.addCell(cancelB,	2, 0, -1,	0);
	}

	public void setEventHandler() {
		deleteAllB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onDeleteAll(evt);}});
		addB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onAdd(evt);}});
		delB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onDel(evt);}});
		saveB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onSave(evt);}});
		cancelB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onCancel(evt);}});
	}

	/**
	 * For each chosen member, any existing rows for that member are pulled out of g_Items into
	 * new_members, then a fresh row is added with the given time, exemption N and an empty remark.
	 * The j-- is needed because remove shifts the next row into slot j, which would otherwise be
	 * skipped. All collected rows are appended at the end: with g_Items [A,B,C] and B chosen, the
	 * result is [A,C,B_old,B_new].
	 */
	private void onFinishAddMember(RecordList members, Timestamp in_time) {
		ArrayList new_members = new ArrayList();
		for (int i = 0; i < members.size(); i++) {
			members.setCurrentRow(i);

			int member_seq = members.getI("member_seq");
			for (int j = 0; j < g_Items.size(); j++)
				if (g_Items.getI("member_seq", j) == member_seq) {
					Object obj = g_Items.get(j);
					g_Items.remove(j);
					new_members.add(obj);
					j--;
				}

			ComparableHashMap h = new ComparableHashMap();
			h.put(Attendance.MEMBER_SEQ, new Integer(members.getI("member_seq")));
			h.put("member_id", members.getS("member_id"));
			h.put("display_name", members.getS("display_name"));
			h.put(Attendance.IN_TIME, in_time);
			h.put(Attendance.EXEMPT, SystemCode.YN__N);
			h.put(Attendance.REMARK, "");
			new_members.add(h);
		}
		g_Items.addAll(new_members);

		itemSL.fireDataChanged();
	}

	/**
	 * Passes g_Items so the child dialog can grey out members already listed.
	 */
	private void onAdd(ActionEvent evt) {
		new ALAddMemberDialog(this, g_Items);
	}

	/**
	 * Removes only the selected row from the table data. -1 means no selection, and then nothing
	 * happens. The change is kept in memory until Save.
	 */
	private void onDel(ActionEvent evt) {
		int sel_row = itemSL.getSelectedRow();
		if (sel_row == -1)
			return;

		itemSL.getTableData().remove(sel_row);
		itemSL.fireDataChanged();
	}

	/**
	 * After confirmation, g_Items is replaced by an empty list that the table is pointed at, and
	 * every group headcount is set to 0 in place. The database is untouched until onSave.
	 */
	public void onDeleteAll(ActionEvent evt) {
		if (WinUtil.getConfirm(this, "確定清除所有記錄?")) {
			g_Items = new RecordList();
			itemSL.refreshTable(g_Items);
			for (int i = 0; i < g_Amgs.size(); i++)
				g_Amgs.setI(ActivityMemberGroup.HEADCOUNT, 0, i);
			groupSL.fireDataChanged();
		}
		else
			return;
	}

	/**
	 * Checks every row and group and stops at the first call to isValid if any rule failed; only
	 * then is the data written and the dialog closed.
	 */
	public void onSave(ActionEvent evt) {
		Validation validation = new Validation();
		for (int i = 0; i < g_Items.size(); i++) {
			g_Items.setCurrentRow(i);
			String member_id = g_Items.getS("member_id");
			Timestamp in_time = g_Items.getT("in_time");
			String exempt = g_Items.getS("exempt");
			String remark = g_Items.getS("remark");

			// An exempt row needs a remark even when it has no check-in time.
			if (exempt.equals(SystemCode.YN__Y) && remark.equals(""))
				validation.add(false, "豁免" + member_id + "必須填寫備註", "RT");

			// Rows without a time skip the time rules below.
			if (in_time == null)
				continue;

			// An exempt row's time must be strictly after the late time, so a row at exactly
			// late_time cannot be exempt.
			if (exempt.equals(SystemCode.YN__Y) && !in_time.after(g_Activity.getLate_time()))
				validation.add(false, "豁免" + member_id + "的時間必須後於遲到時間", "RT");

			// A time equal to the end-of-recording time is accepted; only a later one fails.
			if (in_time.after(g_Activity.getEnd_record_time()))
				validation.add(false, member_id + "的出席時間不可後於結束點到時間", "RT");
		}
		for (int i = 0; i < g_Amgs.size(); i++)
		{
			// Each group's headcount is checked against the rule string "R,I,GEZ", with the
			// group's name in the message.
			validation.add(g_Amgs.getI(ActivityMemberGroup.HEADCOUNT, i), g_Amgs.getS("name", i) + "的額外出席人次必須是正整數", "R,I,GEZ");
		}
		if (!validation.isValid())
			return;

		// The waiting dialog stays up for the duration of the update call and is disposed before
		// this dialog closes.
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);

		// Writes the attendance rows and the group headcounts for this activity in one call.
		Attendance.update(g_Activity_seq, g_Items, g_Amgs);

		wait_dialog.dispose();
		dispose();
	}

	public void onCancel(ActionEvent evt) {
		dispose();
	}

	/**
	 * Member picker that reads the outer g_Activity_seq and g_Activity and returns its result
	 * through the outer onFinishAddMember.
	 */
	class ALAddMemberDialog extends DataDialog {
		private JButton			searchB, addMemberB, cancelB;
		private JCheckBox		selectAllCB;
		private JTextField		nameTF;
		private TimeTextField	inTimeDT;
		private ComboBoxNV		member_groupNV;
		private ScrollList2		gMemberSL;
		private RecordList		gMembers, gAddedMembers;

		public ALAddMemberDialog(DataDialog owner, RecordList addedMembers) {
			super(owner, "加入出席會眾", false);

			gAddedMembers = addedMembers;
			// The first load uses an empty name and -1, the same group value the combo box starts
			// with.
			gMembers = getAllowedMembers("", -1);

			setLayout();
			setEventHandler();
			setVisible(true);
		}

		/**
		 * Queries members of the activity's allowed groups filtered by name and group. Each row is
		 * marked added Y or N depending on whether its member_seq already appears in the outer
		 * attendance list, and selected is reset to N. Sorting on added keeps already-listed
		 * members together.
		 */
		private RecordList getAllowedMembers(String name, int member_group_seq) {
			RecordList members = ActivityMemberGroup.getMemberInAllowedGroup(g_Activity_seq, name, member_group_seq);
			for (int i = 0; i < members.size(); i++) {
				members.setCurrentRow(i);
				int member_seq = members.getI("member_seq");
				if (gAddedMembers.indexOf("member_seq", Integer.valueOf(member_seq)) >= 0)
					members.setS("added", SystemCode.YN__Y);
				else
					members.setS("added", SystemCode.YN__N);
				members.setS("selected", SystemCode.YN__N);
			}
			members.sort("added");
			return members;
		}

		public void setLayout() {
			nameTF   = new JTextField();
			// The check-in time defaults to the activity's start time.
			inTimeDT = new TimeTextField(g_Activity.getStart_time());
			searchB  = new JButton("搜尋");
			selectAllCB  = new JCheckBox("列表全選", false);
			addMemberB = new JButton("加入");
			cancelB    = new JButton("取消");
			// Pressing Enter runs a search.
			setDefaultButton(searchB);

			int		[] width   = new int[]   {120,   370,  40};
			String []   title  = new String[]{"會眾編號", "姓名", "選取"};
			String []   column = new String[]{"member_id", Member.DISPLAY_NAME, "selected"};
			boolean [] check   = new boolean[]{false, false, true};
			gMemberSL = new ScrollList2(560, 360, gMembers, width, title, column, check);
			gMemberSL.setEditing_mode(true);
			gMemberSL.setCheckBoxYNColumn("selected", SystemCode.YN__Y, SystemCode.YN__N);
			// Rows for members already in the attendance list are drawn in light gray.
			gMemberSL.setMatchedRowProperties(new String[] {"added"}, new String[] {SystemCode.YN__Y}, Color.lightGray, true);

			ActivityMemberGroup amg = new ActivityMemberGroup(g_Activity_seq);
			RecordList mg = MemberGroup.getGroupNames(amg.getItems(), "name", "member_group_seq");
			// The group filter offers only groups linked to this activity.
			member_groupNV = new ComboBoxNV(mg, "name", "member_group_seq", -1);

			TableLayout layout = new TableLayout(this, 600, 570, 5, 10);
			layout.addTable(new int[] {  80,	250, 125, 0}, new int[]{ 30, 30, 30});
			layout.addCell(new JLabel("姓名"),	0, 0, 1, 0);
			layout.addCell(nameTF,		1, 0,   20, 0, 200, -1);
			layout.addCell(selectAllCB,	2, 0,	 20, 0);
			layout.addCell(searchB,		3, 0,   -1, 0, 115, -1);
			layout.addCell(new JLabel("會眾群組"),	0, 1, 1, 0);
			layout.addCell(member_groupNV, 1, 1, 20, 0, 200, -1);

			layout.addYSpace(15);
			layout.addTable(new int[] {0}, new int[]{365});
			layout.addCell(gMemberSL, 0, 0, -1, -1);

			layout.addYSpace(15);
			layout.addTable(new int[] {100, 100, 100, 100, 100, 70}, new int[]{30});
			layout.addCell(new JLabel("點到時間"),	0, 0, 1, 0);
			layout.addCell(inTimeDT,	1, 0, 10,	0);
			layout.addCell(addMemberB,	4, 0,  1,	0);
			layout.addCell(cancelB,		5, 0,  1,	0);
		}

		public void setEventHandler() {
			// Each key release filters the rows already loaded via searchList without querying
			// again; the Search button runs a new query.
			nameTF.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent evt) {onSearchName(evt);}});
			searchB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onSearch(evt);}});
			addMemberB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onAddMember(evt);}});
			cancelB.addActionListener(new ActionListener()    {public void actionPerformed(ActionEvent evt) {onCancel(evt);}});
			selectAllCB.addActionListener(new ActionListener() 		{public void actionPerformed(ActionEvent evt) {onSelectAll(evt);}});
			// Pressing space in the table toggles the selection of the current row.
			gMemberSL.getViewport().getView().addKeyListener(new KeyAdapter(){
				@Override
				public void keyPressed(KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_SPACE)
					{
						onSelect(null);
					}
				}
			});
		}

		public void onSearchName(KeyEvent evt) {
			gMemberSL.searchList(nameTF.getText());
		}

		public void onSearch(ActionEvent evt) {
			gMemberSL.refreshTable(getAllowedMembers(nameTF.getText(), member_groupNV.getSelectedIntValue()));
			// A fresh query sets every row to unselected, so the select-all box is cleared to
			// match.
			selectAllCB.setSelected(false);
		}

		/**
		 * Flips the selection flag of the selected row between Y and N and redraws only that row.
		 */
		public void onSelect(ActionEvent evt) {
			int selrow = gMemberSL.getSelectedRow();
			if (selrow == -1) return;
			ArrayList v = gMemberSL.getTableData();
			String selected = ArrayUtil.getString("SELECTED", selrow, v);
			ArrayUtil.setString("SELECTED", selected.equals(SystemCode.YN__Y) ? SystemCode.YN__N : SystemCode.YN__Y, selrow, v);

			gMemberSL.refreshTableRow(selrow);
		}

		/**
		 * Requires at least one ticked row and a check-in time. The timestamp is built from the
		 * activity's date string plus the entered time, and only rows with selected Y are handed
		 * back before the picker closes.
		 */
		public void onAddMember(ActionEvent evt) {
			Validation validation = new Validation();
			boolean isSelected = false;
			for (int i = 0; i < gMemberSL.getTableData().size(); i++)
				if (gMemberSL.getTableData().getS("selected", i).equals(SystemCode.YN__Y))
					isSelected = true;
			validation.add(isSelected, "必須最少選擇一個會眾", "RT");
			validation.add(inTimeDT.getText(), "點到時間", "R,T");
			if (!validation.isValid())
				return;

			onFinishAddMember(gMemberSL.getTableData().getGroupItems("selected", SystemCode.YN__Y), inTimeDT.getTime(TimeUtil.getStringByDate(g_Activity.getDate())));
			dispose();
		}

		/**
		 * Sets every loaded row, greyed ones included, to the checkbox's state.
		 */
		public void onSelectAll(ActionEvent evt) {
			RecordList r = gMemberSL.getTableData();
			for (int i = 0; i < r.size(); i++) {
				ArrayUtil.setString("selected", selectAllCB.isSelected() ? SystemCode.YN__Y : SystemCode.YN__N, i, r);
			}
			gMemberSL.refreshTable(r);
		}

		private void onCancel(ActionEvent evt) {
			dispose();
		}
	}
}

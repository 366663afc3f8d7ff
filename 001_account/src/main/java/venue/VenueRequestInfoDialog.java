/*
 * Edits one venue booking request in a non-modal dialog: venue, status, dates, time span, group,
 * purpose, head count, applicant, remark and a table of requested equipment. One constructor loads
 * an existing request, either to update it or as a copy template for a new one. The other seeds a
 * new request from an activity's dates and times. Both build the widgets, compute each equipment
 * row's available quantity, wire the listeners and show the dialog, in that order. Saving
 * validates the form, checks time conflicts for venues that disallow overlap, calls update or
 * insert once per selected date, refreshes the owning list dialog and closes.
 */
package venue;

import attendance.ActivityListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.Member;
import member.MemberGroup;
import member.MemberGroupMember;

import org.beldatec.common.Config;
import system.Lang;
import system.MasterCode;
import system.SystemCode;
import system.User;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DatePicker;
import ui.DateTextField;
import ui.ScrollList2;
import ui.TableLayout;
import ui.TimeTextField;

import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;
import org.beldatec.venue.Venue;
import org.beldatec.venue.VenueEquipment;
import org.beldatec.venue.VenueRequest;
import org.beldatec.venue.VenueRequestEquipment;

/**
 * The status choices and the save button depend on the user's privileges and the request's current
 * status. Equipment availability is recomputed when the dates or times change, and item rows are
 * pruned when the venue changes.
 */
public class VenueRequestInfoDialog extends DataDialog {

	private ComboBoxNV venueNV;
	private ComboBoxCN statusCN;
	private DatePicker dateDP;
	private TimeTextField start_timeTT;
	private TimeTextField end_timeTT;
	private ComboBoxNV member_groupNV;
	private ComboBoxCN purposeCN;
	private JTextField remarkTF;
	private JTextField user_numTF;
	private JTextField max_userTF;
	private AutoComboBoxNV memberNV;
	private DateTextField entry_dateDT;
	private ComboBoxNV add_equipment_idNV;
	private ScrollList2 itemSL;
	private JButton add_itemB;
	private JButton del_itemB;
	private JButton saveB;
	private JButton cancelB;
	
	/**
	 * The request being edited. Its fields seed every widget in setEditLayout, and its sequence is
	 * passed to the availability and overlap queries.
	 */
	private VenueRequest g_VenueRequest = null;
	/**
	 * Equipment rows loaded for the request and handed to the item table as its data.
	 */
	private RecordList g_Items;
	/**
	 * True for updates. It sets the edit title, makes onSave call update instead of insert, and,
	 * unless adding from an activity, turns the date picker's flag off.
	 */
	private boolean g_IsUpdate = false;
	/**
	 * Set only by the activity constructor. It makes the date picker receive g_ActivityDates and
	 * makes onSave refresh an ActivityListDialog owner instead of a VenueRequestListDialog.
	 */
	private boolean g_IsAddFromActivity = false;
	
	/**
	 * Date strings from the activity. The first one anchors the request's start and end times.
	 */
	private ArrayList g_ActivityDates;
	
	public VenueRequestInfoDialog(DataDialog owner, int venue_request_seq, boolean isUpdate) {
		super(owner, "新增場地申請", false);
		if( isUpdate )
			this.setTitle("修改場地申請");
		g_IsUpdate = isUpdate;
		g_VenueRequest = new VenueRequest(venue_request_seq);
		VenueRequestEquipment equipment = new VenueRequestEquipment(venue_request_seq);
		g_Items = equipment.getItems();
		// A real sequence without update means the loaded request serves as a template for a new
		// one, so resetForCopy runs before any widget reads it. Sequence -1 starts blank.
		if( ! g_IsUpdate && venue_request_seq != -1 )
			g_VenueRequest.resetForCopy();
		initLayout();
	}
	
	public VenueRequestInfoDialog(DataDialog owner, int venue_seq, int member_seq, ArrayList dates, 
			String start_time, String end_time, int member_group_seq) {
		super(owner, "新增場地申請", false);
		g_IsAddFromActivity = true;
		g_ActivityDates = dates;
		g_VenueRequest = new VenueRequest(-1);
		VenueRequestEquipment equipment = new VenueRequestEquipment(-1);
		g_Items = equipment.getItems();
		Venue venue = new Venue(venue_seq);
		// Start and end are built from dates.get(0) with the given times, so dates must hold at
		// least one String. The venue's user capacity is passed along too.
		g_VenueRequest.newFromActivity(venue_seq, member_seq, TimeUtil.getDateByString(
				(String) dates.get(0), start_time), TimeUtil.getDateByString(
				(String) dates.get(0), end_time), member_group_seq, venue.getUser_capacity());
		initLayout();
	}

	private void initLayout() {
		// Order matters: refreshEquipmentsMaxAvailQty reads itemSL, dateDP and the time fields
		// created here, and listeners are added only after that first refresh.
		setEditLayout();
		refreshEquipmentsMaxAvailQty();
		setEventHandler();
		this.setVisible(true);
	}

	private void setEditLayout() {
		venueNV = new ComboBoxNV(Venue.getVenueNames(), "name", "venue_seq", 
			g_VenueRequest.getVenue_seq());
		
		statusCN = getStatusSel();
		// The flag is true for any new request, including activity ones, and false only for a
		// plain update.
		dateDP = new DatePicker(this, g_VenueRequest.getStart_time(), 
				!g_IsUpdate||g_IsAddFromActivity);
		//若是從活動新增場地申請
		if(g_IsAddFromActivity){
			dateDP.setSelectedDates(g_ActivityDates);
		}
		start_timeTT = new TimeTextField(g_VenueRequest.getStart_time());
		end_timeTT = new TimeTextField(g_VenueRequest.getEnd_time());
		
		RecordList mg = MemberGroup.getGroupNames(
				MemberGroup.getAllActiveGroups(g_VenueRequest.getMember_group_seq()), 
				"name", "member_group_seq");
		member_groupNV = new ComboBoxNV(mg, "name", "member_group_seq", 
			g_VenueRequest.getMember_group_seq());
		
		purposeCN = new ComboBoxCN(MasterCode.getCodes("VENUE_REQUEST_PURPOSE"), 
			g_VenueRequest.getPurpose());
		
		remarkTF = new JTextField(g_VenueRequest.getRemark());
		
		user_numTF = new JTextField(String.valueOf(g_VenueRequest.getUser_num()));
		
		// Read-only capacity of the request's venue. onSave subtracts it from the entered head
		// count.
		max_userTF = new JTextField(String.valueOf(
			new Venue(g_VenueRequest.getVenue_seq()).getUser_capacity()));
		max_userTF.setEnabled( false );
		
		//申請人
		memberNV = new AutoComboBoxNV(
				MemberGroupMember.getActiveMembersInGroup(MemberGroup.ROOT_GROUP_SEQ, 
				g_VenueRequest.getMember_seq()),
				Member.DISPLAY_NAME, "member_seq", g_VenueRequest.getMember_seq());
		
		// A request without an entry date defaults to today.
		entry_dateDT = new DateTextField( g_VenueRequest.getEntry_date()==null
				?TimeUtil.getCurrentDate():g_VenueRequest.getEntry_date());
		
		add_equipment_idNV = new ComboBoxNV(VenueRequest.getVenueEquipments(
				g_VenueRequest.getVenue_seq()), "name", "venue_equipment_seq", -1);
		add_itemB = new JButton("加入設備");
		del_itemB = new JButton("刪除設備");
		
		saveB = new JButton("確定");
		cancelB = new JButton("取消");
		
		// Computed once from privileges and the loaded status. Later changes in the status combo
		// do not re-evaluate it, since no listener is attached to statusCN.
		saveB.setEnabled( isSaveEnabled() );
		
		TableLayout t = new TableLayout(this, 600, 600, 5, 10);
		t.addTable(new int[]{80, 250, 130, t.FILL}, 
					new int[]{30, 30, 30, 30, 30, 30, 30, 30});
		int row = 0;
		t.addCell(new JLabel("場地"), 0, row, 1, t.LEFT);
		t.addCell(venueNV, 1, row, 20, t.LEFT);
		t.addCell(new JLabel("現況"), 2, row, 1, t.LEFT);
		t.addCell(statusCN, 3, row, 20, t.LEFT, 75, t.FIT);
		row++;
		t.addCell(new JLabel("使用日期"), 0, row, 1, t.LEFT);
		t.addCell(dateDP, 1, row, 20, t.LEFT, 100, t.FIT);
		t.addCell(start_timeTT, 1, row, 125, t.LEFT);
		t.addCell(new JLabel("至"), 1, row, 175, t.LEFT);
		t.addCell(end_timeTT, 1, row, 195, t.LEFT);		
		row++;
		t.addCell(new JLabel("使用群組"), 0, row, 1, t.LEFT);
		t.addCell(member_groupNV, 1, row, 20, t.LEFT, 200, t.FIT);		
		row++;
		t.addCell(new JLabel("使用人數"), 0, row, 1, t.LEFT);
		t.addCell(user_numTF, 1, row, 20, t.LEFT, 50, t.FIT);
		t.addCell(new JLabel("人"), 1, row, 70, t.LEFT);
		t.addCell(new JLabel("(可容納"), 1, row, 100, t.LEFT);
		t.addCell(max_userTF, 1, row, 170, t.LEFT, 50, t.FIT);
		t.addCell(new JLabel("人)"), 1, row, 220, t.LEFT);
		row++;
		t.addCell(new JLabel("用途"), 0, row, 1, t.LEFT);
		t.addCell(purposeCN, 1, row, 20, t.LEFT);
		t.addCell(new JLabel("申請日期"), 2, row, 1, t.LEFT);
		t.addCell(entry_dateDT, 3, row, 20, t.LEFT);		
		row++;
		t.addCell(new JLabel("申請人"), 0, row, 1, t.LEFT);
		t.addCell(memberNV, 1, row, 20, t.LEFT, 460, t.FIT);		
		row++;
		t.addCell(new JLabel("備註"), 0, row, 1, t.LEFT);
		t.addCell(remarkTF, 1, row, 20, t.LEFT, 460, t.FIT);		
		row++;
		t.addCell(new JLabel("使用設備"), 0, row, 1, t.LEFT);
		t.addCell(add_equipment_idNV, 1, row, 20, t.LEFT);
		t.addCell(add_itemB, 2, row, 1, t.LEFT);
		t.addCell(del_itemB, 3, row, 20, t.LEFT);

		String[] column_name = new String[] {
			"設備名稱", 
			"總可用量", 
			"數量", 
			"單位"};
		String[] column_key = new String[] {
			VenueEquipment.NAME, 
			"max_qty", 
			VenueRequestEquipment.QTY, 
			VenueEquipment.UNIT};
		// Only the quantity column is editable. max_qty is a display key filled by
		// refreshEquipmentsMaxAvailQty and onAddItem, not an equipment field.
		itemSL = new ScrollList2(560, 250, g_Items, 
			new int[]{300, 80, 80, 80}, column_name, column_key, 
			new boolean[]{false, false, true, false});
		itemSL.setEditing_mode(true);
		itemSL.setBigDecimalTextFieldColumn("max_qty", "#,##0.##");
		itemSL.setBigDecimalTextFieldColumn(VenueRequestEquipment.QTY, "0.##");
		
		t.addYSpace(15);
		t.addTable(new int[]{t.FILL}, new int[]{250});
		t.addCell(itemSL, 0, 0, t.FILL, t.LEFT);
		t.addYSpace(15);
		t.addTable(new int[]{435, 70, 80}, new int[]{30});
		t.addCell(saveB, 1, 0, t.FIT, t.LEFT);
		t.addCell(cancelB, 2, 0, t.FIT, t.LEFT);
	}
	/**
	 * Builds the status combo from a privilege-by-status table of allowed targets. Example: an
	 * approver opening a waiting request gets WA, AP, CL and RJ, while a user with only modify
	 * rights on a new request gets WA alone. Closed and rejected requests offer only their own
	 * status to everyone.
	 */
	private ComboBoxCN getStatusSel() {
		String[] wa = Tools.getStatusItem(VenueRequest.STATUS_MAP, VenueRequest.STATUS__WA);
		String[] ap = Tools.getStatusItem(VenueRequest.STATUS_MAP, VenueRequest.STATUS__AP);
		String[] cl = Tools.getStatusItem(VenueRequest.STATUS_MAP, VenueRequest.STATUS__CL);
		String[] rj = Tools.getStatusItem(VenueRequest.STATUS_MAP, VenueRequest.STATUS__RJ);
		
		//cur_privilege, 0 for venueRequestModify, 1 for venueRequestApprove
		int cur_privilege = User.hasPrivilege("venueRequestApprove")?1:0;
		
		//cur_status, 0=NULL, 1=WA, 2=AP, 3=CL, 4=RJ
		int cur_status=0;
		// getStatus is dereferenced, so it must be non-null. A code outside the four known ones
		// keeps index 0 and is offered the new-request choices.
		if(g_VenueRequest.getStatus().isEmpty()) cur_status = 0;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__WA)) cur_status = 1;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__AP)) cur_status = 2;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__CL)) cur_status = 3;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__RJ)) cur_status = 4;

		//[privilege][status]
		Object[][] smatrix = new Object[2][5];
		smatrix[0][0] = new String[][]{wa};
		smatrix[0][1] = new String[][]{wa,cl};
		smatrix[0][2] = new String[][]{ap};
		smatrix[0][3] = new String[][]{cl};
		smatrix[0][4] = new String[][]{rj};

		smatrix[1][0] = new String[][]{wa,ap};
		smatrix[1][1] = new String[][]{wa,ap,cl,rj};
		smatrix[1][2] = new String[][]{ap,cl,rj};
		smatrix[1][3] = new String[][]{cl};
		smatrix[1][4] = new String[][]{rj};
		
		// The row is chosen by the privilege index and the column by the status index computed
		// above.
		String[][] result_status = (String[][])smatrix[cur_privilege][cur_status];
		String preSelected = g_VenueRequest.getStatus();
		// A new request preselects AP for approvers and WA otherwise; both appear in column 0 of
		// the matching row.
		if(preSelected.equals("")) {
			preSelected = User.hasPrivilege("venueRequestApprove")?VenueRequest.STATUS__AP:VenueRequest.STATUS__WA;
		}
		ComboBoxCN c = new ComboBoxCN(ComboBoxCN.buildItemsByArray(result_status), preSelected);
		c.hasNilItem( false );
		return c;
	}
	
	//權限管理
	private boolean isSaveEnabled() {
		// Users lacking venueRequestModify can never save, even approvers. Otherwise the table
		// lets modify-only users save new or waiting requests, and lets approvers also save
		// approved ones. Example: an approver on an AP request reads smatrix[1][2] = true, while a
		// modify-only user on AP reads smatrix[0][2] = false.
		if(! User.hasPrivilege("venueRequestModify"))
				return false;
		//cur_privilege, 0 for venueRequestModify, 1 for venueRequestApprove
		int cur_privilege = User.hasPrivilege("venueRequestApprove")?1:0;

		//cur_status, 0=NULL, 1=WA, 2=AP, 3=CL, 4=RJ
		int cur_status=0;
		if(g_VenueRequest.getStatus().isEmpty()) cur_status = 0;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__WA)) cur_status = 1;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__AP)) cur_status = 2;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__CL)) cur_status = 3;
		if(g_VenueRequest.getStatus().equals(VenueRequest.STATUS__RJ)) cur_status = 4;

		//[privilege][status]
		boolean[][] smatrix= new boolean[2][5];
		smatrix[0][0] = true;	// vRwM	Nil
		smatrix[0][1] = true;	// vRwM	wa
		smatrix[0][2] = false;	// vRwM	ap
		smatrix[0][3] = false;	// vRwM	cl
		smatrix[0][4] = false;	// vRwM	rj
		
		smatrix[1][0] = true;	// vRwA	Nil
		smatrix[1][1] = true;	// vRwA	wa
		smatrix[1][2] = true;	// vRwA	ap
		smatrix[1][3] = false;	// vRwA	cl
		smatrix[1][4] = false;	// vRwA	rj

		return smatrix[cur_privilege][cur_status];
	}
	
	/**
	 * Recomputes each row's max_qty for the current selected dates and the committed start and end
	 * times, passing the request's own sequence with each equipment sequence. It runs at start-up
	 * and from the date and time listeners.
	 */
	private void refreshEquipmentsMaxAvailQty() {
		//當日期與時間等條件改變時, 器材可用量需重新計算
		RecordList eqs = itemSL.getTableData();
		for( int i=0; i<eqs.size(); ++i) {
			eqs.setCurrentRow(i);
			double max_qty = VenueRequest.getMaxEqAvailQtyOfDays( 
					g_VenueRequest.getVenue_request_seq(),
					eqs.getI(VenueRequestEquipment.VENUE_EQUIPMENT_SEQ), 
					dateDP.getSelectedDates(),		//user can select dates
					start_timeTT.getCommittedInput(),
					end_timeTT.getCommittedInput());	
			eqs.setD("max_qty", max_qty);
		}
		// Rows were changed in place, so the table must be told to redraw.
		itemSL.fireDataChanged();	
	}
	
	private void setEventHandler() {
		// A venue change rebuilds the equipment choices. Date picks and focus loss on either time
		// field refresh availability, so a time edit triggers a refresh only once its field loses
		// focus.
		venueNV.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onChangeVenueCN(evt); } });
		dateDP.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { 
				refreshEquipmentsMaxAvailQty();
		} });
		start_timeTT.addFocusListener(new FocusListener() {
        	public void focusGained(FocusEvent evt) {; }
        	public void focusLost(FocusEvent evt) {
        		refreshEquipmentsMaxAvailQty(); }});
		end_timeTT.addFocusListener(new FocusListener() {
        	public void focusGained(FocusEvent evt) {; }
        	public void focusLost(FocusEvent evt) {
        		refreshEquipmentsMaxAvailQty(); }});
		add_itemB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onAddItem(evt); } });
		del_itemB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onDelItem(evt); } });
		saveB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onSave(evt); } });
		cancelB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onCancel(evt); } });
	}
	/**
	 * Shows the capacity of the newly chosen venue and reloads its equipment choices, then drops
	 * every item row whose venue_seq is not the shared equipment sequence.
	 */
	private void onChangeVenueCN(ActionEvent evt) {
		int venue_seq = venueNV.getSelectedIntValue();
		max_userTF.setText(String.valueOf(new Venue(venue_seq).getUser_capacity()));
		
		//更新可新增的設備類型
		add_equipment_idNV.refreshItems( VenueRequest.getVenueEquipments(venue_seq));
		add_equipment_idNV.setItemSelected(-1);
		
		//所有場地共用器材之外，只要是選擇的場地變更就移除不符合者
		RecordList items = itemSL.getTableData();
		// Iterates from the end so removing a row does not shift rows still to be checked.
		// Example: with rows 0..2 where rows 0 and 2 go, row 2 is removed first and row 0 still
		// sits at index 0.
		for( int i=items.size()-1; i>=0; --i)
			if( items.getI("venue_seq", i) != Venue.FREE_EQUIPMENT_SEQ)
				items.remove( i );
		itemSL.fireDataChanged();
	}	
	/**
	 * Appends the chosen equipment as a new row after checking venue, selection, duplicates, dates
	 * and times. Any failed check returns without changing the table.
	 */
	private void onAddItem(ActionEvent evt) {
		int index = add_equipment_idNV.getSelectedIndex(); 
		int sel_vne_seq = add_equipment_idNV.getSelectedIntValue();
		RecordList r = itemSL.getTableData();
		Validation validation = new Validation();
		validation.add( venueNV.getSelectedIndex(), "場地", "CBNVIR" );
		// Only index 0 is refused here as no equipment chosen.
		validation.add( index!=0, "請選擇設備", "RT" );
		// Each equipment may appear once; the row list is searched by equipment sequence.
		validation.add( r.indexOf( VenueEquipment.VENUE_EQUIPMENT_SEQ, 
				Integer.valueOf(sel_vne_seq)) == -1 ,"所選的設備已經加入","RT" );
		validation.add( dateDP.getSelectedDates().size()>0, "請輸入使用日期", "R,RT");
		validation.add( start_timeTT.getInput(), "使用時間(開始)", "R,T" );
		validation.add( end_timeTT.getInput(), "使用時間(結束)", "R,T" );
		if( ! validation.isValid() )
			return;

		RecordList eq = VenueEquipment.getEquipment( sel_vne_seq );
		// Availability here uses getInput of the time fields, while refreshEquipmentsMaxAvailQty
		// uses getCommittedInput.
		eq.setCurrentRow(0);
		double max_qty = VenueRequest.getMaxEqAvailQtyOfDays( 
				g_VenueRequest.getVenue_request_seq(),
				sel_vne_seq, dateDP.getSelectedDates(), start_timeTT.getInput(),
				end_timeTT.getInput());
		ComparableHashMap h = new ComparableHashMap();
		// -1 marks a row that has no stored request-equipment record yet. The quantity starts at 0
		// in the editable column.
		h.put( VenueRequestEquipment.VENUE_REQUEST_EQUIPMENT_SEQ, new Integer(-1) );
		h.put( VenueRequestEquipment.VENUE_EQUIPMENT_SEQ, sel_vne_seq );
		h.put( VenueEquipment.VENUE_SEQ, eq.getI(VenueEquipment.VENUE_SEQ) );
		h.put( VenueEquipment.NAME, eq.getS(VenueEquipment.NAME) );
		h.put( "max_qty", new BigDecimal(max_qty) );
		h.put( VenueRequestEquipment.QTY, new BigDecimal(0) );
		h.put( VenueEquipment.UNIT, eq.getS(VenueEquipment.UNIT) );
		r.add( h );
		itemSL.fireDataChanged();
	}
	private void onDelItem(ActionEvent evt) {
		int sel_row = itemSL.getSelectedRow();
		// Nothing happens when no row is selected.
		if( sel_row == -1 ) return;
		itemSL.getTableData().remove( sel_row );
		itemSL.fireDataChanged();
	}	
	/**
	 * Validates the form, blocks saves that clash with other bookings when the venue forbids
	 * overlap, then writes and closes. It returns false whenever it stops early, though the button
	 * listener ignores the result.
	 */
	private boolean onSave(ActionEvent evt) {
		Validation validation = new Validation();
		validation.add( venueNV.getSelectedIndex(), "場地", "CBNVIR" );
		validation.add( dateDP.getSelectedDates().size()>0, "請輸入使用日期", "R,RT");
		validation.add( start_timeTT.getInput(), "使用時間(開始)", "R,T" );
		validation.add( end_timeTT.getInput(), "使用時間(結束)", "R,T" );
		validation.add( member_groupNV.getSelectedIntValue(), "使用群組", "CBNVIR" );
		validation.add( purposeCN.getSelectedCode(), "用途", "R" );
		validation.add( user_numTF.getText(), "使用人數", "R,I,GTZ" );
		validation.add( memberNV.getSelectedIntValue(), "申請人", "CBNVIR");
		validation.add( entry_dateDT.getInput(), "申請日期", "R,D" );
		//人數格式錯誤時交由上面的驗證回報
		int over_user = 0;
		// Example: 30 entered against a capacity of 25 gives over_user 5 and fails the check
		// below.
		try {
			over_user = Integer.parseInt(user_numTF.getText())
					- Integer.parseInt(max_userTF.getText());
		} catch (NumberFormatException e) {
		}
		validation.add( over_user<=0, "使用人數不可大過可容納人數", "RT" );
		
		RecordList items = itemSL.getTableData();
		// Rows are numbered from 1 in messages. Example: row index 1 with qty 3 and a stored
		// max_qty of 2 fails as item 2 exceeding availability. max_qty is the value last set on
		// add or refresh.
		for( int i=0; i<items.size(); ++i ) {
			items.setCurrentRow(i);
			double qty = items.getD( VenueRequestEquipment.QTY );
			validation.add( qty, "第"+(i+1)+"項的設備數量", "R,F,GTZ" );
			double max_qty = items.getD( "max_qty" );
			validation.add( max_qty-qty>=0, "第"+(i+1)+"項的設備數量大過總可用量", "RT" );
		}
		if( ! validation.isValid() ) 
			return false;
		
		String venue_start_time = TimeUtil.getStringByTime(Config.getT(Config.venueStartTime)); 
		String venue_end_time = TimeUtil.getStringByTime(Config.getT(Config.venueEndTime));
		String msg = "場地已被下面的申請所使用:\n";
		boolean isOverlapped = false;
		//get system_code for verifying lock of venue
		Venue venue = new Venue( venueNV.getSelectedIntValue() );
		// Conflicts are looked up only when the chosen venue's overlap code equals N. All
		// conflicts for all selected dates are collected into one message before aborting, so
		// nothing is written if any date clashes.
		if( venue.getOverlap().equals(SystemCode.YN__N)) {
			for( int i=0; i<dateDP.getSelectedDates().size(); ++i) {
				String date = (String) dateDP.getSelectedDates().get(i);
				//若是編號不同，亦即不是此場地申請所預約的日期
				RecordList overlaps = VenueRequest.getOverlappedRequests( 
						g_VenueRequest.getVenue_request_seq(), 
						venueNV.getSelectedIntValue(), 
						start_timeTT.getTime(date), end_timeTT.getTime(date));
				if( ! overlaps.isEmpty() ) {
					isOverlapped = true;
					for( int j=0; j<overlaps.size(); ++j) {
						overlaps.setCurrentRow(j);
						msg += TimeUtil.getStringByDate(overlaps.getT("start_time"))+" "
								+TimeUtil.getStringByTime(overlaps.getT("start_time"))+"-"
								+TimeUtil.getStringByTime(overlaps.getT("end_time"))+" "
								+overlaps.getS("purpose")+" "
								+overlaps.getI("user_num")+Lang.set("人")+" "
								+overlaps.getS("display_name")+"\n";
					}
				}
			}
		}
		if( isOverlapped ) {
			WinUtil.showMessage(this, msg );
			return false;
		}
		// The waiting dialog is disposed only after all writes and the owner refresh finish.
		DataDialog wait_dialog = WinUtil.getWaitingDialog(this, 
				"資料處理中, 請等候...", 0.5);
		// Makes one write per selected date, using that date's start and end times and the same
		// item rows. In insert mode each date becomes a separate request.
		for( int i=0; i <dateDP.getSelectedDates().size(); ++i) {
			String date = (String) dateDP.getSelectedDates().get(i);
			
			if( g_IsUpdate ) {
				VenueRequest.update(
					g_VenueRequest.getVenue_request_seq(), 
					venueNV.getSelectedIntValue(), 
					statusCN.getSelectedCode(), 
					memberNV.getSelectedIntValue(), 
					entry_dateDT.getDate(), 
					start_timeTT.getTime(date), 
					end_timeTT.getTime(date), 
					member_groupNV.getSelectedIntValue(), 
					purposeCN.getSelectedCode(), 
					remarkTF.getText(), 
					Integer.parseInt(user_numTF.getText()), items);
			}			
			else
				VenueRequest.insert(						
					venueNV.getSelectedIntValue(), 
					statusCN.getSelectedCode(), 
					memberNV.getSelectedIntValue(), 
					entry_dateDT.getDate(), 
					start_timeTT.getTime(date), 
					end_timeTT.getTime(date), 
					member_groupNV.getSelectedIntValue(), 
					purposeCN.getSelectedCode(), 
					remarkTF.getText(), 
					Integer.parseInt(user_numTF.getText()), items);
		}
		
		//Refresh parent
		if(g_IsAddFromActivity)
			((ActivityListDialog)getParent()).onSearch(null);
		else
			((VenueRequestListDialog)getParent()).onSearch(null);
		// The owner refreshed just above must be an ActivityListDialog for activity-created
		// dialogs and a VenueRequestListDialog otherwise, or the cast throws.
		wait_dialog.dispose();
		this.dispose();
		return true;
	}
	/**
	 * Closes without writing; rows added or deleted in the table are not saved.
	 */
	private void onCancel(ActionEvent evt ) {
		dispose();
	}
}

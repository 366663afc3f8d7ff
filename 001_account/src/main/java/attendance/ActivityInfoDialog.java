/*
 * A Swing dialog that creates, copies or edits activities. One constructor starts a blank activity
 * under the root member group. The other loads an existing activity with its groups and, when not
 * updating, clears the seq, date and headcounts so that saving creates a copy. initDialog decides
 * whether saving is allowed, then builds the fields, attaches listeners, in that order because the
 * listeners are added to the fields it creates, and shows the dialog. onSave validates the input
 * and writes one activity per selected date through Activity. It then refreshes the parent list
 * dialog, closes, and can open a venue request for the same venue, dates and times.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import member.MemberGroup;
import member.MemberGroupSelectComboBox;

import system.MasterCode;
import system.MasterCodeComboBoxCN;
import system.User;
import system.UserSession;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DatePicker;
import ui.TableLayout;
import ui.TimeTextField;

import util.RecordList;
import util.RecordListSet;
import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;

import org.beldatec.venue.Venue;
import venue.VenueRequestInfoDialog;

public class ActivityInfoDialog extends DataDialog
{
    JTextField                       nameTF;
    JTextField                       lecturerTF;
    JTextField                       remarkTF;
    ComboBoxCN                       typeCN;
    ComboBoxCN                       statusCN;
    ComboBoxNV                       venueNV;
    MemberGroupSelectComboBox        mgCB;
    DatePicker                       dateDP;
    TimeTextField                    start_timeTT;
    TimeTextField                    end_timeTT;
    TimeTextField                    late_timeTT;
    TimeTextField                    start_record_timeTT;
    TimeTextField                    end_record_timeTT;
    JCheckBox                        requestVenueCB;

    /**
     * The member groups shown in mgCB: the root group for a new activity, or the loaded activity's
     * groups when editing or copying.
     */
    private RecordList               g_Member_groups = null;
    JButton                          saveB;
    JButton                          cancelB;

    private Activity                 g_Activity      = null;
    private boolean                  g_IsUpdate      = false;
    /**
     * Decides whether the save button is enabled; set once in initDialog.
     */
    private boolean                  g_CanModify     = false;

    /**
     * Title and data are both set up for creating a new activity.
     */
    public ActivityInfoDialog(DataDialog f) { //Insert
        super(f, "新增聚會", false);
        g_Activity      = new Activity();
        g_Member_groups = MemberGroup.getRootGroup();
        g_IsUpdate      = false;
        initDialog();
    }

    public ActivityInfoDialog(DataDialog f,
                              int activity_seq,
                              boolean isUpdate) {
        super(f, "新增聚會", false);
        g_IsUpdate = isUpdate;
        if (isUpdate) setTitle("修改聚會");
        g_Activity = new Activity(activity_seq);
        ActivityMemberGroup amg = new ActivityMemberGroup(activity_seq);
        g_Member_groups = amg.getItems();
        // Copy mode: with the seq at -1, initDialog grants modification and the save path inserts
        // a new activity; the date and headcounts are cleared so the copy does not carry over the
        // original's.
        if (!g_IsUpdate) {
            g_Activity.resetActivit_seq();;
            g_Activity.resetDate();
            amg.resetHeadcount();
        }
        initDialog();
    }

    private void initDialog() {
        // A new activity or a copy can always be saved. An existing one needs the "activityModify"
        // privilege on at least one of its member groups, found by intersecting the user's groups
        // with the activity's groups on member_group_seq. For example, user groups {3,7} and
        // activity groups {7,9} intersect in {7}, so saving is allowed.
        if (g_Activity.getActivity_seq() == -1) {
            g_CanModify = true;
        } else {
            RecordList userMgs = User.getMGsByPrivilege("activityModify",
                                                        false);
            RecordListSet set = new RecordListSet(userMgs,
                                              g_Member_groups,
                                              new String[]{"member_group_seq"});
            g_CanModify = !set.getIntersectOfLeft().isEmpty();
        }
        setEditLayout();
        setEventHandler();
        setVisible(true);
    }

    void setEditLayout() {
        nameTF           = new JTextField(g_Activity.getName());
        lecturerTF       = new JTextField(g_Activity.getLecturer());
        remarkTF         = new JTextField(g_Activity.getRemark());
        typeCN           = new MasterCodeComboBoxCN("ACTIVITY",
                                        g_Activity.getType());
        statusCN         = getStatusSel();
        venueNV          = new ComboBoxNV(Venue.getVenueNames(),
                                          "name",
                                          "venue_seq",
                                          g_Activity.getVenue_seq());
        mgCB             = new MemberGroupSelectComboBox(g_Member_groups, "");
        // The third argument is true only for insert and copy, the modes whose save loop can
        // create one activity per selected date.
        dateDP           = new DatePicker(this,
                                              g_Activity.getDate(),
                                              !g_IsUpdate);
        start_timeTT     = new TimeTextField(g_Activity.getStart_time());
        end_timeTT       = new TimeTextField(g_Activity.getEnd_time());
        late_timeTT      = new TimeTextField(g_Activity.getLate_time());
        start_record_timeTT=new TimeTextField(g_Activity.getStart_record_time());
        end_record_timeTT= new TimeTextField(g_Activity.getEnd_record_time());
        requestVenueCB   = new JCheckBox("確定後申請場地" ,false);
        // The venue-request option is available only to users holding the "venueRequestModify"
        // privilege.
        requestVenueCB.setEnabled(User.hasPrivilege("venueRequestModify"));

        // Once attendance exists for this activity, its groups, date and all five times are
        // locked, while type, status, name, venue, lecturer and remark stay editable. A new
        // activity is checked with seq -1.
        if (Attendance.existActivityAttendance(g_Activity.getActivity_seq())) {
            mgCB.setEnabled(false);
            dateDP.setEnabled(false);
            start_timeTT.setEnabled(false);
            end_timeTT.setEnabled(false);
            late_timeTT.setEnabled(false);
            start_record_timeTT.setEnabled(false);
            end_record_timeTT.setEnabled(false);
        }

        saveB    = new JButton("確定");
        cancelB  = new JButton("取消");
        saveB.setEnabled(g_CanModify);
        // Four tables stacked top to bottom: type, status, name, venue, date and lecturer; the
        // five times; groups, remark and the venue-request box; then the save and cancel buttons.
        TableLayout t = new TableLayout(this, 500, 315, 12, 5);
                    t.addTable(new int[]{80,120,100,0}, new int[]{30,30,30});
                    t.addCell ( new JLabel("聚會類別"), 0, 0, 1, 0);
                    t.addCell ( typeCN,                 1, 0,20, 0);
                    t.addCell ( new JLabel("現況"),      2, 0, 1, 0);
                    t.addCell ( statusCN,               3, 0,20, 0);
                    t.addCell ( new JLabel("聚會名稱"),  0, 1, 1, 0);
                    t.addCell ( nameTF,                 1, 1,20, 0,140, -1);
                    t.addCell ( new JLabel("地點"),      2, 1, 1, 0);
                    t.addCell ( venueNV,                3, 1,20, 0);
                    t.addCell ( new JLabel("日期"),      0, 2, 1, 0);
                    t.addCell ( dateDP,                 1, 2,20, 0,100, -1);
                    t.addCell ( new JLabel("講員"),      2, 2, 1, 0);
                    t.addCell ( lecturerTF,             3, 2,20, 0,140, -1);

                      t.addTable(new int[]{80,50,100,50,100,0}, new int[]{30,30});
                      t.addCell ( new JLabel("聚會開始時間"),    0, 0,  1, 0);
                      t.addCell ( start_timeTT,           1, 0, 20, 0);
                      t.addCell ( new JLabel("聚會結束時間"),    2, 0,  1, 0);
                      t.addCell ( end_timeTT,             3, 0, 20, 0);
                      t.addCell ( new JLabel("遲到時間"),        4, 0,  1, 0);
                      t.addCell ( late_timeTT,            5, 0, 20, 0);
                      t.addCell ( new JLabel("開始點到時間"),    0, 1,  1, 0);
                      t.addCell ( start_record_timeTT,    1, 1, 20, 0);
                      t.addCell ( new JLabel("結束點到時間"),    2, 1,  1, 0);
                      t.addCell ( end_record_timeTT,      3, 1, 20, 0);

                      t.addTable(new int[]{80,0}, new int[]{30,30,30});
                      t.addCell ( new JLabel("參加者群組"),         0, 0,  1, 0);
                      t.addCell ( mgCB,                   1, 0, 20, 0,360,-1);
                      t.addCell ( new JLabel("備註"),               0, 1,  1, 0);
                      t.addCell ( remarkTF,               1, 1, 20, 0,360,-1);
                      t.addCell ( requestVenueCB,         1, 2, 20, 0);
                    t.addTable(new int[]{400,10,80},
                               new int[]{30});
                    t.addCell ( saveB,                    0, 0,  1, 0);
                    t.addCell ( cancelB,                  2, 0, -1, 0);
    }

    /**
     * A new or copied activity is offered only the confirmed status, preselected, so it cannot
     * be created already cancelled.
     */
    public ComboBoxCN getStatusSel() {
        String[][] status;
        String cur_status = g_Activity.getStatus();
        // An update whose loaded status is empty is handled like a new activity, with confirmed as
        // the only choice.
        if (!g_IsUpdate || g_Activity.getStatus().equals("")) {
            status = new String[][]{Tools.getStatusItem(Activity.STATUS_MAP, Activity.STATUS__CP)};
            cur_status = Activity.STATUS__CP;
        } else {
            status = new String[][]{
                      Tools.getStatusItem(Activity.STATUS_MAP, Activity.STATUS__CP),
                      Tools.getStatusItem(Activity.STATUS_MAP, Activity.STATUS__CL)};
        }
        ComboBoxCN c = new ComboBoxCN(ComboBoxCN.buildItemsByArray(status),
                                      cur_status);
        c.hasNilItem(false);
        return c;
    }

    public void setEventHandler() {
        typeCN.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onChangeType(evt);
                } });

        start_timeTT.addFocusListener(
            new FocusListener() {
                public void focusGained(FocusEvent evt) {
                }

                public void focusLost(FocusEvent evt) {
                    onChangeStartTime(evt);
                } });

        saveB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onSave(evt);
            } });

        cancelB.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    onCancel(evt);
            } });
    }

    /**
     * Fills the name from the chosen type's master-code name only while the name field is empty,
     * so a typed name is never overwritten.
     */
    private void onChangeType(ActionEvent evt) {
        if (nameTF.getText().equals("")) {
            nameTF.setText(MasterCode.getName(typeCN.getSelectedCode())); }
    }

    /**
     * Each time focus leaves the start time, the late time is set to the start time's committed
     * input, replacing any late time already entered.
     */
    private void onChangeStartTime(FocusEvent evt) {
        late_timeTT.setValue(start_timeTT.getCommittedInput());
    }

    public void onSave(ActionEvent evt) {
        Validation validation = new Validation();
        validation.add(typeCN.getSelectedCode(),  "聚會類別", "R");
        validation.add(nameTF.getText(),          "聚會名稱", "R");
        validation.add(venueNV.getSelectedIndex(),"地點", "CBNVIR");
        validation.add(!dateDP.getSelectedDates().isEmpty(),
                               "必須選擇聚會日期", "RT");
        validation.add(start_timeTT.getInput(),   "聚會開始時間", "R,T");
        validation.add(end_timeTT.getInput(),     "聚會結束時間", "R,T");
        validation.add(late_timeTT.getInput(),    "遲到時間", "R,T");
        validation.add(start_record_timeTT.getInput(), "開始點到時間", "R,T");
        validation.add(end_record_timeTT.getInput(),   "結束點到時間", "R,T");
        validation.add(!mgCB.getSelGroups().isEmpty(), "必須選擇參加者群組", "RT");
        // If any check fails the method returns before any database write or any dialog appears.
        if (!validation.isValid()) {
            return; };
        DataDialog wait_dialog =
                WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
        RecordList mgs = mgCB.getSelGroups();

        // Any selected group without a headcount gets 0, so each row passed to Activity carries a
        // value.
        for (int j=0; j<mgs.size(); j++) {
            if (!mgs.hasObj(ActivityMemberGroup.HEADCOUNT, j)) {
                mgs.setI(ActivityMemberGroup.HEADCOUNT, 0, j);
            }
        }

        // Each selected date string is saved separately, with every time combined with that date
        // through getTime. In insert mode, for example, three selected dates create three
        // activities, each with its own seq and the same groups.
        for (int i=0; i<dateDP.getSelectedDates().size(); i++) {
            String activity_date = (String) dateDP.getSelectedDates().get(i);
            if (g_IsUpdate) { //update
                Activity.update(
                    g_Activity.getActivity_seq(),
                    typeCN.getSelectedCode(),
                    statusCN.getSelectedCode(),
                    nameTF.getText(),
                    lecturerTF.getText(),
                    TimeUtil.getDateByString(activity_date),
                    start_timeTT.getTime(activity_date),
                    end_timeTT.getTime(activity_date),
                    late_timeTT.getTime(activity_date),
                    start_record_timeTT.getTime(activity_date),
                    end_record_timeTT.getTime(activity_date),
                    venueNV.getSelectedIntValue(),
                    remarkTF.getText(),
                    mgs);
            } else { //insert
                Activity.insert(
                    typeCN.getSelectedCode(),
                    statusCN.getSelectedCode(),
                    nameTF.getText(),
                    lecturerTF.getText(),
                    TimeUtil.getDateByString(activity_date),
                    start_timeTT.getTime(activity_date),
                    end_timeTT.getTime(activity_date),
                    late_timeTT.getTime(activity_date),
                    start_record_timeTT.getTime(activity_date),
                    end_record_timeTT.getTime(activity_date),
                    venueNV.getSelectedIntValue(),
                    remarkTF.getText(),
                    mgs);
            }
        }

        ((ActivityListDialog)getParent()).onSearch(null);
        wait_dialog.dispose();
        dispose();

        // Uses the owner because this dialog is already disposed. The request carries the venue,
        // the real user's member seq, all selected dates, the record start and end times, and the
        // first selected group's seq; validation guarantees at least one group exists.
        if (requestVenueCB.isSelected()) {
            new VenueRequestInfoDialog((DataDialog)getOwner(),
                                      venueNV.getSelectedIntValue(),
                                      new User(UserSession.getRealUserSeq()).getMember_seq(),
                                      dateDP.getSelectedDates(),
                                      start_record_timeTT.getInput(),
                                      end_record_timeTT.getInput(),
                                      mgs.getI("member_group_seq", 0));
        }
    }

    /**
     * Closes without writing anything.
     */
    public void onCancel(ActionEvent evt) {
        dispose();
    }

}

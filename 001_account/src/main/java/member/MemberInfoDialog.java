/*
 * Shows a Swing dialog for creating a new member or editing an existing one, with a basic-data tab
 * and a remarks tab. Each constructor calls init, which loads the Member and its remark list,
 * works out whether the current user may modify this member, builds both panels and then lays out
 * and shows the dialog. The panels create the shared field widgets and buttons, so they must exist
 * before the outer layout places saveB and cancelB. Remark edits change g_MemberRemarks in place.
 * onSave validates the fields and remarks, inserts or updates the member with that list, refreshes
 * the parent list and closes.
 */
package member;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.beldatec.common.Config;
import system.MasterCode;
import system.SystemCode;
import system.User;

import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.ScrollList;
import ui.TableLayout;

import util.ComparableHashMap;
import util.RecordList;
import util.RecordListSet;
import util.Tools;
import util.Validation;
import util.WinUtil;

public class MemberInfoDialog extends DataDialog
{

  private JTabbedPane gTP;
  /**
   * Size of the tab pane and of each panel; the outer layout adds 20 to the width and 90 to the
   * height, giving 600 by 620.
   */
  private int gWidth = 580, gHeight = 530;

  private MainPanel gMainPanel;
  private RemarkPanel gRemarkPanel;

  private JTextField member_idTF, name1TF, name2TF, official_nameTF, hkidTF;
  private JTextField tel1TF, tel2TF, emailTF;
  private JTextField careerTF, educationTF, hobbyTF;
  private JTextField login_idTF, passwordTF;

  private ComboBoxCN genderCN, marital_statusCN, receipt_typeCN;
  private DateTextField dobDT, baptist_dateDT, church_join_dateDT;
  private JTextArea addressTA;

  private JLabel photoLB;
  private JButton genMemberIdB, photoChooseB, saveB, cancelB;
  private ScrollList gMemberRemarkSL;
  private JButton addRemarkB, delRemarkB;

  /**
   * Loaded in init from the member seq, which is -1 for a new member; its getters prefill every
   * field in MainPanel.
   */
  private Member g_Member = null;
  /**
   * The same list is shown and edited in the remarks ScrollList and passed to Member.insert or
   * Member.update on save.
   */
  private RecordList g_MemberRemarks = null;
  /**
   * Stays empty unless a photo file is chosen, and is passed as is to insert or update.
   */
  private String g_Photo_path = "";
  private boolean g_IsUpdate = false; // false=new member
                                      // true=Update existing member
  private boolean g_CanModify = false;

  /**
   * For a new member, init runs while g_IsUpdate still has its default false, which
   * MainPanel.setLayout reads to show the new-ID button.
   */
  public MemberInfoDialog(DataDialog f)
  {
    super(f, "新增會眾", false);
    init(-1);
    g_IsUpdate = false;
  }

  public MemberInfoDialog(DataDialog f, int member_seq)
  {
    super(f, "修改會眾", false);
    // Set before init so that MainPanel.setLayout hides the new-ID button when editing.
    g_IsUpdate = true;
    init(member_seq);
  }

  private void init(int member_seq)
  {
    g_Member = new Member(member_seq);
    MemberRemark mk = new MemberRemark(member_seq);
    g_MemberRemarks = mk.getItems();
    // A new member can always be filled in.
    if (member_seq == -1)
    {
      g_CanModify = true;
    }
    else
    { // modify member
      // The member may be modified only if at least one group where the user holds the
      // memberModify privilege matches one of the member's groups by member_group_seq. If the
      // intersection is empty, the dialog is read-only.
      RecordList userMgs = User.getMGsByPrivilege("memberModify", false);
      RecordList mbMgs = MemberGroupMember.getMemberAllGroup(member_seq);
      RecordListSet set = new RecordListSet(userMgs, mbMgs, new String[] { "member_group_seq" });
      g_CanModify = (set.getIntersectOfLeft().isEmpty()) ? false : true;
    }
    // Built before setLayout, because MainPanel.setLayout creates saveB and cancelB, which the
    // outer layout places below the tabs.
    gMainPanel = new MainPanel();
    gRemarkPanel = new RemarkPanel();
    setLayout();
    setVisible(true);
  }

  private void setLayout()
  {
    gTP = new JTabbedPane();
    gTP.setSize(new Dimension(gWidth, gHeight));
    gTP.addTab(gMainPanel.getName(), gMainPanel);
    gTP.addTab(gRemarkPanel.getName(), gRemarkPanel);

    TableLayout t = new TableLayout(this, gWidth + 20, gHeight + 90, 5, 10);
    // The first row is gHeight + 10 = 540 high and holds the tabs; the 30-high row below holds the
    // save and cancel buttons.
    t.addTable(new int[] { 0, 15, 60, 10 }, new int[] { gHeight + 10, 30 });
    t.addCell(gTP, 0, 0, -1, -1);
    t.addCell(saveB, 0, 1, 1, 0);
    t.addCell(cancelB, 2, 1, -1, 0);
  } // setLayout()

  private void onSave(ActionEvent evt)
  {
    // The checks below are collected first. If any fails, isValid stops the save.
    Validation validation = new Validation();
    validation.add(dobDT.getInput(), "出生日期", "D");
    validation.add(baptist_dateDT.getInput(), "受洗日期", "D");
    validation.add(church_join_dateDT.getInput(), "加入教會日期", "D");

    validation.add(emailTF.getText(), "電郵", "EMAIL");

    String memberId = member_idTF.getText();
    validation.add(memberId, "會眾編號", "R");
    // new member ids get a check digit appended when that option is configured
    if (g_IsUpdate == false && Config.getS(Config.memberIdCheckDigit).equals(SystemCode.YN__Y))
    {
      // When the id fails the check-digit format, the save is blocked. Otherwise the digit is
      // appended, so the duplicate check below and the insert both use the extended id. An
      // existing member's id is never extended.
      if (!Tools.validateMemberIdForCheckDigit(memberId))
      {
        validation.add(false, "由於已設定使用核對位元,會眾編號必須是英文字或數字並在10個字元或以內", "RT");
      }
      else
      {
        memberId += Tools.genCheckDigit(memberId);
      }
    }

    // The same id list, fetched with this member's seq, is used to check both the member id and
    // the login id.
    RecordList ids = Member.getAllMemberIdLoginIds(g_Member.getMember_seq());
    validation.add(Member.isIdAllowed(ids, memberId), "會眾編號已被使用", "RT");

    String loginId = login_idTF.getText();
    // An empty login id skips the uniqueness check.
    if (!(loginId.equals("")))
    {
      validation.add(Member.isIdAllowed(ids, loginId), "自定登入編號已經被使用", "RT");
    }
    // Choosing the e-mail receipt type makes the e-mail field required.
    if (receipt_typeCN.getSelectedCode().equals(Member.RECEIPT_TYPE__EMAIL))
    {
      validation.add(!emailTF.getText().isEmpty(), "使用電郵收據必須輸入電郵", "RT");
    }
    // The result is -1 when no remark code repeats; otherwise it is the row of a repeat, shown
    // 1-based in the message. For example, row 2 gives "第3項".
    final int dupCodeRow = g_MemberRemarks.getColNonUniqueIndex(new String[] { MemberRemark.CODE });
    validation.add(dupCodeRow == -1, "備註的第" + (dupCodeRow + 1) + "項的項目不可重覆使用", "RT");
    // Each remark row needs both a code and content. Row numbers in the messages start at 1.
    for (int i = 0; i < g_MemberRemarks.size(); i++)
    {
      validation.add(g_MemberRemarks.getS(MemberRemark.CODE, i), "備註的第" + (i + 1) + "項的項目", "R");
      validation.add(g_MemberRemarks.getS(MemberRemark.REMARK, i), "備註的第" + (i + 1) + "項的內容", "R");
    }

    // When validation fails, the dialog stays open and nothing is written.
    if (!validation.isValid())
      return;
    WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
    if (g_IsUpdate == true)
    {
      // The password is sent as typed, starting from the empty field, and the photo path as last
      // chosen, empty if no photo was picked.
      Member.update(g_Member.getMember_seq(), memberId, name1TF.getText(), name2TF.getText(),
          official_nameTF.getText(), hkidTF.getText(), genderCN.getSelectedCode(), dobDT.getDate(),
          addressTA.getText(), tel1TF.getText(), tel2TF.getText(), emailTF.getText(), careerTF.getText(),
          educationTF.getText(), hobbyTF.getText(), marital_statusCN.getSelectedCode(), baptist_dateDT.getDate(),
          church_join_dateDT.getDate(), g_Photo_path, login_idTF.getText(), passwordTF.getText(),
          receipt_typeCN.getSelectedCode(), g_MemberRemarks);

    }
    else
    {
      Member.insert(memberId, name1TF.getText(), name2TF.getText(), official_nameTF.getText(), hkidTF.getText(),
          genderCN.getSelectedCode(), dobDT.getDate(), addressTA.getText(), tel1TF.getText(), tel2TF.getText(),
          emailTF.getText(), careerTF.getText(), educationTF.getText(), hobbyTF.getText(),
          marital_statusCN.getSelectedCode(), baptist_dateDT.getDate(), church_join_dateDT.getDate(), g_Photo_path,
          login_idTF.getText(), passwordTF.getText(), receipt_typeCN.getSelectedCode(), null, null, g_MemberRemarks);
    }
    ((MemberListDialog) getParent()).onSearch(null);
    dispose();

  } // onSave()

  private void onCancel(ActionEvent evt)
  {
    dispose();
  }

  // Class Name : RemarkPanel
  // Description : Panel for Member's remark
  private class RemarkPanel extends TableLayout
  {
    /**
     * Used as the tab title when the panel is added to the tab pane.
     */
    private String gName = "備註";

    public RemarkPanel()
    {
      super(gWidth, gHeight, 5, 10);
      setLayout();
      setEventHandler();
    }

    /**
     * Overrides Component.getName so the tab pane shows the tab title instead of the component
     * name.
     */
    public String getName()
    {
      return this.gName;
    }

    public void setLayout()
    {
      addRemarkB = new JButton("加入備註");
      delRemarkB = new JButton("刪除備註");
      // Adding and deleting remarks follow g_CanModify, but the table itself is put into editing
      // mode regardless.
      addRemarkB.setEnabled(g_CanModify);
      delRemarkB.setEnabled(g_CanModify);

      // The table is bound directly to g_MemberRemarks, with columns 100 and 300 wide for code and
      // remark. Both columns are passed true.
      gMemberRemarkSL = new ScrollList(gWidth - 40, 430, g_MemberRemarks, new int[] { 100, 300 },
          new String[] { "項目", "內容" }, new String[] { MemberRemark.CODE, MemberRemark.REMARK }, new boolean[] { true,
              true });
      gMemberRemarkSL.setEditing_mode(true);
      gMemberRemarkSL.setTextAreaFieldColumn(MemberRemark.REMARK, 50);
      // The code column picks from the MEMBER_REMARK master codes, with an empty initial
      // selection.
      ComboBoxNV remarkNV = new ComboBoxCN(MasterCode.getCodes("MEMBER_REMARK"), "");
      gMemberRemarkSL.setComboxNVColumn("code", remarkNV);

      // A single 430-high row for the list, then a 15 gap and a 30-high row for the two buttons.
      addTable(new int[] { 0 }, new int[] { 430 });
      addCell(gMemberRemarkSL, 0, 0, -1, 0);

      addYSpace(15);
      addTable(new int[] { 0, 15, 80, 10 }, new int[] { 30 });
      addCell(addRemarkB, 0, 0, 1, 0);
      addCell(delRemarkB, 2, 0, -1, 0);
    }

    private void setEventHandler()
    {
      addRemarkB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          onAddRemark(evt);
        }
      });
      delRemarkB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          onDelRemark(evt);
        }
      });
    }

    private void onAddRemark(ActionEvent evt)
    {
      // The new row carries seq -1, the current member seq (-1 for a new member) and empty code
      // and remark. It cannot be saved until both are filled, because onSave requires them.
      ComparableHashMap h = new ComparableHashMap();
      h.put(MemberRemark.MEMBER_REMARK_SEQ, new Integer(-1));
      h.put(MemberRemark.MEMBER_SEQ, new Integer(g_Member.getMember_seq()));
      h.put(MemberRemark.CODE, "");
      h.put(MemberRemark.REMARK, "");
      g_MemberRemarks.add(h);
      gMemberRemarkSL.fireDataChanged();
    }

    @SuppressWarnings("rawtypes")
    private void onDelRemark(ActionEvent evt)
    {
      // Does nothing when no row is selected (-1). Otherwise it removes the selected row from the
      // table data and redraws.
      int sel_row = gMemberRemarkSL.getSelectedRow();
      if (sel_row == -1)
        return;
      ArrayList v = gMemberRemarkSL.getTableData();
      v.remove(sel_row);
      gMemberRemarkSL.fireDataChanged();
    }

  }

  // Class Name : MainPanel
  // Description : Panel for Member's basic data
  private class MainPanel extends TableLayout
  {
    /**
     * Tab title for this panel.
     */
    private String gName = "基本";

    public MainPanel()
    {
      super(gWidth, gHeight, 5, 10);
      setLayout();
      setEventHandler();
    } // MainPanel()

    public String getName()
    {
      return this.gName;
    }

    void setLayout()
    {
      // Each field is prefilled from g_Member, so for a new member the values come from a Member
      // built with seq -1.
      member_idTF = new JTextField(g_Member.getMember_id());
      official_nameTF = new JTextField(g_Member.getOfficial_name());
      name1TF = new JTextField(g_Member.getName1());
      name2TF = new JTextField(g_Member.getName2());
      hkidTF = new JTextField(g_Member.getHkid());
      tel1TF = new JTextField(g_Member.getTel1());
      tel2TF = new JTextField(g_Member.getTel2());
      emailTF = new JTextField(g_Member.getEmail());
      careerTF = new JTextField(g_Member.getCareer());
      educationTF = new JTextField(g_Member.getEducation());
      hobbyTF = new JTextField(g_Member.getHobby());

      login_idTF = new JTextField(g_Member.getLogin_id());
      // The password field always starts empty; the stored password is never loaded into it.
      passwordTF = new JTextField("");

      genderCN = new ComboBoxCN(SystemCode.getGender(), g_Member.getGender());
      marital_statusCN = new ComboBoxCN(SystemCode.getMartial_status(), g_Member.getMarital_status());
      // An empty stored receipt type falls back to print. hasNilItem(false) is called on this
      // combo box alone.
      receipt_typeCN = new ComboBoxCN(ComboBoxCN.buildItemsByMap(Member.RECEIPT_TYPE_MAP),
          g_Member.getReceipt_type().equals("") ? Member.RECEIPT_TYPE__PRINT : g_Member.getReceipt_type());
      receipt_typeCN.hasNilItem(false);
      dobDT = new DateTextField(g_Member.getDob());
      baptist_dateDT = new DateTextField(g_Member.getBaptist_date());
      church_join_dateDT = new DateTextField(g_Member.getChurch_join_date());
      addressTA = new JTextArea(g_Member.getAddress());

      // The preview looks for image/member_photo/<seq>.jpg. For example, seq 42 gives
      // image/member_photo/42.jpg, scaled to 50 by 60.
      String photo_location = "image/member_photo/" + g_Member.getMember_seq() + ".jpg";
      photoLB = new JLabel(Tools.getScaledImage(photo_location, 50, 60));
      genMemberIdB = new JButton("新編號");
      photoChooseB = new JButton("匯入相片");
      saveB = new JButton("確定");
      cancelB = new JButton("取消");
      // The new-ID button is not gated by g_CanModify; only photo import and save are.
      photoChooseB.setEnabled(g_CanModify);
      saveB.setEnabled(g_CanModify);

      addTable(new int[] { 80, 0 }, new int[] { 15 });
      addCell(new JLabel("個人資料"), 0, 0, -1, 0);
      addCell(new JSeparator(), 1, 0, 0, 0, 0, -1);

      addTable(new int[] { 100, 170, 70, 100, 0 }, new int[] { 30, 30, 30, 30, 30, 30, 30 });
      addCell(new JLabel("會眾編號"), 0, 0, 1, 0);
      addCell(member_idTF, 1, 0, 20, 0, 110, -1);
      // The generate-ID button is added only when creating a member, beside the id field in the
      // same cell.
      if (g_IsUpdate == false)
        addCell(genMemberIdB, 1, 0, 135, 0);
      addCell(new JLabel("性別"), 2, 0, 1, 0);
      addCell(genderCN, 3, 0, 20, 0);

      addCell(new JLabel("官方姓名"), 0, 1, 1, 0);
      addCell(official_nameTF, 1, 1, 20, 0, 320, -1);
      addCell(new JLabel("姓名1"), 0, 2, 1, 0);
      addCell(name1TF, 1, 2, 20, 0, 140, -1);
      addCell(new JLabel("身份證號碼"), 2, 2, 1, 0);
      addCell(hkidTF, 3, 2, 20, 0, 80, -1);
      addCell(new JLabel("姓名2"), 0, 3, 1, 0);
      addCell(name2TF, 1, 3, 20, 0, 140, -1);

      // The photo preview and its import button sit in the fifth column, to the right of the first
      // rows of fields.
      addCell(photoLB, 4, 0, 52, -1, 50, 60);
      addCell(photoChooseB, 4, 2, 40, 0);
      addCell(new JLabel("建議相片大小為闊250px高300px"), 4, 3, 1, 0);

      addCell(new JLabel("婚姻狀況"), 0, 4, 1, 0);
      addCell(marital_statusCN, 1, 4, 20, 0);
      addCell(new JLabel("出生日期"), 2, 4, 1, 0);
      addCell(dobDT, 3, 4, 20, 0);
      addCell(new JLabel("職業"), 0, 5, 1, 0);
      addCell(careerTF, 1, 5, 20, 0, 140, -1);
      addCell(new JLabel("學歷"), 2, 5, 1, 0);
      addCell(educationTF, 3, 5, 20, 0, 190, -1);
      addCell(new JLabel("興趣"), 0, 6, 1, 0);
      addCell(hobbyTF, 1, 6, 20, 0, 430, -1);

      addTable(new int[] { 80, 0 }, new int[] { 15 });
      addCell(new JLabel("聯絡資料"), 0, 0, -1, 0);
      addCell(new JSeparator(), 1, 0, 0, 0, 0, -1);
      // The address row is 65 high to fit the 60-high scrolling text area.
      addTable(new int[] { 100, 170, 70, 100, 0 }, new int[] { 65, 30, 30 });
      addCell(new JLabel("地址"), 0, 0, 1, -1);
      addCell(new JScrollPane(addressTA), 1, 0, 20, -1, 430, 60);
      addCell(new JLabel("電話1"), 0, 1, 1, 0);
      addCell(tel1TF, 1, 1, 20, 0, 140, -1);
      addCell(new JLabel("電話2"), 2, 1, 1, 0);
      addCell(tel2TF, 3, 1, 20, 0, 140, -1);
      addCell(new JLabel("電郵"), 0, 2, 1, 0);
      addCell(emailTF, 1, 2, 20, 0, 430, -1);

      addTable(new int[] { 80, 0 }, new int[] { 15 });
      addCell(new JLabel("信仰資料"), 0, 0, -1, 0);
      addCell(new JSeparator(), 1, 0, 0, 0, 0, -1);
      addTable(new int[] { 100, 170, 70, 100, 0 }, new int[] { 30 });
      addCell(new JLabel("受洗日期"), 0, 0, 1, 0);
      addCell(baptist_dateDT, 1, 0, 20, 0);
      addCell(new JLabel("加入教會日期"), 2, 0, 1, 0);
      addCell(church_join_dateDT, 3, 0, 20, 0);

      addTable(new int[] { 80, 0 }, new int[] { 15 });
      addCell(new JLabel("系統資料"), 0, 0, -1, 0);
      addCell(new JSeparator(), 1, 0, 0, 0, 0, -1);
      addTable(new int[] { 100, 170, 70, 100, 0 }, new int[] { 30, 30 });
      addCell(new JLabel("自定登入編號"), 0, 0, 1, 0);
      addCell(login_idTF, 1, 0, 20, 0, 140, -1);
      addCell(new JLabel("密碼"), 2, 0, 1, 0);
      addCell(passwordTF, 3, 0, 20, 0, 190, -1);
      addCell(new JLabel("收據形式"), 0, 1, 1, 0);
      addCell(receipt_typeCN, 1, 1, 20, 0);
    } // setLayout()

    private void setEventHandler()
    {
      // All four buttons are wired here, including saveB and cancelB, which the outer dialog
      // places rather than this panel.
      genMemberIdB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          onGenMemberID(evt);
        }
      });
      saveB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          onSave(evt);
        }
      });

      cancelB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          onCancel(evt);
        }
      });

      photoChooseB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          onPhotoChoose(evt);
        }
      });
    } // setEventHandler()

    /**
     * Fills the id field from the configured member id format and the member_id_seq sequence. Any
     * check digit is added only later, in onSave.
     */
    private void onGenMemberID(ActionEvent evt)
    {
      member_idTF.setText(Tools.getNextID(Config.getS(Config.memberIdFormat), "member_id_seq", ""));
    }

    /**
     * Only files can be chosen. Cancelling leaves both the previous path and the preview
     * unchanged; approving stores the path for save and shows a 50 by 60 preview.
     */
    private void onPhotoChoose(ActionEvent evt)
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int option = chooser.showOpenDialog(this);
      if (option == JFileChooser.APPROVE_OPTION)
      {
        String path = chooser.getSelectedFile().getPath();
        g_Photo_path = path;
        photoLB.setIcon(Tools.getScaledImage(path, 50, 60));
      }
    }

  } // class MainPanel

} // MemberInfoDialog

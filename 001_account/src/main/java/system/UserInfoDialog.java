/*
 * Shows one user's fields in a form laid out with TableLayout; both constructors end in init,
 * which loads the user's privilege rows into g_Privileges, builds the layout, wires the buttons
 * and shows the dialog. Those rows are split by has_member_group into two ScrollList2 lists with
 * Y/N check boxes, the second also with a member group combo column, and g_Privileges is the state
 * the lists and onSave share. onSave validates the input, writes through User under a waiting
 * dialog and refreshes the parent UserListDialog.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import member.MemberGroup;

import ui.AutoComboBoxNV;
import ui.ComboBoxCN;
import ui.ComboBoxNV;
import ui.DataDialog;
import ui.ScrollList2;
import ui.TableLayout;

import util.RecordList;
import util.Validation;
import util.WinUtil;

/**
 * Non-modal editor of one user: login id, password, the member it belongs to and its privileges,
 * those of user_privilege_base with has_member_group Y each held in a member group. Written back
 * only by onSave, through User.insert / User.update.
 */
public class UserInfoDialog extends DataDialog
{
    private JTextField login_idTF;
    private JPasswordField passwordTF;
    private AutoComboBoxNV memberNV;
    private ComboBoxCN statusCN;
    private ScrollList2 privilegeSL, groupPrivilegeSL;
    private JButton saveB, cancelB;

    /**
     * This is -1 for a new user. getPrivileges(-1) then matches no user_privilege row, so every
     * privilege comes back once with selected N and the root group, and the form starts with
     * nothing ticked.
     */
    private int g_User_seq = -1;
    private RecordList g_Privileges;
    /**
     * Chooses update over insert, makes the password optional, and takes the status from the
     * stored user rather than A.
     */
    private boolean g_isUpdate = false;

    // new user
    public UserInfoDialog(UserListDialog parent)
    {
        super(parent,"新增使用者",false);
        init(new User(-1));
    }

    public UserInfoDialog(UserListDialog parent, int user_seq)
    {
        super(parent,"修改使用者",false);
        g_isUpdate = true;
        init(new User(user_seq));
    }

    private void init(User user)
    {
        g_User_seq = user.getUser_seq();
        g_Privileges = User.getPrivileges(g_User_seq);

        setEditLayout(user);
        setEventHandler();
        // The dialog is non-modal, so the constructor returns as soon as it is shown.
        setVisible(true);
    }

    private void setEditLayout(User user)
    {
        login_idTF = new JTextField(user.getLogin_id());
        passwordTF = new JPasswordField();
        // Preselects the member_seq that User loaded.
        memberNV = new AutoComboBoxNV(User.getMembers(), "item_name", "member_seq", user.getMember_seq());
        // admin belongs to no member; its password is config adminPwd
        memberNV.setEnabled(g_User_seq != User.ADMIN_USER_SEQ);
        // only an active (A) user can log in; admin stays active
        statusCN = new ComboBoxCN(SystemCode.getStatus(), g_isUpdate ? user.getStatus() : SystemCode.STATUS__A);
        statusCN.setEnabled(g_User_seq != User.ADMIN_USER_SEQ);

        saveB = new JButton("確定");
        cancelB = new JButton("取消");
        // Without userModify the user is shown but not saved.
        saveB.setEnabled(User.hasPrivilege("userModify"));

        TableLayout layout = new TableLayout(this, 620, 620, 5, 10);
        layout.addTable(new int[]{80,250,0},new int[]{30,30,30,30});

        layout.addCell(new JLabel("登入編號"), 0, 0, 1, 0);
        layout.addCell(login_idTF,            1, 0, 20, 0, 150, -1);
        layout.addCell(new JLabel("密碼"),     0, 1, 1, 0);
        layout.addCell(passwordTF,            1, 1, 20, 0, 150, -1);
        if ( g_isUpdate )
            layout.addCell(new JLabel("(不輸入則不變)"), 2, 1, 0, 0);
        layout.addCell(new JLabel("會眾"),     0, 2, 1, 0);
        layout.addCell(memberNV,              1, 2, 20, 0, 250, -1);
        layout.addCell(new JLabel("狀態"),     0, 3, 1, 0);
        layout.addCell(statusCN,              1, 3, 20, 0, 100, -1);

        // the rows are shared with g_Privileges, so the edits land there
        privilegeSL = new ScrollList2(240,420, g_Privileges.getGroupItems("has_member_group", SystemCode.YN__N),
                                      new int[]{40,180},
                                      new String[]{"選取","權限"},
                                      new String[]{"selected","name"},
                                      new boolean[]{true,false} );
        privilegeSL.setCheckBoxYNColumn("selected", SystemCode.YN__Y, SystemCode.YN__N);

        // A privilege held in several member groups comes as several rows here, one per group, and
        // each row's group is picked in the combo column set below.
        groupPrivilegeSL = new ScrollList2(360,420, g_Privileges.getGroupItems("has_member_group", SystemCode.YN__Y),
                                           new int[]{40,130,170},
                                           new String[]{"選取","權限","會眾群組"},
                                           new String[]{"selected","name",UserPrivilege.MEMBER_GROUP_SEQ},
                                           new boolean[]{true,false,true} );
        groupPrivilegeSL.setCheckBoxYNColumn("selected", SystemCode.YN__Y, SystemCode.YN__N);
        // Every member group by name, with the root group preselected in the combo.
        RecordList mgs = MemberGroup.getGroupNames(MemberGroup.getAllGroups(), "name", "member_group_seq");
        groupPrivilegeSL.setComboxNVColumn(UserPrivilege.MEMBER_GROUP_SEQ,
                new ComboBoxNV(mgs, "name", "member_group_seq", MemberGroup.ROOT_GROUP_SEQ, false));

        layout.addYSpace(10);

        layout.addTable(new int[]{245,0},new int[]{420});
        layout.addCell(privilegeSL,      0, 0, 0, 0);
        layout.addCell(groupPrivilegeSL, 1, 0, 0, 0);

        layout.addYSpace(15);

        layout.addTable(new int[]{470,65,0},new int[]{30});
        layout.addCell(saveB,  1, 0, -1, 0);
        layout.addCell(cancelB,2, 0, -1, 0);
    }

    private void setEventHandler()
    {
        saveB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) { onSave(); }
        });

        cancelB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
    }

    /**
     * Returns false and keeps the dialog open when the input fails validation.
     */
    boolean onSave()
    {
        String login_id = login_idTF.getText().trim();
        String password = new String(passwordTF.getPassword());
        // Admin belongs to no member, so -1 is sent and User.save writes its password to config
        // adminPwd instead of a member row.
        int member_seq = g_User_seq == User.ADMIN_USER_SEQ ? -1 : memberNV.getSelectedIntValue();

        // validation
        Validation v = new Validation();
        v.add(login_id,"登入編號","R");
        // The check leaves out g_User_seq, so a user keeping its own login id passes; for a new
        // user (-1) every existing user is checked.
        v.add(User.isLoginIdAllowed(login_id, g_User_seq),"登入編號已被使用","RT");
        // other users log in with their member's password
        if ( g_User_seq != User.ADMIN_USER_SEQ )
            v.add(member_seq != -1,"請選擇會眾","RT");
        // Only a new user must give a password; on update an empty one is passed through and
        // User.save keeps the current password.
        if ( !g_isUpdate )
            v.add(password,"密碼","R");
        if ( !v.isValid() ) return false;

        DataDialog wd = WinUtil.getWaitingDialog(this,"資料處理中, 請等候...", 0.5);
        // Both take the rows of g_Privileges as the lists left them, and rows with selected N are
        // skipped when saving.
        if ( g_isUpdate )
            User.update(g_User_seq, login_id, member_seq, statusCN.getSelectedCode(), password, g_Privileges);
        else
            User.insert(login_id, member_seq, statusCN.getSelectedCode(), password, g_Privileges);
        wd.dispose();

        ((UserListDialog)getParent()).refreshList();
        // The parent list is refreshed first, so it already shows the saved user when this dialog
        // closes.
        dispose();
        return true;
    }
}

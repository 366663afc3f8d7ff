/*
 * A modal dialog lets the logged-in user change their password by entering the current one and the
 * new one twice. On save, every check goes into one Validation before anything is written: the
 * required fields, the two new entries matching, and the MD5 of the entered current password
 * against the stored hash. The stored hash comes from Config for the admin user sequence and from
 * the linked Member record for anyone else. The same split decides where the new password is
 * written.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import member.Member;

import ui.DataDialog;
import ui.TableLayout;

import util.Tools;
import util.Validation;
import org.beldatec.common.Config;

public class PasswordInfoDialog extends DataDialog {
    private JPasswordField origPasswordTF, newPasswordTF, confirmPasswordTF;
    private JButton saveB, cancelB;

    // 建構元
    public PasswordInfoDialog(JFrame frame) {
        super(frame, "更改密碼", true);

        setLayout();
        setEventHandler();
    }

    public void setLayout () {
        int layout_w = 250;
        int layout_h = 200;
        int h = 30;
        int l_w = 60;

        TableLayout layout = new TableLayout(this, layout_w, layout_h, 20, 20);
        // There are two columns, with labels 60 wide and fields in the second column, and three
        // 30-high rows, one per password field.
        layout.addTable(new int[] {l_w, 0}, new int[] {h, h, h});

        origPasswordTF = new JPasswordField();
        newPasswordTF = new JPasswordField();
        confirmPasswordTF = new JPasswordField();

        JLabel origPasswordL =  new JLabel("現有密碼");
        layout.addCell(origPasswordL, 0, 0, 1, 0);
        layout.addCell(origPasswordTF, 1, 0, 20, 0, 120, -1);

        JLabel newPasswordL =  new JLabel("新密碼");
        layout.addCell(newPasswordL, 0, 1, 1, 0);
        layout.addCell(newPasswordTF, 1, 1, 20, 0, 120, -1);

        JLabel confirmPasswordL =  new JLabel("確認新密碼");
        layout.addCell(confirmPasswordL, 0, 2, 1, 0);
        layout.addCell(confirmPasswordTF, 1, 2, 20, 0, 120, -1);

        layout.addYSpace(10);
        layout.addTable(new int[] {100, 20, 80}, new int[] {20});

        saveB = new JButton("確定");
        cancelB = new JButton("取消");

        layout.addCell(saveB, 0, 0, 1, 10);
        layout.addCell(cancelB, 2, 0, -1, 10);
    }


    public void setEventHandler() {
        saveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
    }

    public void onSave (ActionEvent evt) {
        // getPassword returns a char array, so each field is turned into a String before it is
        // compared and validated.
        String orig_password = new String(origPasswordTF.getPassword());
        String new_password = new String(newPasswordTF.getPassword());
        String confirm_password = new String(confirmPasswordTF.getPassword());

        Validation validation = new Validation();
        validation.add(orig_password, "現有密碼", "R");
        validation.add(new_password, "新密碼", "R");
        validation.add(confirm_password, "確認新密碼", "R");
        // The comparison is done here and passed in as a boolean, so it joins the same Validation
        // as the required-field checks instead of returning early.
        validation.add(new_password.equals(confirm_password), "新密碼與確認新密碼不相同", "RT");

        String orig_password_md5 = "";

        // The stored hash is fetched before isValid is consulted, so this lookup runs even when a
        // required field is empty.
        if (UserSession.getLoginUserSeq() == User.ADMIN_USER_SEQ) {
            orig_password_md5 = Config.getS(Config.adminPwd);
        } else {
            User user = new User(UserSession.getLoginUserSeq());
            Member member = new Member(user.getMember_seq());
            orig_password_md5 = member.getPassword();
        }

        validation.add(Tools.md5(orig_password).equals(orig_password_md5), "現有密碼不正確", "RT");
        // Nothing is written unless every check added above passes.
        if (!validation.isValid())
            return;

       // For the admin, the MD5 of the new password goes straight into Config; other users go
       // through Member.updatePassword, which receives the member sequence and the plain new
       // password.
       if ( UserSession.getLoginUserSeq() == User.ADMIN_USER_SEQ)
           Config.setS(Config.adminPwd, Tools.md5(new_password));
       else {
           User user = new User(UserSession.getLoginUserSeq());
           Member member = new Member(user.getMember_seq());
           Member.updatePassword(member.getMember_seq(), new_password, null);
       }

       JOptionPane.showMessageDialog(null, "密碼更改成功，下次登入請使用新密碼。");
       dispose();
    }

    public void onCancel (ActionEvent evt) {
       dispose();
    }
}

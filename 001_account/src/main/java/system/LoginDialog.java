/*
 * Collects a login id and password and passes them to User.login; on success it initialises the
 * main frame and closes, otherwise it reports the failure and stays open. The constructor builds
 * the layout, wires the buttons and then calls setShow, which first tries the preset credentials
 * from Constants and shows the form only when no preset id is set or the preset login is rejected.
 * Leaving through the cancel button ends the whole process.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import mainapp.MainFrame;

import ui.DataDialog;
import ui.TableLayout;

import util.Validation;
import org.beldatec.common.Constants;

public class LoginDialog extends DataDialog
{
    private JTextField login_idTF;
    private JPasswordField passwordTF;
    
    private JButton loginB, cancelB;
    
    public LoginDialog(JFrame pFr)
    {
        super(pFr,"登入",true);
        setLayout();
        setEventHandler();
        setShow();
    }
    
    public void setLayout()
    {
        // set variable
        int g_width=250, g_height=180, border_width=20, border_height=20;
        
        // set object
        TableLayout layout = new TableLayout(this,g_width,g_height,border_width,border_height);
        layout.addTable(new int[]{60,0},new int[]{30,30});
        
        login_idTF = new JTextField();
        passwordTF = new JPasswordField();
        
        layout.addCell(new JLabel("登入編號"), 0,   0, 1, 0);
        layout.addCell(login_idTF,        1,    0, 20, 0, 120, -1);
        
        layout.addCell(new JLabel("密碼"),   0,   1, 1, 0);
        layout.addCell(passwordTF,        1,    1, 20, 0, 120, -1);
        
        layout.addYSpace(10);
        
        layout.addTable(new int[]{100,20,80},new int[]{20});
        
        loginB = new JButton("登入");
        cancelB = new JButton("離開");
        
        // Makes Enter in either field trigger onLogin, the same as clicking the login button.
        getRootPane().setDefaultButton(loginB);
        
        // bottom buttons: login, cancel
        layout.addCell(loginB, 0,0,1,10);
        layout.addCell(cancelB,2,0,-1,10);
    }
    
    public void setEventHandler()
    {
        //按鈕
        loginB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onLogin(evt);
            }
        });
        
        cancelB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onCancel(evt);
            }
        });
    }
    
    public void onLogin(ActionEvent evt)
    {
        String login_id = login_idTF.getText();
        // The password field hands back a char array, turned into a String here because it is
        // passed on as one.
        String password = new String(passwordTF.getPassword());
        
        // validation
        Validation v = new Validation();
        v.add(login_id,"登入編號","R");
        v.add(password,"密碼","R");
        // On a failed check nothing else happens here; the dialog stays open with the typed input
        // unchanged.
        if ( !v.isValid() ) return;
        
        // user login
        if ( User.login(login_id,password) ) {
            // The main frame is initialised before this dialog is disposed, so the application
            // keeps a live window throughout.
            MainFrame.initMainFrame();
            dispose();
        } else {
            JOptionPane.showMessageDialog(null, "登入編號/密碼錯誤，請重新輸入。");
        }
    }
    
    public void onCancel(ActionEvent evt)
    {
        dispose();
        // Exits with status zero, so cancelling the login stops the application rather than just
        // closing the window.
        System.exit(0);
    }
    
    public void setShow()
    {
        // With a preset id the login is tried without user input; on success the dialog is never
        // made visible, and on failure the error message appears first and then the empty form.
        if( !Constants.LOGIN_ID.equals("") ) {
            if( User.login(Constants.LOGIN_ID,Constants.PASSWORD) ) {
                MainFrame.initMainFrame();
            } else {
                JOptionPane.showMessageDialog(null, "登入編號/密碼錯誤，請重新輸入。");
                this.setVisible(true);
            }
        }
        else {
            this.setVisible(true);
        }
    }
}

package mainapp;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import util.WinUtil;

/**
 * Opens the user manual in the platform's default browser.
 */
class UserManualAction implements ActionListener {
    MainFrame frame;
	
	UserManualAction(MainFrame frame) {
		this.frame = frame;
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        String url = "http://project.example/manual.php";

        try {
            // Any failure, including a platform without desktop support, is told to the user with
            // the address of the manual.
            Desktop.getDesktop().browse(URI.create(url));
        } catch (Exception e1) {
            WinUtil.showMessage(frame, "未能開啟使用者手冊, 請以瀏覽器瀏覽 " + url);
        }
	}
}

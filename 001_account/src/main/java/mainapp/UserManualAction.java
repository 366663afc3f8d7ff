package mainapp;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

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
            // Any failure, including a platform without desktop support, is swallowed, so the
            // click then does nothing.
            Desktop.getDesktop().browse(URI.create(url));
        } catch (Exception e1) {
        }
	}
}

/*
 * Starts the desktop application and builds its main window. main installs an error handler and
 * the Synthetica look and feel, picks a config file from the first argument or a default, loads
 * constants from it, stops if the database cannot be reached, and then creates SystemUpdate and a
 * LoginDialog. initMainFrame creates the frame, shows it with a fixed size and starts a background
 * update check. The constructor builds the menu bar from the current user's privileges, leaving
 * out submenus and the member, activity and accounting menus when they end up empty. Below the
 * menus it lays out a read-only message area above a logout button.
 */
package mainapp;

import database.DBUtil;

import de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import system.CheckUpdateThread;
import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import system.Lang;
import system.LoginDialog;
import system.MsgOut;
import system.SystemCode;
import system.SystemUpdate;
import system.User;

import ui.TableLayout;

import util.WinUtil;

public class MainFrame extends JFrame {

    /**
     * Path of the config file chosen in main, relative to the working directory; it is set before
     * Constants.initDesktop reads it.
     */
    public static String CONFIG; // config file, not config code
	/**
	 * Read-only message area created in the constructor; it starts with a label line.
	 */
	private JTextArea gMsgArea;


    public static void main(String[] args) {
        // Installed first so that uncaught exceptions on threads without their own handler go to
        // MsgOut, including ones thrown during the startup steps below.
        Thread.setDefaultUncaughtExceptionHandler(new MsgOut());
		
		// Look-and-feel setup is best effort: any exception is swallowed and startup continues
		// with whatever look and feel is already in place.
		try {
            // Synthetica
            UIManager.setLookAndFeel(new SyntheticaBlackMoonLookAndFeel());
            SyntheticaLookAndFeel.setFont("DialogInput", 12);
			String[] li = new String[] {
				"Licensee=Jane Doe",
				"LicenseRegistrationNumber=YOUR_REGISTRATION_NUMBER",
				"Product=Synthetica",
				"LicenseType=Non Commercial",
				"ExpireDate=--.--.----",
				"MaxVersion=2.999.999"
			};
			// License data is handed to Synthetica through UIManager keys after the look and feel
			// has been set.
			UIManager.put("Synthetica.license.info", li);
			UIManager.put("Synthetica.license.key", "YOUR_LICENSE_KEY");
				
		} catch (Exception e) {
		}
		
		// Only the first argument is used, and it names a file inside the config folder, so the
		// argument test.txt selects config/test.txt.
		if (args.length != 0) {
			// config file name
			String config = "config/" + args[ 0 ];
			File f = new File(config);
			// A missing file ends the program with status 0 after the message, not with the status
			// 1 used for a database failure.
			if (!f.exists()) {
                WinUtil.showMessage(null, "Config 檔案 " + f.getAbsoluteFile() + " 不存在");
                System.exit(0);
            } else {
                CONFIG = config;
            }
		} else {
			// use default config file
			CONFIG = "config/config.txt";
		}
		
		// check database connection
		Constants.initDesktop(CONFIG);
		// Constants.initDesktop has already loaded CONFIG at this point, so DB_TYPE and DB_PATH in
		// the error text come from the chosen file.
		if (DBUtil.isDBConnectable() == false) {
			JOptionPane.showMessageDialog(null, "Database connection failure on \"" + Constants.DB_TYPE + "\",\"" + Constants.DB_PATH + "\"", "Error", 
				JOptionPane.ERROR_MESSAGE);
			System.exit(1); // Running Code 1
		}

		// SystemUpdate is constructed only after the database check passes and before the login
		// dialog opens.
		new SystemUpdate();

		// Login prompt
		new LoginDialog(null);
	}
	
	
	/**
	 * The menus it gets depend on what User.hasPrivilege answers while the frame is built, so the
	 * user's privileges must already be in place when this is called.
	 */
	public static void initMainFrame() {

		// create MainFrame
        MainFrame mainFrame = new MainFrame();
		// The icon path is relative to the working directory, like the config folder.
		mainFrame.setIconImage(Toolkit.getDefaultToolkit().getImage("image/icon.png"));

		mainFrame.setVisible(true);

		// check system update
		CheckUpdateThread checkUpdate = new CheckUpdateThread(mainFrame);
		// The check runs on its own thread and is given the frame, so this method does not wait
		// for it.
		checkUpdate.start();
		
        // The size is fixed only after the frame is first shown and the update thread is started,
        // and the frame is then shown again. The height argument evaluates to 303.
        WinUtil.setFixedWindow(mainFrame, 400, 700 - 397);
		mainFrame.setVisible(true);

        WinUtil.getWaitingDialog(null, "...", 0.0);
		JDialog d = new JDialog(mainFrame);
		d.setVisible(true);
		d.dispose();
	}
	
	
	/**
	 * Builds the menus top-down, adding each item only when User.hasPrivilege grants its key. An
	 * exception stops the remaining menus, but the message area and logout button are still built
	 * because they sit outside the try.
	 */
	public MainFrame() {
		try {
			JMenuBar mainMenuBar = new JMenuBar();
			
			this.setJMenuBar(mainMenuBar);
			this.setTitle("ACTS");
			
			this.addWindowListener(new WindowCloseListener(this));
			
			// The system menu is always added to the bar, because its password-change and logout
			// items below have no privilege check.
			JMenu systemMainMenu = new JMenu(Lang.set(" 系統 "));
			
			if (User.hasPrivilege("masterCodeRead")) {
                JMenuItem masterCodeListItem;
                masterCodeListItem = new JMenuItem(Lang.set("自定選項"));
				masterCodeListItem.addActionListener( new MasterCodeListAction(this) );
				systemMainMenu.add(masterCodeListItem);
			}
			
			if (User.hasPrivilege("userRead")) {
                JMenuItem userListItem;
                userListItem = new JMenuItem(Lang.set("使用者"));
				userListItem.addActionListener( new UserListAction(this) );
				systemMainMenu.add(userListItem);
			}
			
			if (User.hasPrivilege("configRead")) {
                JMenuItem configInfoItem;
                configInfoItem = new JMenuItem(Lang.set("設定"));
				configInfoItem.addActionListener( new ConfigInfoAction(this) );
				systemMainMenu.add(configInfoItem);
			}
			
			// Import is a nested submenu that holds a single member-import item, all behind
			// importData.
			if (User.hasPrivilege("importData")) {
				JMenu importData = new JMenu(Lang.set("匯入"));
                JMenuItem importMemberItem;
                importMemberItem = new JMenuItem(Lang.set("匯入會眾"));
				importMemberItem.addActionListener( new ImportMemberAction(this) );
				importData.add(importMemberItem);
				systemMainMenu.add(importData);
			}
			
			if (User.hasPrivilege("runSQL")) {
                JMenuItem runSQLItem;
                runSQLItem = new JMenuItem(Lang.set("執行SQL"));
				runSQLItem.addActionListener( new RunSQLAction(this) );
				systemMainMenu.add(runSQLItem);
			}
			
			{
                // Has no privilege check, so every user who reaches this window can change their
                // password.
                JMenuItem passwordInfoItem;
                passwordInfoItem = new JMenuItem(Lang.set("更改密碼"));
				passwordInfoItem.addActionListener( new PasswordInfoAction(this) );
				systemMainMenu.add(passwordInfoItem);
			}
			
			{
                // This logout item goes through SystemCloseAction, unlike the logout button at the
                // bottom of the frame, which exits directly.
                JMenuItem closeItem;
                closeItem = new JMenuItem(Lang.set("登出"));
				closeItem.addActionListener( new SystemCloseAction(this) );
				systemMainMenu.add(closeItem);
			}
			
			mainMenuBar.add(systemMainMenu);
			
			JMenu memberMainMenu = new JMenu(Lang.set(" 會眾 "));
			
			JMenu memberMenu = new JMenu(Lang.set("會眾　　　"));
			
			if (User.hasPrivilege("memberRead")) {
                JMenuItem memberList;
                memberList = new JMenuItem(Lang.set("會眾　　　"));
				memberList.addActionListener( new MemberListAction(this) );
				memberMenu.add(memberList);
			}
			
			if (User.hasPrivilege("memberReport")) {
                JMenuItem memberReport;
                memberReport = new JMenuItem(Lang.set("會眾資料報表"));
				memberReport.addActionListener( new MemberReportAction(this) );
				memberMenu.add(memberReport);
			}
			
			// A submenu is attached only when at least one of its items passed its privilege
			// check. The same count test on the top menu then hides that menu if all its submenus
			// were dropped.
			if ( memberMenu.getItemCount() != 0 ) {
				memberMainMenu.add(memberMenu);
			}
			
			JMenu memberGroupMenu = new JMenu(Lang.set("會眾群組　"));
			
			// One privilege controls both the group list and the group report.
			if (User.hasPrivilege("memberGroupRead")) {
                JMenuItem memberGroupList;
                memberGroupList = new JMenuItem(Lang.set("會眾群組　　"));
				memberGroupList.addActionListener( new MemberGroupAction(this) );
				memberGroupMenu.add(memberGroupList);
				
                JMenuItem memberGroupReportList;
                memberGroupReportList = new JMenuItem(Lang.set("會眾群組報表"));
				memberGroupReportList.addActionListener( new MemberGroupReportAction(this) );
				memberGroupMenu.add(memberGroupReportList);
			}
			
			if ( memberGroupMenu.getItemCount() != 0 ) {
				memberMainMenu.add(memberGroupMenu);
			}
			
			// For example, a user with none of memberRead, memberReport or memberGroupRead gets no
			// member menu at all.
			if ( memberMainMenu.getItemCount() != 0 ) {
				mainMenuBar.add(memberMainMenu);
			}
			
			
			JMenu activityMainMenu = new JMenu(Lang.set(" 聚會 "));
			
			JMenu activityMenu = new JMenu(Lang.set("聚會　　　"));
			
			if (User.hasPrivilege("activityRead")) {
                JMenuItem activityList;
                activityList = new JMenuItem(Lang.set("聚會　　　"));
				activityList.addActionListener( new ActivityListAction(this) );
				activityMenu.add(activityList);
			}
			
			if (User.hasPrivilege("attendanceReport")) {
                JMenuItem attendanceReport;
                attendanceReport = new JMenuItem(Lang.set("出席記錄報表"));
				attendanceReport.addActionListener( new AttendanceReportAction(this) );
				activityMenu.add(attendanceReport);
			}
			
			if ( activityMenu.getItemCount() != 0 ) {
				activityMainMenu.add(activityMenu);
			}
			
			JMenu venueMenu = new JMenu(Lang.set("場地　　　"));
			
			if (User.hasPrivilege("venueRequestRead")) {
                JMenuItem venueRequest;
                venueRequest = new JMenuItem(Lang.set("場地申請　　"));
				venueRequest.addActionListener( new VenueRequestAction(this) );
				venueMenu.add(venueRequest);
			}
			
			if (User.hasPrivilege("venueRequestReport")) {
                JMenuItem venueRequestReport;
                venueRequestReport = new JMenuItem(Lang.set("場地申請報表"));
				venueRequestReport.addActionListener( new VenueRequestReportAction(this) );
				venueMenu.add(venueRequestReport);
			}
			
			if (User.hasPrivilege("venueRead")) {
                JMenuItem venueList;
                venueList = new JMenuItem(Lang.set("場地　　　"));
				venueList.addActionListener( new VenueListAction(this) );
				venueMenu.add(venueList);
			}
			
			// The venue submenu needs at least one of venueRequestRead, venueRequestReport or
			// venueRead.
			if ( venueMenu.getItemCount() != 0 ) {
				activityMainMenu.add(venueMenu);
			}
			
			
			if ( activityMainMenu.getItemCount() != 0 ) {
				mainMenuBar.add(activityMainMenu);
			}
			
			
			JMenu accountMainMenu = new JMenu(Lang.set(" 會計 "));
			
			JMenu receiptMenu = new JMenu(Lang.set("奉獻及收據"));
			
			if (User.hasPrivilege("receiptRead")) {
                JMenuItem receiptList;
                receiptList = new JMenuItem(Lang.set("收據　　　"));
				receiptList.addActionListener( new ReceiptListAction(this) );
				receiptMenu.add(receiptList);
			}
			
			// receipt print
			if (User.hasPrivilege("receiptPrint")) {
               // Export, monthly report and certificate items all share the receiptPrint
               // privilege, so they appear or vanish together.
               JMenuItem receiptPrintM;
               receiptPrintM = new JMenuItem(Lang.set("匯出收據　"));
				receiptPrintM.addActionListener( new ReceiptPrintAction(this) );
				receiptMenu.add(receiptPrintM);
			}
			
			if (User.hasPrivilege("receiptPrint")) {
               JMenuItem receiptMonthlyReportM;
               receiptMonthlyReportM = new JMenuItem(Lang.set("收據月報表"));
				receiptMonthlyReportM.addActionListener( new ReceiptMonthlyReportAction(this) );
				receiptMenu.add(receiptMonthlyReportM);
			}
			
			if (User.hasPrivilege("receiptPrint")) {
               JMenuItem offeringPrintM;
               offeringPrintM = new JMenuItem(Lang.set("奉獻證明書"));
				offeringPrintM.addActionListener( new OfferingPrintAction(this) );
				receiptMenu.add(offeringPrintM);
			}
			
			if ( receiptMenu.getItemCount() != 0 ) {
				accountMainMenu.add(receiptMenu);
			}
			
			
			JMenu voucherMenu = new JMenu(Lang.set("傳票　　　"));
			// voucher menu
			if (User.hasPrivilege("voucherRead")) {
               // voucherRead grants both the voucher list and the voucher report.
               JMenuItem voucherList;
               voucherList = new JMenuItem(Lang.set("傳票　　　　"));
				voucherList.addActionListener( new VoucherListAction(this) );
				voucherMenu.add(voucherList);
				
               JMenuItem voucherReportList;
               voucherReportList = new JMenuItem(Lang.set("傳票報表"));
				voucherReportList.addActionListener( new VoucherReportAction(this) );
				voucherMenu.add(voucherReportList);
			}
			
			if (User.hasPrivilege("vouTemplateRead")) {
               JMenuItem vouTemplateList;
               vouTemplateList = new JMenuItem(Lang.set("傳票範本　　"));
				vouTemplateList.addActionListener( new VouTemplateListAction(this) );
				voucherMenu.add(vouTemplateList);
			}
			
			if ( voucherMenu.getItemCount() != 0 ) {
				accountMainMenu.add(voucherMenu);
			}
			
			
			JMenu ledgerMenu = new JMenu(Lang.set("總帳　　　"));
			// ledger menu
			if (User.hasPrivilege("voucherRead")) {
               // The posting item is also gated by voucherRead, not by a privilege of its own.
               JMenuItem accountPeriodList;
               accountPeriodList = new JMenuItem(Lang.set("會計過帳　　"));
				accountPeriodList.addActionListener( new AccountPeriodListAction(this) );
				ledgerMenu.add(accountPeriodList);
			}
			
			if (User.hasPrivilege("accountActivityReport")) {
               JMenuItem accountActivityReport;
               accountActivityReport = new JMenuItem(Lang.set("分類帳列表"));
				accountActivityReport.addActionListener( new AccountActivityReportAction(this) );
				ledgerMenu.add(accountActivityReport);
			}
			
			if (User.hasPrivilege("accountRead")) {
               JMenuItem accountList;
               accountList = new JMenuItem(Lang.set("會計帳戶　　"));
				accountList.addActionListener( new AccountListAction(this) );
				ledgerMenu.add(accountList);
			}
			
			// accountRead covers both the account list and the account report.
			if (User.hasPrivilege("accountRead")) {
               JMenuItem accountReport;
               accountReport = new JMenuItem(Lang.set("會計帳戶報表"));
				accountReport.addActionListener( new AccountReportAction(this) );
				ledgerMenu.add(accountReport);
			}
			
			if ( ledgerMenu.getItemCount() != 0 ) {
				accountMainMenu.add(ledgerMenu);
			}
			
			
			if ( accountMainMenu.getItemCount() != 0 ) {
				mainMenuBar.add(accountMainMenu);
			}
			
			
			// The help menu is always added; only its update-check item depends on configuration.
			JMenu helpMainMenu = new JMenu(Lang.set(" 說明 "));
			{
               JMenuItem userManual;
               userManual = new JMenuItem(Lang.set("使用者手冊"));
				userManual.addActionListener(new UserManualAction(this));
				helpMainMenu.add(userManual);
			}
			// The update-check item appears only when the autoCheckUpdate value equals
			// SystemCode.YN__Y. equals is called on the config value, so a null there would jump
			// to the catch below and leave the help menu off the bar.
			if (Config.getS(Config.autoCheckUpdate).equals(SystemCode.YN__Y)) {
				JMenuItem checkVersion = new JMenuItem(Lang.set("檢查更新"));
				checkVersion.addActionListener(new CheckVersionAction(this));
				helpMainMenu.add(checkVersion);
			}
			{
               JMenuItem about;
               about = new JMenuItem(Lang.set("關於 ACTS"));
				about.addActionListener(new AboutAction(this));
				helpMainMenu.add(about);
			}
			mainMenuBar.add(helpMainMenu);
			
		} catch (Exception ex) {
			// Errors while building menus are only printed, and the frame still opens with the
			// menus added before the failure.
			ex.printStackTrace();
		}
		
		
		{
			// message area
			gMsgArea = new JTextArea( Lang.set("訊息:") + "\n");
			// Read-only for the user; the scroll pane lets the text grow past the visible area.
			gMsgArea.setEditable(false);
			JScrollPane msgAreaSP = new JScrollPane(gMsgArea);
			
			// Log out button, exits the program
            JButton logoutB;
            logoutB = new JButton(Lang.set("登出"));
			logoutB.addActionListener(
				new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
						// Ends the whole process with status 0 instead of returning to the login
						// dialog.
						System.exit(0);
					}
				}
			);
			
			// The panel is 390 by 245, with one 388-wide column and two rows of 213 and 30, which
			// total 243. The message area is given 388 by 211 in the first row and the button sits
			// in the second.
			TableLayout t = new TableLayout(390, 245, 2,2);
			t.addTable(new int[]{388}, new int[] {213,30});
			
			t.addCell(msgAreaSP, 0, 0, 0, 0, 388, 211);
			t.addCell(logoutB,   0, 1, 0, 0, 390, -1);
			this.add(t);
		}

	}
	
	
}

/*
 * Brings the stored database schema up to the version the running program expects, at startup. The
 * constructor reads the stored data version from Config and compares it with Constants.VERSION,
 * first by exact match and then through isUpdate. It then returns, exits, or asks for two
 * confirmations and the admin password in the modal AdminPasswordDialog before calling
 * processUpdate. processUpdate runs the per-version step methods as a cascade on one shared DBConn
 * and commits once at the end. Each step issues its SQL through DBUtil.run and writes its target
 * version into the config table, while gDbVersion tells processUpdate where the cascade starts.
 */
package system;

import database.DBConn;
import database.DBUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import ui.DataDialog;
import ui.TableLayout;

import util.Tools;
import util.WinUtil;
import org.beldatec.common.Config;
import org.beldatec.common.Constants;

public class SystemUpdate {

	/**
	 * Starts as the stored version and is advanced by processUpdate after each step runs, so it
	 * names the schema the next step expects.
	 */
	private String gDbVersion; // current data version

	/**
	 * Decides at startup whether an update is needed; every refusal, cancel or failed update ends
	 * the process with System.exit(0), so returning means the versions matched or processUpdate
	 * reported success.
	 */
	public SystemUpdate() {

		gDbVersion = Config.getS(Config.dbVersion);
		// An empty stored version is treated as the oldest known schema, so the cascade in
		// processUpdate starts from its first step.
		if (gDbVersion.equals("")) {
			// first installation
			gDbVersion = "1.0.0";
		}

		// Exact string match only: a stored "1.2" against "1.2.0" falls through to isUpdate, which
		// cannot parse two tokens, returns true and so leads to the exit below.
		if (Constants.VERSION.equals(gDbVersion)) {
			// no need to update
			if (Config.getS(Config.uid).isEmpty()) {
				// Shown only while the uid config value is still empty.
				String message = "歡迎第一次使用ACTS教會管理系統\n預設的帳號是:admin  密碼:admin\n";
				JOptionPane.showMessageDialog(null, message);
				// the installation's id (sent with the update check); once set, the greeting is not shown again
				Config.setS(Config.uid, java.util.UUID.randomUUID().toString());

			}
			return;

		} else if (SystemUpdate.isUpdate(gDbVersion, Constants.VERSION)) {

			// Database version is newer than the current installed system.
			JOptionPane.showMessageDialog(null, new StringBuilder("系統所需用資料庫版本:")
					.append(Constants.VERSION).append(" 與現存資料庫版本:")
					.append(gDbVersion).append(" 不符合,程式終止.").toString());
			// Since equality was handled above, isUpdate returning true here means the stored
			// version is newer, or could not be parsed.
			System.exit(0);
		}

		// From here on the stored version is older than the program's; declining either prompt
		// exits without touching the database.
		if (!WinUtil.getConfirm(null, new StringBuilder("系統的版本:")
				.append(Constants.VERSION).append(" 比現存資料庫版本:")
				.append(gDbVersion).append(" 為新,是否現在進行資料庫更新?").toString())) {
			JOptionPane.showMessageDialog(null, "資料庫必須更新才能使用系統,程式終止.");
			System.exit(0);
		}

		String message = "請先確定以下手動步驟已經完成:\n"
				+ "(若配合使用Webtool,請先停止資料庫,完成這畫面的步驟後在新系統下啟動資料庫)\n"
				+ "1.備份整個系統(複製整個acts資料夾即可)\n"
				+ "2.將原來 acts\\config\\config.txt , acts\\db及acts\\image資料夾取代到新的acts的相同路徑下";
		if (!WinUtil.getConfirm(null, message)) {
			JOptionPane.showMessageDialog(null, "請稍後再進行更新,程式終止.");
			System.exit(0);

		}

		// modal dialog; blocks until the admin password is accepted
		new AdminPasswordDialog(null);
		// Reached only after the dialog has been disposed by a correct password, since cancel
		// exits the process.
		this.processUpdate();

	}

	public void processUpdate() {

		boolean success = false;

		// One connection is shared by every step and committed once below, so the statements of
		// all steps go through the same DBConn.
		DBConn conn = new DBConn(false);

		// These are plain ifs, not else-ifs: each step reassigns gDbVersion to its target, which
		// matches the next check, so starting at "1.1.0" runs the 1.1.0, 1.2.0 and 1.2.1 steps in
		// that order. A version outside this chain runs no step and leaves success false.
		if (gDbVersion.equals("1.0.0")) {
			success = SystemUpdate.this.update100to110(conn);
			gDbVersion = "1.1.0";
		}

		if (gDbVersion.equals("1.1.0")) {
			success = SystemUpdate.this.update110to120(conn);
			gDbVersion = "1.2.0";
		}

		if (gDbVersion.equals("1.2.0")) {
			success = SystemUpdate.this.update120to121(conn);
			gDbVersion = "1.2.1";
		}

		if (gDbVersion.equals("1.2.1")) {
			success = SystemUpdate.this.update121to122(conn);
			gDbVersion = "1.2.2";
		}

		// success holds only the value returned by the last step that ran, and the commit happens
		// before it is checked.
		conn.commit();
		if (success) {
			JOptionPane.showMessageDialog(null, "更新系統完成");
		} else {
			JOptionPane.showMessageDialog(null, "更新系統失敗,詳情請看error.txt");
			System.exit(0);
		}

	}

	/**
	 * Moves a 1.0.0 schema to 1.1.0 by adding receipt, email, venue and version columns and
	 * seeding new config rows and privileges. It returns conn.isRunnable() after all statements.
	 */
	private boolean update100to110(DBConn conn) {

		String sql = "";

		// 1. 會眾email
		sql = "alter table member add column receipt_type varchar(6);";
		// Existing members get receipt type 'P'; the column must be added before this update can
		// set it.
		DBUtil.run(sql, conn);
		sql = "update member set receipt_type='P';";
		DBUtil.run(sql, conn);

		// 2. Receipt Require Printing
		sql = "alter table receipt add column require_receipt varchar(1);";
		DBUtil.run(sql, conn);
		sql = "alter table receipt add column email_status varchar(6);";
		DBUtil.run(sql, conn);
		sql = "alter table receipt add column email_time timestamp(6);";
		DBUtil.run(sql, conn);
		sql = "update receipt set require_receipt='Y',email_status='NA';";
		DBUtil.run(sql, conn);

		// Add new Privilege
		sql = "insert into user_privilege_base(privilege,name,has_member_group,"
				+ "display_seq) values ('receiptApprove','收據批核','N',1850);";
		DBUtil.run(sql, conn);
		// Gives receiptApprove, for member group 1, to each user who already holds receiptModify,
		// one new row per matching privilege row.
		sql = "insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege)"
				+ " select next value for user_privilege_seq,user_seq,1,'receiptApprove' "
				+ "from user_privilege where privilege='receiptModify';";
		DBUtil.run(sql, conn);

		// 3. 多語言
		sql = "insert into config(name,s) values ('lang','TC');";
		DBUtil.run(sql, conn);

		// 6. email設定
		sql = "insert into config(name,s) values ('emailHost','');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,i) values ('emailPort',25);";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('emailUser','');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('emailPwd','');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('adminEmail','');";
		DBUtil.run(sql, conn);

		// 7. 場地申請: 刪除 approve_user&date, member_group_seq設為1
		sql = "alter table venue_request drop column approve_user_seq;";
		DBUtil.run(sql, conn);
		sql = "alter table venue_request drop column approve_date;";
		DBUtil.run(sql, conn);
		sql = "alter table venue_request add column member_group_seq int;";
		DBUtil.run(sql, conn);
		sql = "update venue_request set member_group_seq=1;";
		DBUtil.run(sql, conn);
		sql = "alter table venue_request add column email_status varchar(6);";
		DBUtil.run(sql, conn);
		sql = "update venue_request set email_status='NA';";
		DBUtil.run(sql, conn);
		sql = "insert into user_privilege_base(privilege,name,has_member_group,"
				+ "display_seq) values ('venueRequestApprove','場地申請批核','N',1350);";
		DBUtil.run(sql, conn);
		sql = "insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege)"
				+ " select next value for user_privilege_seq,user_seq,1,'venueRequestApprove' "
				+ "from user_privilege where privilege='venueRequestModify';";
		DBUtil.run(sql, conn);

		// 8. 會眾群組權限名稱及場地/email設定
		sql = "update user_privilege_base set name='會眾群組檢視' where privilege='memberGroupRead';";
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set name='會眾群組修改' where privilege='memberGroupModify';";
		DBUtil.run(sql, conn);

		sql = "delete from config where name='venueRequestApproval';";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,t) values ('venueRequestMaxDate','2099-01-01 21:00:00');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('venueRequestEmail','');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('receiptEmail','');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('enableEmail','N');";
		DBUtil.run(sql, conn);

		// 9. 活動場地改用venue_seq
		sql = "update activity set remark=coalesce(remark,'')||'(場地: '||coalesce(venue,'N/A')||')';";
		// The venue text is folded into remark before the column is dropped below: remark 'AGM'
		// with venue 'Hall' becomes 'AGM(場地: Hall)', and nulls become '' and 'N/A'.
		DBUtil.run(sql, conn);
		sql = "alter table activity drop column venue;";
		DBUtil.run(sql, conn);
		sql = "alter table activity add column venue_seq int;";
		DBUtil.run(sql, conn);
		sql = "insert into venue(venue_seq,name,status,user_capacity,request_before,"
				+ "has_floor_plan) values (next value for venue_seq,'其他','A','10000','0','N');";
		DBUtil.run(sql, conn);
		// Points every activity at the highest venue_seq, which is the catch-all venue inserted
		// just above as long as the sequence hands out increasing values.
		sql = "update activity set venue_seq=(select max(venue_seq) from venue);";
		DBUtil.run(sql, conn);

		// 11. uid
		sql = "insert into config(name,s) values ('uid','');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('autoCheckUpdate','N');";
		DBUtil.run(sql, conn);
		sql = "alter table user add column known_version varchar(32);";
		DBUtil.run(sql, conn);
		// Existing users are marked as already knowing version 1.1.0.
		sql = "update user set known_version='1.1.0';";
		DBUtil.run(sql, conn);

		// 13. 會眾報表/場地申請報表/匯入資料/run sql
		sql = "insert into user_privilege_base(privilege,name,has_member_group,"
				+ "display_seq) values ('memberReport','會眾資料報表','N',950);";
		DBUtil.run(sql, conn);
		sql = "insert into user_privilege_base(privilege,name,has_member_group,"
				+ "display_seq) values ('venueRequestReport','場地申請報表','N',1375);";
		DBUtil.run(sql, conn);
		sql = "insert into user_privilege_base(privilege,name,has_member_group,"
				+ "display_seq) values ('importData','匯入資料','N',575);";
		DBUtil.run(sql, conn);
		sql = "insert into user_privilege_base(privilege,name,has_member_group,"
				+ "display_seq) values ('runSQL','執行SQL','N',585);";
		DBUtil.run(sql, conn);

		// 釐定varchar大小
		sql = "alter table master_code alter column name varchar(128);";
		DBUtil.run(sql, conn);
		sql = "alter table master_code alter column code_group varchar(50);";
		DBUtil.run(sql, conn);
		sql = "alter table master_code alter column sub_code varchar(50);";
		DBUtil.run(sql, conn);

		// update version
		sql = "update config set s='1.1.0',i=null where name='dbVersion';";
		// Writes the target version to the dbVersion config row and the time to dbUpdateDate; i is
		// cleared so that only s holds the version.
		DBUtil.run(sql, conn);
		sql = "update config set t=now() where name='dbUpdateDate';";
		DBUtil.run(sql, conn);

		return conn.isRunnable();

	}

	/**
	 * Moves 1.1.0 to 1.2.0. It splits member names into name1, name2 and official_name, and adds
	 * venue request limits, wider ledger fields, receipt payment data, statement texts, modify
	 * switches and member-group flags on privileges.
	 */
	private boolean update110to120(DBConn conn) {

		String sql = "";

		// 1.0 官方名稱
		sql = "alter table member add column official_name varchar(128) before HKID;";
		DBUtil.run(sql, conn);
		// The renames keep the existing data and must come before official_name is filled from the
		// new column names.
		sql = "alter table member alter column name_chi rename to name1;";
		DBUtil.run(sql, conn);
		sql = "alter table member alter column name_eng rename to name2;";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('displayNameFormat','[n1] [n2]');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('displayNameShortFormat','[n1]');";
		DBUtil.run(sql, conn);
		// name1 '陳' with a null name2 gives '陳 ', and both null give a single space.
		sql = "update member set official_name=coalesce(name1,'')||' '||coalesce(name2,'');";
		DBUtil.run(sql, conn);
		// Blank names become null only after official_name has been built from them.
		sql = "update member set name1=null where name1='';";
		DBUtil.run(sql, conn);
		sql = "update member set name2=null where name2='';";
		DBUtil.run(sql, conn);

		// 3.0 場地申請
		sql = "insert into config(name,s) values ('venueRequestWalkInPeriod','');";
		DBUtil.run(sql, conn);
		// Venue requests still waiting as 'TBS' are set to 'NA' when the requesting member's email
		// is null or empty.
		sql = "update venue_request set email_status='NA' where venue_request_seq "
				+ "in( select vr.venue_request_seq from venue_request vr,member mb where "
				+ "vr.member_seq=mb.member_seq and vr.email_status='TBS' and "
				+ "(mb.email is null or mb.email=''));";
		DBUtil.run(sql, conn);
		sql = "alter table venue add column request_upto int;";
		DBUtil.run(sql, conn);
		// The column keeps its values under the new name overlap.
		sql = "alter table venue alter column has_floor_plan rename to overlap;";
		DBUtil.run(sql, conn);
		// Existing venues get request_upto 0.
		sql = "update venue set request_upto=0;";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('venueRequestDefaultApproved','N');";
		DBUtil.run(sql, conn);

		// 4.1 cheque_no use 2000 chars
		sql = "alter table ac_ledger alter column cheque_no varchar(2000);";
		DBUtil.run(sql, conn);

		// 4.2 ac_master remark
		sql = "alter table ac_master add column remark varchar(2000);";
		DBUtil.run(sql, conn);

		// 5.0 payment method and target date
		sql = "alter table receipt add column payment_method varchar(6);";
		DBUtil.run(sql, conn);
		sql = "alter table receipt_item add column target_date timestamp;";
		DBUtil.run(sql, conn);

		// Add Receipt_printout_statement and offering_printout_statement
		// 奉獻頁的資料
		sql = "insert into config(name,s) values ('receiptPrintoutStatement','以上所繳的款項，凡屬奉獻類別，方可作為減免稅項憑證');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('offeringPrintoutStatement','');";
		DBUtil.run(sql, conn);

		// 6. user_privilege change name of receiptPrint
		sql = "update user_privilege_base set name='收據報表' where "
				+ "privilege='receiptPrint';";
		DBUtil.run(sql, conn);

		// 7. config 開放receipt and voucher update/delete功能
		// receipt_allow_modify, voucher_allow_modify
		sql = "insert into config(name,s) values ('receiptAllowModify','Y');";
		DBUtil.run(sql, conn);
		sql = "insert into config(name,s) values ('voucherAllowModify','Y');";
		DBUtil.run(sql, conn);

		// 8. fix privilege 與member group
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='memberModify';";
		// Seven privileges are flagged as scoped by member group; rows for other privileges keep
		// their flag.
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='memberReport';";
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='memberGroupRead';";
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='memberGroupModify';";
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='activityRead';";
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='activityModify';";
		DBUtil.run(sql, conn);
		sql = "update user_privilege_base set has_member_group='Y' where "
				+ "privilege='attendanceReport';";
		DBUtil.run(sql, conn);

		// 資料庫版本
		sql = "update config set s='1.2.0',i=null where name='dbVersion';";
		DBUtil.run(sql, conn);
		sql = "update config set t=now() where name='dbUpdateDate';";
		DBUtil.run(sql, conn);

		return conn.isRunnable();
	}

	/**
	 * Moves 1.2.0 to 1.2.1 with three config rows and an ac_master status column. Here the version
	 * row is written before the column change, all on the same connection.
	 */
	private boolean update120to121(DBConn conn) {

		String sql = "";

		// 1.0 config table email加密方法
		sql = "insert into config(name,s) values ('emailEncryption','NA');";
		DBUtil.run(sql, conn);

		// 1.1 config table requireReceipt
		sql = "insert into config(name,s) values ('receiptRequireReceipt','N');";
		DBUtil.run(sql, conn);

		// 1.2 Voucher 簽名方框標題
		sql = "insert into config(name,s) values ('voucherSignTitle',"
				+ "'輸入者署名                                                        "
				+ "批核者署名及教會蓋印');";
		DBUtil.run(sql, conn);

		// 2.1 update version
		sql = "update config set s='1.2.1',i=null where name='dbVersion';";
		DBUtil.run(sql, conn);
		sql = "update config set t=now() where name='dbUpdateDate';";
		DBUtil.run(sql, conn);

		// ac_master status
		sql = "alter table ac_master add column status varchar(6);";
		DBUtil.run(sql, conn);

		// Existing ac_master rows get status 'A'.
		sql = "update ac_master set status='A';";
		DBUtil.run(sql, conn);

		return conn.isRunnable();
	}

	/**
	 * Only writes the version row and the update time; there is no schema change for 1.2.2.
	 */
	private boolean update121to122(DBConn conn) {

		String sql = "";
		sql = "update config set s='1.2.2',i=null where name='dbVersion';";
		DBUtil.run(sql, conn);
		sql = "update config set t=now() where name='dbUpdateDate';";
		DBUtil.run(sql, conn);
		return conn.isRunnable();
	}

	// true if ver1 is the same as or newer than ver2
	public static boolean isUpdate(String ver1, String ver2) {
		// Compares major, then minor, then fix as integers, so "1.10.0" ranks above "1.9.9".
		// isUpdate("1.2.1","1.2.2") reaches fix 1 < 2 and gives false, while
		// isUpdate("1.3.0","1.2.2") gives true on the minor number.
		boolean result = false;
		try {
			StringTokenizer v1 = new StringTokenizer(ver1, ".");
			StringTokenizer v2 = new StringTokenizer(ver2, ".");

			// Tokens beyond the third are ignored; fewer than three tokens, or one that is not a
			// number, throws and lands in the catch.
			int v1_major = Integer.parseInt(v1.nextToken());
			int v1_minor = Integer.parseInt(v1.nextToken());
			int v1_fix = Integer.parseInt(v1.nextToken());
			int v2_major = Integer.parseInt(v2.nextToken());
			int v2_minor = Integer.parseInt(v2.nextToken());
			int v2_fix = Integer.parseInt(v2.nextToken());

			if (v1_major != v2_major) {
				result = v1_major > v2_major;

			} else if (v1_minor != v2_minor) {
				result = v1_minor > v2_minor;

			} else if (v1_fix < v2_fix) {
				result = false;

			} else {
				result = true;

			}

		} catch (Exception e) {
			Tools.writeError(e.toString());
			// A version that cannot be parsed counts as the same or newer, after the error is
			// logged through Tools.writeError.
			result = true;
		}
		return result;

	}

	/**
	 * Password prompt that holds up the update: it can only be left by a matching admin password
	 * or by cancel, which ends the process.
	 */
	private class AdminPasswordDialog extends DataDialog {

		private JPasswordField passwordTF;
		private JButton saveB;
		private JButton cancelB;

		public AdminPasswordDialog(JFrame frame) {
			super(frame, "密碼", true);
			// The close button does nothing, so closing the window cannot skip the password check.
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setLayout();
			setEventHandler();
			// When the dialog is modal, this call returns only after dispose, so the caller waits
			// here until the password is accepted.
			this.setVisible(true);
			this.setModal(true);
		}

		public void setLayout() {

			// The first grid puts the prompt across the top row and the label and field below it.
			// The second grid puts the buttons in its first and third columns, with the middle
			// column as a gap.
			TableLayout layout = new TableLayout(this, 250, 170, 20, 20);
			layout.addTable(new int[] { 60, 0 }, new int[] { 30, 30 });

			// Row 1
			passwordTF = new JPasswordField();
			JLabel label = new JLabel("請輸入系統管理員密碼來啟動更新程序");
			layout.addCell(label, 0, 0, -1, 0);

			// Row 2
			JLabel passwordLabel = new JLabel("密碼");
			layout.addCell(passwordLabel, 0, 1, 1, 0);
			layout.addCell(passwordTF, 1, 1, 20, 0, 120, -1);

			// Save / Cancel
			layout.addYSpace(10);
			layout.addTable(new int[] { 100, 20, 80 }, new int[] { 20 });
			saveB = new JButton("確定");
			cancelB = new JButton("取消");
			layout.addCell(saveB, 0, 0, 1, 10);
			layout.addCell(cancelB, 2, 0, -1, 10);

		}

		public void setEventHandler() {

			saveB.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					AdminPasswordDialog.this.onSave(evt);
				}

			});

			cancelB.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					AdminPasswordDialog.this.onCancel(evt);
				}

			});

		}

		public void onSave(ActionEvent evt) {

			// The typed password is hashed with Tools.md5 and compared to the stored adminPwd
			// config value, so that value must be kept in the same hashed form.
			String password = String.valueOf(passwordTF.getPassword());
			String pwd = Tools.md5(password);
			if (!pwd.equals(Config.getS(Config.adminPwd))) {
				// A wrong password leaves the dialog open for another try.
				JOptionPane.showMessageDialog(null, "密碼不正確.");
			} else {
				// Disposing releases the waiting setVisible call and lets the update proceed.
				this.dispose();
			}

		}

		public void onCancel(ActionEvent evt) {
			// Cancel ends the program with the same message as refusing the update.
			JOptionPane.showMessageDialog(null, "資料庫必須更新才能使用系統,程式終止.");
			System.exit(0);
		}

	}

}

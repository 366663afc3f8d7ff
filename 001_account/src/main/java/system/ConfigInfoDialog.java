/*
 * Shows a settings dialog with five tabs (system, member, venue, accounting, email), each an inner
 * TableLayout panel that fills its fields from Config when it is built. Only the member ID
 * sequence comes from the database instead. Pressing the confirm button runs every panel's
 * toValidate first, and only if none fails does it call each panel's save, which writes the values
 * back through Config setters. The system images follow the same two-step flow: a chosen file is
 * only previewed, and it is copied over the fixed image path during save. Cancel simply disposes
 * the dialog without writing anything.
 */
package system;

import account.AccountMonth;

import database.DBUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ui.CheckBoxYN;
import ui.ComboBoxCN;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;
import ui.TimeTextField;

import util.TimeUtil;
import util.Tools;
import util.Validation;
import util.WinUtil;
import org.beldatec.common.Config;

/**
 * Dialog that owns the tab pane and the two buttons; each tab's content and its load, check and
 * store logic live in its own inner panel class.
 */
public class ConfigInfoDialog extends DataDialog {
	private JTabbedPane gTP;
	private JButton saveB, cancelB;
	
	/**
	 * These sizes must stay declared above the panel fields, because field initializers run in
	 * textual order. Each panel constructor reads gWidth and gHeight, so it gets 580 by 390 here,
	 * but would get zero if the panels were declared first.
	 */
	private int gWidth = 580;
	private int gHeight = 390;
		
	/**
	 * The panels are created as field initializers, which run after the DataDialog constructor
	 * returns but before the body below. That makes them ready for setLayout to add as tabs, and
	 * each one loads the stored settings in its own constructor.
	 */
	private SystemPanel gSystemPanel = new SystemPanel();
	private MemberPanel gMemberPanel = new MemberPanel();
	private VenuePanel gVenuePanel = new VenuePanel();
	private AccountPanel gAccountPanel = new AccountPanel();
	private EmailPanel gEmailPanel = new EmailPanel();

	public ConfigInfoDialog(JFrame parent) {
		super(parent, "設定", false);
		
		// setLayout creates saveB and cancelB, so it must run before setEventHandler, which would
		// otherwise hit a NullPointerException on the null buttons. setVisible comes last so the
		// dialog appears fully built.
		setLayout();
		
		setEventHandler();
		
		setVisible(true);
	}
	
	public void setLayout() {
		gTP = new JTabbedPane();
		gTP.setSize(new Dimension(gWidth, gHeight));
		
		// Tab titles are each panel's getName value, passed through Lang.set.
		gTP.addTab(Lang.set(gSystemPanel.getName()), gSystemPanel);
		gTP.addTab(Lang.set(gMemberPanel.getName()), gMemberPanel);
		gTP.addTab(Lang.set(gVenuePanel.getName()), gVenuePanel);
		gTP.addTab(Lang.set(gAccountPanel.getName()), gAccountPanel);
		gTP.addTab(Lang.set(gEmailPanel.getName()), gEmailPanel);
		
		saveB = new JButton("確定");
		cancelB = new JButton("取消");
		// Confirm stays disabled without the configModify privilege, so such a user can only look
		// and cancel; the cancel button is always enabled.
		saveB.setEnabled(User.hasPrivilege("configModify"));
		
		// The dialog is 20 wider and 90 taller than the tab pane. The two rows are the tab area
		// (gHeight+10) and a 30-high button row.
		TableLayout layout = new TableLayout(this, gWidth+20, gHeight+90, 5, 10);
		layout.addTable(new int[] { layout.HFILL, 15, 60, 10 }, new int[] { gHeight+10, 30 });
		layout.addCell(gTP, 0, 0, -1, -1);
		layout.addCell(saveB, 0, 1, layout.NEXT, 0);
		layout.addCell(cancelB, 2, 1, layout.REMAIN, 0);
	}
	
	public void setEventHandler() {
		saveB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onSave(evt); }
		});
		
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) { onCancel(evt); }	
		});
	}
	
	/**
	 * Counts failures instead of returning at the first one, so toValidate runs on all five panels
	 * even after an earlier panel fails. Nothing is saved unless the count is zero, so a bad field
	 * on any tab blocks every tab's save. The boolean result is not read by the button listener.
	 */
	private boolean onSave(ActionEvent evt) {
		int notValid = 0;
		
		if (!gSystemPanel.toValidate()) { notValid++; }
		if (!gMemberPanel.toValidate()) { notValid++; }
		if (!gVenuePanel.toValidate()) { notValid++; }
		if (!gAccountPanel.toValidate()) { notValid++; }
		if (!gEmailPanel.toValidate()) { notValid++; }
		
		if (notValid > 0) { return false; }
		
		WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
		
		// Saves run in tab order. If one throws, the later panels are not saved and dispose is
		// skipped, leaving the dialog open with earlier panels already written.
		gSystemPanel.save();
		gMemberPanel.save();
		gVenuePanel.save();
		gAccountPanel.save();
		gEmailPanel.save();
		
		dispose();
		
		return true;
	}
	
	private void onCancel(ActionEvent evt) {
		dispose();
	}
	
	/**
	 * System tab: church name, language, the update-check flag and three images (church logo,
	 * member card front and back) chosen from files.
	 */
	private class SystemPanel extends TableLayout {
		private String gName;
		
		private JTextField gChurchNameTF;
		private ComboBoxCN gLangCN;
		private CheckBoxYN gAutoCheckUpdateCB;
		
		private JLabel gChurchP;
		private JButton gChurchPSelB;
		/**
		 * Path of a newly chosen file; the empty string means nothing was chosen in this dialog,
		 * so save leaves the current image in place.
		 */
		private String gChurchPTmpPath = "";
		/**
		 * Fixed path that save overwrites and that the preview loads at start, so a saved image
		 * shows the next time the dialog opens.
		 */
		private String gChurchPPath = "image/logo.jpg";
		
		private JLabel gMemberCardFrontP;
		private JButton gMemberCardFrontPSelB;
		private String gMemberCardFrontPTmpPath = "";
		private String gMemberCardFrontPPath = "image/card_front_bg.jpg";
		
		private JLabel gMemberCardBackP;
		private JButton gMemberCardBackPSelB;
		private String gMemberCardBackPTmpPath = "";
		private String gMemberCardBackPPath = "image/card_back_bg.jpg";
	
		public SystemPanel() {
			super(gWidth, gHeight, 5, 10);
			
			gName = "系統";
			
			setLayout();
			
			setEventHandler();
		}
		
		public String getName() {
			return gName;
		}
		
		public void setLayout() {
			gChurchNameTF = new JTextField(Config.getS(Config.churchName));
			gLangCN = new ComboBoxCN(SystemCode.getLang(), Config.getS(Config.lang));
			gAutoCheckUpdateCB = new CheckBoxYN("自動檢查更新", Config.getS(Config.autoCheckUpdate));
			
			// Previews are scaled to fixed sizes: 240 by 30 for the logo and 90 by 60 for each
			// card side. The same sizes are passed again when a new file is chosen.
			gChurchP = new JLabel(Tools.getScaledImage(gChurchPPath, 240, 30));
			gChurchPSelB = new JButton("瀏覽...");
			
			gMemberCardFrontP = new JLabel(Tools.getScaledImage(gMemberCardFrontPPath, 90, 60));
			gMemberCardFrontPSelB = new JButton("正面...");
			
			gMemberCardBackP = new JLabel(Tools.getScaledImage(gMemberCardBackPPath, 90, 60));
			gMemberCardBackPSelB = new JButton("背面...");
			
			gLangCN.hasNilItem(false);
			
			addTable(new int[] { 80, 245, 80, HFILL }, new int[] { 30, 30, 40, 30, 60 });
			addCell(new JLabel("教會名稱"), 0, 0, NEXT, NONE);
			addCell(gChurchNameTF, 1, 0, 10, NONE, 200, REMAIN);
			addCell(new JLabel("語言"), 2, 0, NEXT, NONE);
			addCell(gLangCN, 3, 0, 10, NONE);
			addCell(new JLabel("教會圖像"), 0, 1, NEXT, NONE);
			addCell(gChurchPSelB, 1, 1, 10, NONE);
			addCell(new JLabel("建議:闊1200px高150px"), 1, 1, 90, NONE);
			addCell(gAutoCheckUpdateCB, 3, 1, 10, NONE);
			addCell(gChurchP, 1, 2, 10, NONE);
			addCell(new JLabel("會眾證圖像"), 0, 3, NEXT, NONE);
			addCell(gMemberCardFrontPSelB, 1, 3, 10, NONE);
			addCell(new JLabel("建議:闊900px高600px"), 1, 3, 90, NONE);
			addCell(gMemberCardBackPSelB, 1, 3, 250, NONE);
			addCell(new JLabel("建議:闊900px高600px"), 1, 3, 340, NONE);
			addCell(gMemberCardFrontP, 1, 4, 10, NONE);
			addCell(gMemberCardBackP, 1, 4, 250, NONE);
		}
		
		public void setEventHandler() {
			// The warning message appears only when the box is being switched on; switching it off
			// shows nothing.
			gAutoCheckUpdateCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { 
					if (gAutoCheckUpdateCB.isSelected()) {
						WinUtil.showMessage(null, "啟用此功能會連接上ACTS官方網站檢查更新. 在宗教敏感的地區, 不建議啟用此功能, 以免你的位置被追蹤.");
					}
				}
			});
			
			gChurchPSelB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { 
					// The returned path is stored back into the field. A cancelled chooser returns
					// the old value, so an earlier choice in this dialog survives a later cancel.
					gChurchPTmpPath = onChurchPhotoChoose(evt, gChurchPTmpPath, gChurchP, 240, 30);
				}
			});
			
			gMemberCardFrontPSelB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					gMemberCardFrontPTmpPath = onChurchPhotoChoose(evt, gMemberCardFrontPTmpPath, gMemberCardFrontP, 90, 60);
				}
			});
			
			gMemberCardBackPSelB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					gMemberCardBackPTmpPath = onChurchPhotoChoose(evt, gMemberCardBackPTmpPath, gMemberCardBackP, 90, 60);
				}
			});
		}
		
		/**
		 * Shared by the three image buttons. On approve it returns the chosen file's path and
		 * refreshes the given label's icon, scaled to width by height. On cancel or close it
		 * returns tmpPath unchanged. No file is copied here; save does that.
		 */
		private String onChurchPhotoChoose(ActionEvent evt, String tmpPath, JLabel photo, int width, int height) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			int option = chooser.showOpenDialog(this);
			if (option == JFileChooser.APPROVE_OPTION) {
				tmpPath = chooser.getSelectedFile().getPath();
				photo.setIcon(Tools.getScaledImage(tmpPath, width, height));
			}
			
			return tmpPath;
		}
		
		/**
		 * The church name is the only field checked on this tab.
		 */
		public boolean toValidate() {
			Validation validation = new Validation();
			
			validation.add(gChurchNameTF.getText(), "[一般]頁:教會名稱", "R");
			
			return validation.isValid();
		}
		
		public void save() {
			Config.setS(Config.churchName, gChurchNameTF.getText());
			Config.setS(Config.lang, gLangCN.getSelectedCode());
			Config.setS(Config.autoCheckUpdate, gAutoCheckUpdateCB.getValue());
			
			// Each image is copied only if a new file was picked. For example, choosing just a new
			// card front copies that one file and leaves the logo and card back untouched.
			if (!gChurchPTmpPath.equals("")) { Tools.copyFile(gChurchPTmpPath, gChurchPPath); }
			if (!gMemberCardFrontPTmpPath.equals("")) { Tools.copyFile(gMemberCardFrontPTmpPath, gMemberCardFrontPPath); }
			if (!gMemberCardBackPTmpPath.equals("")) { Tools.copyFile(gMemberCardBackPTmpPath, gMemberCardBackPPath); }
		}
	}
	
	/**
	 * Member tab: the ID format, the check-digit option, the next sequence value and the two
	 * display-name formats.
	 */
	private class MemberPanel extends TableLayout {
		private String gName = "會眾";
		
		private JTextField gMemberIdFormatTF;
		private CheckBoxYN gMemberIdCheckDigitCB;
		private JTextField gMemberIdSeqTF;
		private JTextField gDisplayNameFormatTF;
		private JTextField gDisplayNameShortFormatTF;
		
		public MemberPanel() {
			super(gWidth, gHeight, 5, 10);
			
			setLayout();
			
			setEventHandler();
		}
		
		public String getName() {
			return gName;
		}
		
		public void setLayout() {
			gMemberIdFormatTF = new JTextField(Config.getS(Config.memberIdFormat));
			gMemberIdCheckDigitCB = new CheckBoxYN("新增會眾編號時自動在最後加上一個 Mod 11 核對位元", Config.getS(Config.memberIdCheckDigit));
			// Appending the empty string turns the current value of the member_id_seq sequence
			// into text, so the field shows where numbering will continue.
			gMemberIdSeqTF = new JTextField(DBUtil.getCurValueFor("member_id_seq", null) + "");
			gDisplayNameFormatTF = new JTextField(Config.getS(Config.displayNameFormat));
			gDisplayNameShortFormatTF = new JTextField(Config.getS(Config.displayNameShortFormat));
			
			addTable(new int[] { 100, HFILL }, new int[] { 30, 30, 20, 30, 30, 30, 20, 20, 20 });
			addCell(new JLabel("會眾編號格式*"), 0, 0, NEXT, NONE);
			addCell(gMemberIdFormatTF, 1, 0, 10, NONE, 200, REMAIN);
			addCell(gMemberIdCheckDigitCB, 1, 1, 10, NONE);
			addCell(new JLabel("(若使用核對位元,會眾編號必須是英文字或數字並在10個字元或以內)"), 1, 2, 20, NONE);
			addCell(new JLabel("會眾編號上跳始於"), 0, 3, NEXT, NONE);
			addCell(gMemberIdSeqTF, 1, 3, 10, NONE, 50, REMAIN);
			addCell(new JLabel("姓名格式^"), 0, 4, NEXT, NONE);
			addCell(gDisplayNameFormatTF, 1, 4, 10, NONE, 200, REMAIN);
			addCell(new JLabel("簡短姓名格式^"), 0, 5, NEXT, NONE);
			addCell(gDisplayNameShortFormatTF, 1, 5, 10, NONE, 200, REMAIN);
			addCell(new JLabel("*編號格式由固定字和變數組成. 變數包括[yyyy](4位年份),[yy](2位年份),[MM](月份)"), 0, 6, REMAIN, NONE);
			addCell(new JLabel(" [#x](自動上跳數字,x代表位數). 例: R[yy][#3] R為固定字,跟上2位年份及3位數自動上跳"), 0, 7, REMAIN, NONE);
			addCell(new JLabel("^姓名顯示格式由固定字和變數組成. 變數包括[n1](姓名1),[n2](姓名2)"), 0, 8, REMAIN, NONE);
		}
		
		public void setEventHandler() {
			
		}
		
		public boolean toValidate() {
			Validation validation = new Validation();
			
			validation.add(Tools.validateIdFormat(gMemberIdFormatTF.getText()), "[會眾]頁:會眾編號格式不正確", "RT");
			// The stricter check-digit rule is applied only while the box is ticked, so a format
			// accepted by validateIdFormat can still fail here once check digits are on.
			if (gMemberIdCheckDigitCB.isSelected()) {
				validation.add(Tools.validateMemberIdFormat(gMemberIdFormatTF.getText()), "[會眾]頁:會眾編號格式不符合使用核對位元的要求", "RT");
			}
			validation.add(gMemberIdSeqTF.getText(), "[會眾]頁:會眾編號上跳於", "R,I,GTZ");
			validation.add(Tools.validateDisplayNameFormat(gDisplayNameFormatTF.getText()), "[會眾]頁:姓名格式不正確", "RT");
			validation.add(Tools.validateDisplayNameFormat(gDisplayNameShortFormatTF.getText()), "[會眾]頁:簡短姓名格式不正確", "RT");
			
			return validation.isValid();
		}
		
		public void save() {
			Config.setS(Config.memberIdFormat, gMemberIdFormatTF.getText());
			Config.setS(Config.memberIdCheckDigit, gMemberIdCheckDigitCB.getValue());
			Config.setS(Config.displayNameFormat, gDisplayNameFormatTF.getText());
			Config.setS(Config.displayNameShortFormat, gDisplayNameShortFormatTF.getText());
			// Integer.parseInt throws NumberFormatException on non-numeric text, so this line
			// depends on toValidate having accepted the field first, as onSave ensures.
			DBUtil.setValueFor("member_id_seq", Integer.parseInt(gMemberIdSeqTF.getText()), null);
		}
	}

	/**
	 * Venue tab: opening hours, the furthest bookable date, the walk-in periods text, default
	 * approval and the manager's email.
	 */
	private class VenuePanel extends TableLayout {
		private String gName = "場地";
		
		private TimeTextField gVenueStartTimeTT; 
		private TimeTextField gVenueEndTimeTT;
		private DateTextField gVenueRequestMaxDateDT;
		private JTextArea gVenueRequestWalkInPeriodTA;
		private CheckBoxYN gVenueRequestDefaultApprovedCB;
		private JTextField gVenueRequestEmailTF;
		
		public VenuePanel() {
			super(gWidth, gHeight, 5, 10);
			
			setLayout();
			
			setEventHandler();
		}
		
		public String getName() {
			return gName;
		}
		
		public void setLayout() {
			gVenueStartTimeTT = new TimeTextField(Config.getT(Config.venueStartTime));
			gVenueEndTimeTT = new TimeTextField(Config.getT(Config.venueEndTime));
			gVenueRequestMaxDateDT = new DateTextField(Config.getT(Config.venueRequestMaxDate));
			gVenueRequestWalkInPeriodTA = new JTextArea(Config.getS(Config.venueRequestWalkInPeriod));
			gVenueRequestDefaultApprovedCB = new CheckBoxYN("", Config.getS(Config.venueRequestDefaultApproved));
			gVenueRequestEmailTF = new JTextField(Config.getS(Config.venueRequestEmail));
			
			// The walk-in text area sits inside a scroll pane; it is the pane that is laid out at
			// 140 by 55.
			JScrollPane wipSP = new JScrollPane(gVenueRequestWalkInPeriodTA);
			
			addTable(new int[] { 80, HFILL }, new int[] { 30, 30, 60, 30, 30 });
			addCell(new JLabel("場地開放時間"), 0, 0, NEXT, NONE);
			addCell(gVenueStartTimeTT, 1, 0, 10, NONE);
			addCell(new JLabel("至"), 1, 0, 60, NONE);
			addCell(gVenueEndTimeTT, 1, 0, 75, NONE);
			addCell(new JLabel("(只有Webtool受此限制)"), 1, 0, 125, NONE);
			addCell(new JLabel("可申請最遠日期"), 0, 1, NEXT, NONE);
			addCell(gVenueRequestMaxDateDT, 1, 1, 10, NONE);
			addCell(new JLabel("(只有Webtool受此限制)"), 1, 1, 100, NONE);
			addCell(new JLabel("無即時預約時段"), 0, 2, NEXT, NONE);
			addCell(wipSP, 1, 2, 10, NONE, 140, 55);
			addCell(new JLabel("(只有Webtool受此限制)"), 1, 2, 160, NONE);
			addCell(new JLabel("申請預設批核"), 0, 3, NEXT, NONE);
			addCell(gVenueRequestDefaultApprovedCB, 1, 3, 10, NONE);
			addCell(new JLabel("(只有Webtool受此限制)"), 1, 3, 30, NONE);
			addCell(new JLabel("場地管理員電郵"), 0, 4, NEXT, NONE);
			addCell(gVenueRequestEmailTF, 1, 4, 10, NONE, 200, REMAIN);
			addCell(new JLabel("(必須安裝Webtool並啟動電郵功能)"), 1, 4, 220, NONE);
		}
		
		public void setEventHandler() {
			
		}
		
		/**
		 * Times and the date are required and must parse; the email is only format-checked.
		 * Walk-in lines are checked one by one after that.
		 */
		public boolean toValidate() {
			Validation validation = new Validation();
			
			validation.add(gVenueStartTimeTT.getInput(), "[場地]: 場地開放時間(開始)", "R,T");
			validation.add(gVenueEndTimeTT.getInput(), "[場地]: 場地開放時間(結束)", "R,T");
			validation.add(gVenueRequestMaxDateDT.getInput(), "[場地]: 可申請最遠日期", "R,D");
			validation.add(gVenueRequestEmailTF.getText(), "[場地]: 場地管理者電郵", "EMAIL");
			
			// An empty text area skips the line checks, so no walk-in periods is allowed.
			if (!gVenueRequestWalkInPeriodTA.getText().equals("")) {
				// Each line is one period. Trailing empty strings are dropped by split, so a final
				// newline is harmless, but a blank line in the middle becomes an empty period that
				// fails the format check.
				String[] periods = gVenueRequestWalkInPeriodTA.getText().split("\n");
				for (String period : periods) {
					// Because the pattern allows at most nine digits per number, every
					// Integer.valueOf call below fits in an int and cannot throw. An optional
					// minus sign lets negative numbers through to the range checks, which then
					// reject them.
					String[] items = period.split(",");
					
					// each line: weekday,start hour,start minute,end hour,end minute, whole numbers
					// without spaces
					if (items.length != 5 || !period.matches("-?\\d{1,9}(,-?\\d{1,9}){4}")) {
						validation.add(gVenueRequestEmailTF.getText(), "[場地]: 無即日預約時段中 " + period + " 不是 週之日,開始時,開始分,結束時,結束分 的格式", "RT"); 
						// Only the first bad line is reported; the loop stops there. For example,
						// with lines "1,9,0,12,30" and "7,9,0,12,30", the first passes and the
						// second fails the weekday range.
						break;
					} else if (Integer.valueOf(items[0]) < 0 || Integer.valueOf(items[0]) > 6) { 
						validation.add(gVenueRequestEmailTF.getText(), "[場地]: 無即日預約時段中 " + period + " 的週之日必須是0-6,即代表星期日至六", "RT"); 
						break;
					} else if (Integer.valueOf(items[1]) < 0 || Integer.valueOf(items[1]) > 23 || Integer.valueOf(items[3]) < 0 || Integer.valueOf(items[3]) > 23) {
						// Items 1 and 3 are the hours. For example, "2,24,0,12,0" fails here
						// because 24 is outside 0 to 23.
						validation.add(gVenueRequestEmailTF.getText(), "[場地]: 無即日預約時段中 " + period + " 的開始時或結束時必須是0-23", "RT"); 
						break;
					} else if (Integer.valueOf(items[2]) < 0 || Integer.valueOf(items[2]) > 59 || Integer.valueOf(items[4]) < 0 || Integer.valueOf(items[4]) > 59) {
						// Items 2 and 4 are the minutes. For example, "2,9,60,12,0" fails here
						// because 60 is outside 0 to 59.
						validation.add(gVenueRequestEmailTF.getText(), "[場地]: 無即日預約時段中 " + period + " 的開始分或結束分必須是0-59", "RT"); 
						break;
					}
				}
			}
			
			return validation.isValid();
		}
		
		public void save() {
			// Both times are built with the same fixed date string, so start and end differ only
			// in their time of day.
			Config.setT(Config.venueStartTime, gVenueStartTimeTT.getTime("01/01/2000"));
			Config.setT(Config.venueEndTime, gVenueEndTimeTT.getTime("01/01/2000"));
			Config.setT(Config.venueRequestMaxDate, gVenueRequestMaxDateDT.getDate());
			// Only the saved text is trimmed; validation above ran on the untrimmed text.
			Config.setS(Config.venueRequestWalkInPeriod, gVenueRequestWalkInPeriodTA.getText().trim());
			Config.setS(Config.venueRequestDefaultApproved, gVenueRequestDefaultApprovedCB.getValue());
			Config.setS(Config.venueRequestEmail, gVenueRequestEmailTF.getText());
		}
	}

	/**
	 * Accounting tab: company name, receipt and voucher ID formats and their modify flags, the two
	 * printout statements, the receipt email, the voucher sign title, the starting accounting date
	 * and the currency code.
	 */
	private class AccountPanel extends TableLayout {
		private String gName = "會計";
		
		private JTextField gCompanyNameTF;
		private JTextField gReceiptIdFormatTF;
		private JTextArea gReceiptPrintoutStatementTA;
		private JTextArea gOfferingPrintoutStatementTA;
		private JTextField gReceiptEmailTF;
		private CheckBoxYN gReceiptAllowModifyCB;
		
		private JTextField gVoucherIdFormatTF;
		private CheckBoxYN gVoucherAllowModifyCB;
		private JTextField gVoucherSignTitleTF;
		
		private DateTextField gStartAcPeriodDT;
		private JTextField gCurrencyCodeTF;
		
		public AccountPanel() {
			super(gWidth, gHeight, 5, 10);
			
			setLayout(); 
			
			setEventHandler();
		}
		
		public String getName() {
			return gName;
		}
		
		public void setLayout() {
			gCompanyNameTF = new JTextField(Config.getS(Config.companyName));
			gReceiptIdFormatTF = new JTextField(Config.getS(Config.receiptIdFormat));
			gReceiptPrintoutStatementTA = new JTextArea(Config.getS(Config.receiptPrintoutStatement));
			gOfferingPrintoutStatementTA = new JTextArea(Config.getS(Config.offeringPrintoutStatement));
			gReceiptEmailTF = new JTextField(Config.getS(Config.receiptEmail));
			gReceiptAllowModifyCB = new CheckBoxYN("已確定的收據仍可修改", Config.getS(Config.receiptAllowModify));
			
			gVoucherIdFormatTF = new JTextField(Config.getS(Config.voucherIdFormat));
			gVoucherAllowModifyCB = new CheckBoxYN("已確定的傳票仍可修改", Config.getS(Config.voucherAllowModify));
			gVoucherSignTitleTF = new JTextField(Config.getS(Config.voucherSignTitle));
			
			gStartAcPeriodDT = new DateTextField(Config.getT(Config.startAcPeriod));
			gCurrencyCodeTF = new JTextField(Config.getS(Config.currencyCode));
			
			JScrollPane rpsSP = new JScrollPane(gReceiptPrintoutStatementTA);
			JScrollPane opsSP = new JScrollPane(gOfferingPrintoutStatementTA);
			
			// Once AccountMonth holds any data, the start date field is disabled, so it keeps its
			// loaded value and save writes that same value back.
			if (!AccountMonth.isEmpty()) {
				gStartAcPeriodDT.setEnabled(false);
			}
			
			addTable(new int[] { 80, HFILL }, new int[] { 30, 30, 60, 60, 30, 30, 30, 30, 20, 20 });
			addCell(new JLabel("教會公司名稱"), 0, 0, NEXT, NONE);
			addCell(gCompanyNameTF, 1, 0, 10, NONE, 200, REMAIN);
			addCell(new JLabel("收據編號格式*"), 0, 1, NEXT, NONE);
			addCell(gReceiptIdFormatTF, 1, 1, 10, NONE, 200, REMAIN);
			addCell(gReceiptAllowModifyCB, 1, 1, 225, NONE);
			addCell(new JLabel("收據聲明"), 0, 2, NEXT, NONE);
			addCell(rpsSP, 1, 2, 10, NONE, 450, 55);
			addCell(new JLabel("奉獻證明書聲明"), 0, 3, NEXT, NONE);
			addCell(opsSP, 1, 3, 10, NONE, 450, 55);
			addCell(new JLabel("收據管理員電郵"), 0, 4, NEXT, NONE);
			addCell(gReceiptEmailTF, 1, 4, 10, NONE, 200, REMAIN);
			addCell(new JLabel("(必須安裝Webtool並啟動電郵功能)"), 1, 4, 220, NONE);
			addCell(new JLabel("傳票尾碼格式*"), 0, 5, NEXT, NONE);
			addCell(gVoucherIdFormatTF, 1, 5, 10, NONE, 200, REMAIN);
			addCell(gVoucherAllowModifyCB, 1, 5, 225, NONE);
			addCell(new JLabel("傳票列印簽署欄"), 0, 6, NEXT, NONE);
			addCell(gVoucherSignTitleTF, 1, 6, 10, NONE, 450, REMAIN);
			addCell(new JLabel("開始帳目日期"), 0, 7, NEXT, NONE);
			addCell(gStartAcPeriodDT, 1, 7, 10, NONE);
			addCell(new JLabel("貨幣"), 1, 7, 100, NONE);
			addCell(gCurrencyCodeTF, 1, 7, 140, NONE, 50, REMAIN);
			addCell(new JLabel("*編號格式由固定字和變數組成. 變數包括[yyyy](4位年份),[yy](2位年份),[MM](月份)"), 0, 8, REMAIN, NONE);
			addCell(new JLabel("[#x](自動上跳數字,x代表位數). 例: R[yy][#3] R為固定字,跟上2位年份及3位數自動上跳"), 0, 9, REMAIN, NONE);
		}
		
		public void setEventHandler() {
			
		}
		
		public boolean toValidate() {
			Validation validation = new Validation();
			
			validation.add(gCompanyNameTF.getText(), "[會計]頁:教會公司名稱", "R");
			validation.add(gReceiptEmailTF.getText(), "[會計]: 收據管理者電郵", "EMAIL");
			validation.add(Tools.validateIdFormat(gReceiptIdFormatTF.getText()), "[會計]頁:收據編號格式不正確", "RT");
			validation.add(Tools.validateIdFormat(gVoucherIdFormatTF.getText()), "[會計]頁:傳票尾碼格式不正確", "RT");
			validation.add(gVoucherSignTitleTF.getText(), "[會計]: 傳票列印簽署欄", "R");
			// The start date rule has no R, unlike the required fields above.
			validation.add(gStartAcPeriodDT.getInput(), "[會計]頁:開始年度日期", "D");
			// The 31st-day check runs only when the input is a valid date string, so the substring
			// call sees well-formed text. It rejects text whose first two characters are "31": for
			// example, text starting with 31 fails, while text starting with 30 passes.
			if (TimeUtil.isValidDateString(gStartAcPeriodDT.getInput())) {
				validation.add(gStartAcPeriodDT.getText().substring(0, 2).equals("31") == false, "[會計]頁:開始年度日期不可以是月份中的31號", "RT");
			}
			validation.add(gCurrencyCodeTF.getText(), "[會計]頁:貨幣", "R");
			
			return validation.isValid();
		}
		
		public void save() {
			Config.setS(Config.companyName, gCompanyNameTF.getText());
			Config.setS(Config.receiptIdFormat, gReceiptIdFormatTF.getText());
			Config.setS(Config.receiptPrintoutStatement, gReceiptPrintoutStatementTA.getText());
			Config.setS(Config.offeringPrintoutStatement, gOfferingPrintoutStatementTA.getText());
			Config.setS(Config.receiptEmail, gReceiptEmailTF.getText());
			Config.setS(Config.receiptAllowModify, gReceiptAllowModifyCB.getValue());
			Config.setS(Config.voucherIdFormat, gVoucherIdFormatTF.getText());
			Config.setS(Config.voucherAllowModify, gVoucherAllowModifyCB.getValue());
			Config.setS(Config.voucherSignTitle, gVoucherSignTitleTF.getText());
			Config.setT(Config.startAcPeriod, gStartAcPeriodDT.getDate());
			Config.setS(Config.currencyCode, gCurrencyCodeTF.getText());			
		}
	}
	
	/**
	 * Email tab: an enable switch plus SMTP host, port, encryption, user, password and the
	 * administrator's email. The server fields are greyed out while the switch is off.
	 */
	private class EmailPanel extends TableLayout {
		private String gName = "電郵";
		
		private CheckBoxYN gEnableEmailCB;
		private JTextField gEmailHostTF;
		private JTextField gEmailPortTF;
		private ComboBoxCN gEmailEncryptionCN;
		private JTextField gEmailUserTF;
		private JPasswordField gEmailPwdTF;
		private JTextField gAdminEmailTF;
		
		public EmailPanel() {
			super(gWidth, gHeight, 5, 10);
			
			setLayout();
			
			setEventHandler();
			
			// Run once after building so the fields' enabled state matches the loaded enableEmail
			// value. The event argument is never read, so passing null is fine.
			onEnableEmail(null);
		}
		
		public String getName() {
			return gName;
		}
	
		public void setLayout() {
			gEnableEmailCB = new CheckBoxYN("", Config.getS(Config.enableEmail));
			gEmailHostTF = new JTextField(Config.getS(Config.emailHost));
			// The stored port is an integer and is shown as text; save parses it back.
			gEmailPortTF = new JTextField(String.valueOf(Config.getI(Config.emailPort)));
			gEmailEncryptionCN = new ComboBoxCN(SystemCode.getEmail_Encryption(), Config.getS(Config.emailEncryption));
			gEmailUserTF = new JTextField(Config.getS(Config.emailUser));
			gEmailPwdTF = new JPasswordField(Config.getS(Config.emailPwd));
			gAdminEmailTF = new JTextField(Config.getS(Config.adminEmail));
			
			gEmailEncryptionCN.hasNilItem(false);
			
			addTable(new int[] { 80, 200, 80, HFILL }, new int[] { 30, 30, 30, 30, 30 });
			addCell(new JLabel("啟用電郵功能"), 0, 0, NEXT, NONE);
			addCell(gEnableEmailCB, 1, 0, 10, NONE);
			addCell(new JLabel("(必須安裝Webtool才能發揮功能)"), 1, 0, 40, NONE);
			addCell(new JLabel("SMTP伺服器"), 0, 1, NEXT, NONE);
			addCell(gEmailHostTF, 1, 1, 10, NONE, 200, REMAIN);
			addCell(new JLabel("連接埠"), 2, 1, NEXT, NONE);
			addCell(gEmailPortTF, 3, 1, 10, NONE, 50, REMAIN);
			addCell(new JLabel("SMTP連線加密"), 0, 2, NEXT, NONE);
			addCell(gEmailEncryptionCN, 1, 2, 10, NONE);
			addCell(new JLabel("伺服器使用者"), 0, 3, NEXT, NONE);
			addCell(gEmailUserTF, 1, 3, 10, NONE, 200, REMAIN);
			addCell(new JLabel("使用者密碼"), 2, 3, NEXT, NONE);
			addCell(gEmailPwdTF, 3, 3, 10, NONE, 130, REMAIN);
			addCell(new JLabel("系統管理員電郵"), 0, 4, NEXT, NONE);
			addCell(gAdminEmailTF, 1, 4, 10, NONE, 200, REMAIN);
		}
		
		public void setEventHandler() {
			gEnableEmailCB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) { onEnableEmail(evt); }			
			});
		}
		
		/**
		 * Enables or disables all six server fields together, following the check box; the check
		 * box itself is never disabled.
		 */
		public void onEnableEmail(ActionEvent evt) {
			boolean enabled = gEnableEmailCB.isSelected();
			
			gEmailHostTF.setEnabled(enabled);
			gEmailPortTF.setEnabled(enabled);
			gEmailEncryptionCN.setEnabled(enabled);
			gEmailUserTF.setEnabled(enabled);
			gEmailPwdTF.setEnabled(enabled);
			gAdminEmailTF.setEnabled(enabled);
		}
		
		public boolean toValidate() {
			Validation validation = new Validation();
			
			// The server fields are required only while email is enabled. When it is disabled they
			// are saved as typed, without checks, except that the port must still be a whole number.
			if (gEnableEmailCB.isSelected()) {
				validation.add(gEmailHostTF.getText(), "[電郵]頁:SMTP伺服器", "R");
				validation.add(gEmailPortTF.getText(), "[電郵]頁:連接埠", "R,I,GTZ");
				validation.add(gAdminEmailTF.getText(), "[電郵]頁:系統管理員電郵", "R,EMAIL");
			} else {
				validation.add(gEmailPortTF.getText(), "[電郵]頁:連接埠", "I");
			}
			
			return validation.isValid();
		}
		
		public void save() {
			// Defaults to 25 when the field is empty. This can happen when email is disabled,
			// because the port is then not required. For example, "" saves 25 and "587" saves
			// 587.
			int port = 25;
			if (!gEmailPortTF.getText().equals("")) { port = Integer.parseInt(gEmailPortTF.getText()); }
			
			Config.setS(Config.enableEmail, gEnableEmailCB.getValue());
			Config.setS(Config.emailHost, gEmailHostTF.getText());
			Config.setS(Config.emailEncryption, gEmailEncryptionCN.getSelectedCode());
			Config.setI(Config.emailPort, port);
			Config.setS(Config.emailUser, gEmailUserTF.getText());
			// getPassword returns a char array, and String.valueOf turns those characters into the
			// string that is stored.
			Config.setS(Config.emailPwd, String.valueOf(gEmailPwdTF.getPassword()));;
			Config.setS(Config.adminEmail, gAdminEmailTF.getText());
		}
	}
	
}

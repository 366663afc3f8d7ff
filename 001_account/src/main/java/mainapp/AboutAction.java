/*
 * Builds a multi-line about message and shows it over the main frame. The message holds the
 * licence note, the version constants, the formatted database update time from Config, and the OS
 * and Java system properties.
 */
package mainapp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.beldatec.common.Config;
import org.beldatec.common.Constants;

import util.TimeUtil;
import util.WinUtil;

/**
 * 關於
 */
class AboutAction implements ActionListener {
	MainFrame frame;

	AboutAction(MainFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		StringBuilder msg = new StringBuilder();
		// Each part ends with a newline except the last, the JVM name, so the message has no
		// trailing blank line.
		msg.append("官方網頁　　　: http://church-admin.example\n")
		   .append("本系統是免費使用,採用GNU通用公共許可證(簡稱GPL)授權\n")
		   .append("系統版本　　　: ").append(Constants.VERSION).append(Constants.VERSION_DESC).append("\n")
		   .append("資料庫更新日期: ").append(TimeUtil.getStringByDateTime(Config.getT(Config.dbUpdateDate))).append("\n")
		   .append("Windows版本　: ").append(System.getProperty("os.name")).append("\n")
		   .append("Java版本　　　: ").append(System.getProperty("java.version")).append(" ").append(System.getProperty("java.vendor")).append("\n")
		   .append("JavaVM版本　　: ").append(System.getProperty("java.vm.name"));
		WinUtil.showMessage(frame, msg.toString());
	}
}

/*
 * Lets the user pick a file, checks it against one activity through Attendance.checkImport, shows
 * any warnings, and then writes the accepted records with Attendance.insertImport. The constructor
 * loads the activity, builds the layout, wires the buttons and shows the dialog. Choosing a file
 * stores the returned records in a field that the save handler later reads, so saving stays
 * disabled until a file has been checked.
 */
package attendance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.DataDialog;
import ui.TableLayout;

import util.RecordList;
import util.TimeUtil;
import util.WinUtil;

public class AttendanceImportDialog extends DataDialog {
  // UI 元件
  private JButton fileB;
  private JButton saveB;
  private JButton cancelB;
  private JTextArea messageTA;

  // 變數
  private Activity g_Activity = null;
  /**
   * Records returned by the last file check; null until a file is approved, which is why the save
   * button starts disabled.
   */
  private RecordList g_Valid_records;


  public AttendanceImportDialog(DataDialog f,int activity_seq) {
    super(f, "匯入出席記錄", true);
    // The activity must be loaded before setLayout, which reads its name and date into labels.
    g_Activity = new Activity(activity_seq);

    setLayout();
    setEventHandler();
    setVisible(true);
  }


  public void setLayout() {
    TableLayout layout = new TableLayout(this, 500, 500, 10, 10);

    fileB = new JButton("選擇檔案");
    saveB = new JButton("匯入資料");
    saveB.setEnabled(false);
    cancelB = new JButton("取消");

    messageTA = new JTextArea("");
    messageTA.setEditable(false);
    JScrollPane messageSP = new JScrollPane(messageTA);

    // 設定資訊
    layout.addTable(new int[]{80, 270, layout.FIT_IN_PARENT}, new int[]{30,30,30});
    layout.addCell(new JLabel("聚會名稱:"),                     0, 0, 1, layout.NONE);
    layout.addCell(new JLabel(g_Activity.getName()),            1, 0, -1, layout.NONE);
    layout.addCell(fileB, 2, 0, -1, layout.NONE, 115, layout.FILL);
    layout.addCell(new JLabel("聚會日期:"),                     0, 1, 1, layout.NONE);
    layout.addCell(new JLabel(TimeUtil.getStringByDate(g_Activity.getDate())),         1, 1, -1, layout.NONE);
    layout.addCell(saveB, 2, 1, -1, layout.NONE, 115, layout.FILL);

    layout.addCell(cancelB, 2, 2, -1, layout.NONE, 115, layout.FILL);

    layout.addYSpace(20);

    // 顯示資訊
    layout.addTable(new int[]{layout.FIT_IN_PARENT}, new int[]{20,20});
    layout.addCell(new JLabel("提示訊息:"), 0, 0, -1, layout.NONE);
    layout.addCell(messageSP,               0, 1, -1, layout.FILL, 475, 315);
  }


  public void setEventHandler() {
    fileB.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) { onFileChoose(evt); }
      }
    );
    saveB.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) { onSave(evt); }
      }
    );
    cancelB.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt) { onCancel(evt); }
      }
    );
  }

  // 按下選擇檔案按鈕時，執行的工作
  public void onFileChoose(ActionEvent evt) {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int option = chooser.showOpenDialog(this);
    if (option == JFileChooser.APPROVE_OPTION) {
      // checkImport returns a pair: the warning text at index 0, where an empty string means no
      // problems, and the record list to import at index 1.
      Object[] obj = Attendance.checkImport(chooser.getSelectedFile(), g_Activity);
      String warning_msg = (String)obj[0];
      g_Valid_records = (RecordList)obj[1];

      if (warning_msg.equals("")) {
        warning_msg = "資料全部正常,請按\"匯入資料\"\n";
      }
      else {  //錯誤顯示在匯入出席資料的 DataDialog 上
        WinUtil.showMessage(this, "出席記錄資料異常!\n若仍然想匯入這些資料,請在視窗中按\"匯入資料\"");
      }
      // Saving is enabled whether or not warnings were found; the warning case only adds a pop-up
      // first.
      saveB.setEnabled(true);
      messageTA.setText(warning_msg);
    }
  }


  // 按下儲存按鈕時，執行的工作
  public void onSave(ActionEvent evt) {
    DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);
    // The waiting dialog is shown for the duration of the insert and closed before this dialog
    // closes.
    Attendance.insertImport(g_Activity, g_Valid_records);
    wait_dialog.dispose();
    dispose();
  }


  // 按下取消按鈕時，執行的工作
  public void onCancel(ActionEvent evt) {
    dispose();
  }
}

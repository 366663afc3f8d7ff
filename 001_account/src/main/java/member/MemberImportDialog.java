/*
 * Guides a member import from a spreadsheet in three steps: produce a blank template, choose a
 * filled-in file and check it, then insert its rows. Member.checkImport returns an empty string
 * when the file passes. Only then is the import button enabled and the file button disabled, so
 * onSave works on the file that was last checked and passed. The text area first shows the import
 * instructions and is later replaced by the check's warnings or a success note.
 */
package member;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.DataDialog;
import ui.TableLayout;

import util.WinUtil;

public class MemberImportDialog extends DataDialog
{
///////////////////////////////////////////////////////////////////////////////
//	Class Variable Declaration
///////////////////////////////////////////////////////////////////////////////
   private JButton templateB;
   private JButton fileB;
   private JButton saveB;
   private JButton cancelB;
   private JTextArea messageTA;
   /**
    * Set on every approved file choice, even one that fails the check; onSave reads it only after
    * the import button has been enabled.
    */
   private File gFile;

///////////////////////////////////////////////////////////////////////////////
//	Constructor
///////////////////////////////////////////////////////////////////////////////
   public MemberImportDialog(JFrame f)
   {
      super(f, "匯入會眾", false);

      setLayout();
      setEventHandler();

      setVisible(true);
   }


///////////////////////////////////////////////////////////////////////////////
//	setLayout
///////////////////////////////////////////////////////////////////////////////
   public void setLayout()
   {
      //define layout
      TableLayout t = new TableLayout(this, 500, 500, 10, 10);

      //prepare buttons
      templateB = new JButton("取得範本");
      fileB = new JButton("選擇檔案");
      saveB = new JButton("匯入會眾");
      // Stays disabled until onFileChoose gets an empty warning from Member.checkImport, which
      // keeps onSave from running while gFile is still null or unchecked.
      saveB.setEnabled(false);
      cancelB = new JButton("取消");

      //textarea
      messageTA = new JTextArea("");
      messageTA.setEditable(false);
      JScrollPane messageSP = new JScrollPane(messageTA);

      //display button
      t.addTable(new int[] { 220, 130, 0 }, new int [] {30, 30, 30, 30});
      // The buttons stack in rows 0 to 3 of the third column; the first two columns only reserve
      // space on the left.
      t.addCell(templateB, 2, 0, -1, 0, 115, -1);
      t.addCell(fileB, 2, 1, -1, 0, 115, -1);
      t.addCell(saveB, 2, 2, -1, 0, 115, -1);
      t.addCell(cancelB, 2, 3, -1, 0, 115, -1);

      //show message
      String message = "[匯入方法]\n" +
                        "-先取得空白範本,另存檔案,然後加入會眾資料並儲存檔案.\n" +
                        "-最後選擇這做好的檔案來匯入.\n\n" +
                        "[注意事項]\n" +
                        "1. 不可改動直行的次序,否則錯誤地匯入資料\n" +
                        "2. 每行最少輸入會眾編號才算為一條合格的資料\n" +
                        "3. 以下欄位要以代碼來輸入\n" +
                        "(性別: M=男, F=女)\n" +
                        "(婚姻狀況: SI=未婚, MA=已婚 ,DI=離婚 ,WI=喪偶)\n" +
                        "(收據形式: P=列印本, E=電郵)\n";
      // The instructions tell the user to keep the template's column order, to give at least a
      // member number on each row, and to enter gender, marital status and receipt form as the
      // listed codes. The column order they refer to is the one MemberImportTemplate writes.
      messageTA.setText(message);

      //define table layout
      t.addTable(new int[] { 0 }, new int[] { 20, 20 });

      //command display
      JLabel label = new JLabel("提示訊息:");
      // The label and the message area are placed against this second, one-column grid, in rows 0
      // and 1.
      t.addCell(label, 0, 0, -1, 0);

      //message
      t.addCell(messageSP, 0, 1, -1, -1, 475, 285);
   }


///////////////////////////////////////////////////////////////////////////////
//	setEventHandler
///////////////////////////////////////////////////////////////////////////////
   public void setEventHandler()
   {
      templateB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onGetTemplate(evt);
         }
      });

      fileB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            onFileChoose(evt);
         }
      });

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


///////////////////////////////////////////////////////////////////////////////
//	onGetTemplate
///////////////////////////////////////////////////////////////////////////////
   public void onGetTemplate(ActionEvent evt)
   {
      // The template is produced entirely inside the MemberImportTemplate constructor, so the
      // object is not kept.
      new MemberImportTemplate();
   }


///////////////////////////////////////////////////////////////////////////////
//	onFileChoose
///////////////////////////////////////////////////////////////////////////////
   public void onFileChoose(ActionEvent evt)
   {
      JFileChooser chooser = new JFileChooser();
      // FILES_ONLY keeps a directory from being returned as the file to check.
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

      int option = chooser.showOpenDialog(this);

      // Cancelling the chooser leaves gFile, the buttons and the message as they were.
      if (option == JFileChooser.APPROVE_OPTION)
      {
         gFile = chooser.getSelectedFile();
         String warning_msg = Member.checkImport(chooser.getSelectedFile());

         // An empty string means the file passed; any other text is the list of problems and is
         // shown as is in the text area.
         if (warning_msg.equals("")) //good
         {
            warning_msg = "資料全部正常,請按\"匯入資料\"\n";
            // Disabling the file button after a pass ties the enabled import button to the file
            // that was checked.
            fileB.setEnabled(false); //disable this button
            saveB.setEnabled(true);  //enable import button
         }
         else  //bad
         {
            // On failure the import button stays disabled, so the user can fix the file and choose
            // again.
            WinUtil.showMessage(this, "資料出現異常!\n請根據提示訊息內的資料修改資料");
         }

         messageTA.setText(warning_msg);
      }
   }


///////////////////////////////////////////////////////////////////////////////
//	onSave
///////////////////////////////////////////////////////////////////////////////
   public void onSave(ActionEvent evt)
   {
      //waiting message
      DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "資料處理中, 請等候...", 0.5);

      // Runs between showing the waiting dialog and disposing it; this dialog closes right after,
      // with no message of its own.
      Member.insertImport(gFile);

      //dispose all the thing
      wait_dialog.dispose();
      dispose();
   }


///////////////////////////////////////////////////////////////////////////////
//	onCancel
///////////////////////////////////////////////////////////////////////////////
   public void onCancel(ActionEvent evt)
   {
      dispose();
   }
}

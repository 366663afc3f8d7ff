package account;
import static org.junit.jupiter.api.Assertions.*;
import java.io.File;
import java.nio.file.*;
import javax.swing.*;
import org.junit.jupiter.api.Test;
import database.DBUtil;
import testutil.TestDB;
import system.User;
class TmpSmokeTest {
  @Test void smoke() throws Exception {
    TestDB.init(); User.login("admin","admin");
    Path dir = Files.createTempDirectory("smk");
    System.setProperty("java.io.tmpdir", dir + "/");
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values ('S1','RECEIPT_SUB_TYPE','十一奉獻',1,'A'),('CASH','PAYMENT_METHOD','現金',1,'A')");
    DBUtil.run("insert into member(member_seq,name1,official_name,receipt_type) values (1,'大文','陳大文','P')");
    DBUtil.run("insert into member_group_member(member_group_seq,member_seq,start_date,end_date) values (1,1,'2000-01-01 00:00:00','2099-12-31 00:00:00')");
    Receipt.insert("R1", util.TimeUtil.getCurrentDate(), "CP", "陳大文", "CASH", "", 1, "", "Y", ReceiptTest.items(new Object[]{-1,"OF","S1",null,"x",10}));
    JFrame f = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      ReceiptMonthlyReportDialog m = new ReceiptMonthlyReportDialog(f);
      m.sub_typeCN.setSelectedCode("S1");
      m.onPrint(null);
      OfferingPrintoutDialog o = new OfferingPrintoutDialog(f);
      try { java.lang.reflect.Field fl = o.getClass().getDeclaredField("memberNV"); fl.setAccessible(true); ((ui.ComboBoxNV)fl.get(o)).setItemSelected(1);} catch(Exception e){throw new RuntimeException(e);}
      o.onPrint(null);
      ReceiptPrintoutDialog p = new ReceiptPrintoutDialog(f);
      for (String b : new String[]{"detailB","summaryB","nameListB"}) try { java.lang.reflect.Field fl = p.getClass().getDeclaredField(b); fl.setAccessible(true); ((JButton)fl.get(p)).doClick();} catch(Exception e){throw new RuntimeException(e);}
      new member.MemberReceiptListDialog(p, 1).onSearch(null);
    });
    System.out.println("FILES " + java.util.Arrays.toString(dir.toFile().list()));
  }
}

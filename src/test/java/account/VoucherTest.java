/*
 * Tests vouchers through the account helpers imported statically: voucher stores a voucher with
 * debit and credit rows, items builds rows, and t, sheet, row and num read dates and spreadsheet
 * cells. Each test starts from a freshly initialised database with two top-level accounts, cash
 * and income, which every voucher row uses. java.io.tmpdir and the font path are saved in setUp
 * and restored in tearDown because the printout tests change both. The tests cover id generation,
 * update, search, the accounts a voucher offers, the info dialog's failing save, templates, and
 * the PDF and spreadsheet outputs.
 */
package account;

import static account.AcTestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;


import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import javax.swing.JFrame;
import javax.swing.JTextField;

import jxl.Sheet;

import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import system.MasterCode;
import system.User;
import testutil.TestDB;
import util.RecordList;
import util.Tools;

// Vouchers: add, edit, search, ids, templates, the printout and the voucher report.
class VoucherTest
{
  @TempDir Path gDir;
  private String gTmp, gFont;
  /**
   * Sequences of the cash and income accounts created in setUp.
   */
  private int gCash, gIncome;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    gTmp = System.getProperty("java.io.tmpdir");
    gFont = Constants.FONT_PATH;
    System.setProperty("java.io.tmpdir", gDir + File.separator); // the printouts append their file name directly
    gCash = account("1100", "現金", "A", "N", -1);
    gIncome = account("4000", "奉獻收入", "R", "N", -1);
  }

  @AfterEach
  void tearDown() { System.setProperty("java.io.tmpdir", gTmp); Constants.FONT_PATH = gFont; }

  @Test
  void idsInsertUpdateAndSearch()
  {
    // the id a new voucher gets: the default prefix's name and voucherIdFormat ([yy][MM][#4])
    HashMap<String, Object> pv = new HashMap<String, Object>();
    // One active default prefix named PV with an empty code.
    pv.put(MasterCode.NAME, "PV"); pv.put(MasterCode.CODE, ""); pv.put(MasterCode.DEFAULT_ITEM, "Y"); pv.put(MasterCode.STATUS, "A");
    MasterCode.update("VOUCHER_ID_PREFIX", new ArrayList(Arrays.asList(pv)));
    // The format is the default prefix's name followed by the configured pattern, so the first id
    // is PV, the current yyMM and 0001.
    String format = MasterCode.getName(MasterCode.getGroupDefaultItem("VOUCHER_ID_PREFIX")) + Config.getS(Config.voucherIdFormat);
    String yymm = new SimpleDateFormat("yyMM").format(new Date());
    // The month part comes from today, not the voucher's date, so the voucher stored below still
    // moves the counter to 0002.
    String id = Tools.getNextID(format, "voucher", "id");
    assertEquals("PV" + yymm + "0001", id);
    // A balanced voucher: 100 debited to cash and 100 credited to income.
    int seq = voucher(id, "2025-01-10", Voucher.STATUS__CP, new Object[] {gCash, 100, 0, "主日奉獻"}, new Object[] {gIncome, 0, 100, "主日奉獻"});
    assertEquals("PV" + yymm + "0002", Tools.getNextID(format, "voucher", "id"));

    Voucher v = new Voucher(seq);
    assertEquals(id + " " + t("2025-01-10") + " CP", v.getId() + " " + v.getDate() + " " + v.getStatus());
    RecordList items = new VoucherItem(seq).getItems();
    assertEquals(2, items.size());
    assertEquals(gCash + " 100.0 主日奉獻", items.getI(VoucherItem.AC_SEQ, 0) + " " + items.getD(VoucherItem.DEBIT, 0) + " " + items.getS(VoucherItem.REMARK, 0));

    // an update replaces the items and keeps the id free for itself only
    assertEquals(seq, Voucher.update(seq, id, t("2025-01-11"), Voucher.STATUS__IP, items(
        new Object[] {gCash, 60, 0, "a"}, new Object[] {gCash, 40, 0, "b"}, new Object[] {gIncome, 0, 100, "c"})));
    assertEquals(3, new VoucherItem(seq).getItems().size());
    assertEquals(Voucher.STATUS__IP, new Voucher(seq).getStatus());
    assertTrue(Voucher.existID(id, -1));
    assertFalse(Voucher.existID(id, seq));

    // found by an item's account; the amount is the debit total, the status its name
    RecordList found = Voucher.search("", "4000", t("2025-01-11"), t("2025-01-11"), "");
    assertEquals(1, found.size());
    // 100 is the 60 + 40 of debits, not the sum of both columns.
    assertEquals(100.0, found.getD("amount", 0));
    assertEquals(Tools.getStatusName(Voucher.STATUS_MAP, Voucher.STATUS__IP), found.getS("status", 0));
    // A start date after the voucher's date with no end date finds nothing.
    assertTrue(Voucher.search("", "", t("2025-01-12"), null, "").isEmpty());

    // a voucher still offers an inactive account it uses; a new one does not
    Account.update(gIncome, "4000", "N", "奉獻收入", -1, "R", "D", "");
    // The stored voucher uses both accounts, so both are offered; a new voucher gets only the
    // active cash account.
    assertEquals(2, new Voucher(seq).getAllChildAccounts().size());
    assertEquals(1, new Voucher(-1).getAllChildAccounts().size());
  }

  @Test
  void failedSaveKeepsTheDialogOpen() throws Exception
  {
    int seq = voucher("V001", "2025-01-10", Voucher.STATUS__IP, new Object[] {gCash, 100, 0, "a"}, new Object[] {gIncome, 0, 100, "a"});
    User.login("admin", "admin");
    // The admin login above must come before the dialog is built.
    VoucherInfoDialog d = new VoucherInfoDialog(new VoucherListDialog(new JFrame()), seq, true);
    ((JTextField)ReceiptInfoDialogTest.f(d, "idTF")).setText("V".repeat(51)); // longer than voucher.id holds
    assertNotNull(ReceiptInfoDialogTest.press(d, "saveB"));
    assertTrue(d.isDisplayable());
    // This class has no window cleanup in tearDown, so the dialog and its frames are disposed
    // here.
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test
  void templates()
  {
    int tpl = VouTemplate.insert("月費", "A", items(new Object[] {gCash, 50, 0, "月費"}, new Object[] {gIncome, 0, 50, "月費"}));
    // The only active template, so it is the first row.
    assertEquals(tpl, VouTemplate.getActiveTemplate().getI(VouTemplate.VOU_TEMPLATE_SEQ, 0));
    assertEquals(1, VouTemplate.search("月", "4000").size());
    // No account 1200 exists, so nothing matches.
    assertTrue(VouTemplate.search("", "1200").isEmpty());
    assertTrue(VouTemplate.existID("月費", -1));
    assertFalse(VouTemplate.existID("月費", tpl));
    RecordList items = new VouTemplateItem(tpl).getItems();
    // Debit of row 0 plus credit of row 1 is 50 + 50 = 100, and minus 50 gives the expected 50.
    assertEquals(50.0, items.getD(VouTemplateItem.DEBIT, 0) + items.getD(VouTemplateItem.CREDIT, 1) - 50);

    // Status D with a single row: the template drops out of the active list and its two rows are
    // replaced by one.
    VouTemplate.update(tpl, "月費", "D", items(new Object[] {gCash, 80, 0, "x"}));
    assertTrue(VouTemplate.getActiveTemplate().isEmpty());
    assertEquals("D", new VouTemplate(tpl).getStatus());
    assertEquals(1, new VouTemplateItem(tpl).getItems().size());
  }

  @Test
  void printoutAndReport() throws Exception
  {
    int v1 = voucher("V001", "2025-01-10", Voucher.STATUS__CP, new Object[] {gCash, 100, 0, "主日奉獻"}, new Object[] {gIncome, 0, 100, "主日奉獻"});
    int v2 = voucher("V002", "2025-01-20", Voucher.STATUS__IP, new Object[] {gCash, 30.5, 0, "特別奉獻"}, new Object[] {gIncome, 0, 30.5, "特別奉獻"});
    // Cancelled, so it must be missing from both the printout and the report totals.
    int v3 = voucher("V003", "2025-01-21", Voucher.STATUS__CL, new Object[] {gCash, 999, 0, "取消"}, new Object[] {gIncome, 0, 999, "取消"});

    // one page for each voucher not cancelled
    Constants.FONT_PATH = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
    // the logo is the shipped image/logo.jpg under the working folder
    new VoucherPrintout(new ArrayList(Arrays.asList(v1, v2, v3))).genFile();
    File[] pdf = gDir.toFile().listFiles((d, n) -> n.endsWith(".pdf"));
    assertEquals(1, pdf.length);
    PdfReader r = new PdfReader(pdf[0].getPath());
    // Two pages for V001 and V002; page 2 is V002 as the list is in that order.
    assertEquals(2, r.getNumberOfPages());
    String text = new PdfTextExtractor(r).getTextFromPage(2);
    for (String s : new String[] {"傳票", "V002", "奉獻收入", "特別奉獻", "30.50"})
      assertTrue(text.contains(s), s + " not in: " + text);

    new VoucherReport("", "", t("2025-01-01"), t("2025-01-31"));
    Sheet s = sheet(gDir.toFile());
    // The row of V002's first line shows the cash account id and its 30.5 debit.
    int row = row(s, 0, "V002");
    assertEquals("1100", s.getCell(3, row).getContents());
    assertEquals(30.5, num(s, 6, row));
    // Two vouchers counted, V003 being cancelled.
    assertEquals(2.0, num(s, 6, row(s, 5, "總傳票:")));
    // Ids V002 to V003 with no dates, so only V002 is counted.
    new VoucherReport("V002", "V003", null, null);
    s = sheet(gDir.toFile());
    assertEquals(1.0, num(s, 6, row(s, 5, "總傳票:"))); // V003 is cancelled
  }
}

/*
 * Checks the receipt reports and printouts against four fixed receipts: two from members in group
 * 1, one from a non-member and one cancelled, with one charge item among the offerings. Each
 * report constructor writes its file into java.io.tmpdir, which setUp points at a per-test
 * temporary folder and tearDown restores. sheet reads the only .xls file there and deletes it, so
 * each report must be followed by a sheet call before the next report runs. Cells are found
 * relative to a label located by row, because the row counts above the data depend on the report's
 * headings.
 */
package account;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;


import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.beldatec.common.Constants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;

// The receipt reports and printouts, each written to a file in a temp folder and read back.
class ReceiptReportTest
{
  @TempDir Path gDir;
  private String gTmp;
  /**
   * Both ends of the reporting range used by most reports; every live receipt falls inside it.
   */
  static final Timestamp JAN1 = Timestamp.valueOf("2024-01-01 00:00:00"), FEB29 = Timestamp.valueOf("2024-02-29 00:00:00");

  /**
   * Builds a midnight timestamp from a date string, the form Timestamp.valueOf needs.
   */
  static Timestamp t(String d) { return Timestamp.valueOf(d + " 00:00:00"); }

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    gTmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator); // the printouts append their file name directly
    // The sub-type and payment-method names the reports print in place of the codes.
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values"
        + " ('S1','RECEIPT_SUB_TYPE','十一奉獻',1,'A'),('S2','RECEIPT_SUB_TYPE','建堂基金',2,'A'),"
        + " ('CASH','PAYMENT_METHOD','現金',1,'A'),('CHQ','PAYMENT_METHOD','支票',2,'A')");
    DBUtil.run("insert into member(member_seq,name1,official_name) values (1,'大文','陳大文'),(2,'小明','李小明')");
    // Both members belong to group 1 for a period covering every receipt date.
    DBUtil.run("insert into member_group_member(member_group_seq,member_seq,start_date,end_date) values"
        + " (1,1,'2000-01-01 00:00:00','2099-12-31 00:00:00'),(1,2,'2000-01-01 00:00:00','2099-12-31 00:00:00')");
    // R004 is cancelled and left out of every report; R003 is from a non-member
    Receipt.insert("R001", t("2024-01-10"), Receipt.STATUS__CP, "陳大文", "CASH", "", 1, "", "Y", ReceiptTest.items(
        new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "一月十一", 100},
        new Object[] {-1, Receipt.TYPE__OFFERING, "S2", t("2024-02-01"), "建堂", 50}));
    // Member 2's cheque receipt needs no printed receipt and holds an S2 charge of 30 as well as a
    // 200 offering.
    Receipt.insert("R002", t("2024-02-05"), Receipt.STATUS__CP, "李小明", "CHQ", "123", 2, "", "N", ReceiptTest.items(
        new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "二月十一", 200},
        new Object[] {-1, Receipt.TYPE__CHARGE, "S2", null, "營費", 30}));
    Receipt.insert("R003", t("2024-02-06"), Receipt.STATUS__CP, "路人", "CASH", "", -1, "", "Y", ReceiptTest.items(
        new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 10}));
    // Its 999 would show in any total that failed to skip cancelled receipts.
    Receipt.insert("R004", t("2024-02-07"), Receipt.STATUS__CL, "陳大文", "CASH", "", 1, "", "Y", ReceiptTest.items(
        new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "取消", 999}));
  }

  @AfterEach
  void tearDown() { System.setProperty("java.io.tmpdir", gTmp); }

  // the one file written since the last call, deleted after reading
  private Sheet sheet() throws Exception
  {
    // Exactly one spreadsheet is expected, which holds only because the previous call deleted its
    // own.
    File[] f = gDir.toFile().listFiles((d, n) -> n.endsWith(".xls"));
    assertEquals(1, f.length);
    Sheet s = Workbook.getWorkbook(f[0]).getSheet(0);
    // Deleted so the next report's file is the only .xls left in the folder.
    f[0].delete();
    return s;
  }

  private static int row(Sheet s, int col, String text)
  {
    // Searches a single column from the top down and gives the row of the first cell with that
    // text.
    return s.findCell(text, col, 0, col, s.getRows() - 1, false).getRow();
  }

  /**
   * The cast fails if the cell holds text or is empty, so it also proves the value was written as
   * a number.
   */
  private static double num(Sheet s, int col, int row) { return ((NumberCell) s.getCell(col, row)).getValue(); }

  private static String formula(Sheet s, int col, int row) throws Exception { return ((FormulaCell) s.getCell(col, row)).getFormula(); }

  @Test
  void detailNameListAndSummaryReports() throws Exception
  {
    new ReceiptDetailReport("", "", JAN1, FEB29);
    Sheet s = sheet();
    // Five item rows sit above the total label: two from R001, two from R002 and one from R003.
    // jxl rows count from 0 and spreadsheet rows from 1, so SUM(M(total-4):M(total)) covers
    // exactly the rows from total-5 to total-1.
    int total = row(s, 11, "總金額:");
    // one row per item of the three live receipts, codes shown by name
    assertEquals("R001", s.getCell(0, total - 5).getContents());
    assertEquals("現金", s.getCell(3, total - 5).getContents());
    assertEquals("建堂基金", s.getCell(9, total - 4).getContents());
    assertEquals("R003", s.getCell(0, total - 1).getContents());
    assertEquals("SUM(M" + (total - 4) + ":M" + total + ")", formula(s, 12, total));
    // Three receipts, as the cancelled R004 is not counted.
    assertEquals(3.0, num(s, 12, total + 1));

    // With only an id range and no dates, just R002 is reported.
    new ReceiptDetailReport("R002", "R002", null, null);
    s = sheet();
    assertEquals("收據編號: R002 至 R002", s.getCell(0, 2).getContents());
    assertEquals(1.0, num(s, 12, row(s, 11, "總收據:")));

    // Groups item rows by sub type under a heading row, with a column heading row between.
    new ReceiptNameListReport("", "", JAN1, FEB29);
    s = sheet();
    int s1 = row(s, 0, "項目: 十一奉獻");
    assertEquals("陳大文", s.getCell(3, s1 + 2).getContents());
    assertEquals("路人", s.getCell(4, s1 + 4).getContents());
    // Spreadsheet rows s1+3 to s1+5 are jxl rows s1+2 to s1+4, the three S1 items, and the sum
    // sits in the row after them.
    assertEquals("SUM(F" + (s1 + 3) + ":F" + (s1 + 5) + ")", formula(s, 5, s1 + 5));
    int s2 = row(s, 0, "項目: 建堂基金");
    // The S2 section's second row is R002's 30 charge, after R001's 50.
    assertEquals(30.0, num(s, 5, s2 + 3));

    new ReceiptSummaryReport("", "", JAN1, FEB29);
    s = sheet();
    int r = row(s, 0, "十一奉獻");
    // givers, items, amount
    assertEquals(3.0, num(s, 1, r));
    // 310 is 100 + 200 + 10 from the three S1 items; the next row's 80 is 50 + 30 for S2, and 390
    // is the grand total.
    assertEquals(310.0, num(s, 3, r));
    assertEquals(80.0, num(s, 3, r + 1));
    assertEquals(390.0, num(s, 3, r + 2));
    r = row(s, 0, "現金");
    // by payment method: receipts, not items
    assertEquals(2.0, num(s, 2, r));
    // R001 and R003 were paid by cash: 150 + 10 = 160 over two receipts; the total row two down
    // counts all three receipts.
    assertEquals(160.0, num(s, 3, r));
    assertEquals(3.0, num(s, 2, r + 2));
  }

  @Test
  void monthlyReport() throws Exception
  {
    new ReceiptMonthlyReport(JAN1, FEB29, "", "S1", 1, false, false);
    Sheet s = sheet();
    int h = row(s, 0, "官方姓名");
    // One column per month in the range, labelled month/year, after the name column.
    assertEquals("1/2024", s.getCell(1, h).getContents());
    assertEquals("2/2024", s.getCell(2, h).getContents());
    int chan = row(s, 0, "陳大文");
    assertEquals(100.0, num(s, 1, chan));
    // Member 1 gave no S1 item in the second month, so the cell is left empty rather than zero.
    assertEquals("", s.getCell(2, chan).getContents());
    assertEquals(200.0, num(s, 2, row(s, 0, "李小明")));
    // non-members follow the members, one row per payer
    assertEquals(10.0, num(s, 2, row(s, 0, "路人")));
    int total = row(s, 0, "總額:");
    // Spreadsheet row h+2 is the first row under the heading and the total label's own spreadsheet
    // row is the last data row, so the range covers every payer; COUNTA counts the non-empty
    // cells, giving the payers in that month.
    assertEquals("SUM(C" + (h + 2) + ":C" + total + ")", formula(s, 2, total));
    assertEquals("COUNTA(C" + (h + 2) + ":C" + total + ")", formula(s, 2, total + 1));

    // an item's target date decides its month, unless the receipt date is asked for
    new ReceiptMonthlyReport(JAN1, FEB29, "", "S2", 1, false, false);
    s = sheet();
    // R001's S2 item is dated into the second month by its target date, so 50 lands in column 2.
    assertEquals(50.0, num(s, 2, row(s, 0, "陳大文")));
    new ReceiptMonthlyReport(JAN1, FEB29, "", "S2", 1, true, true);
    s = sheet();
    // With both flags true the 50 moves to the receipt's own month and R002's 30 charge appears as
    // well.
    assertEquals(50.0, num(s, 1, row(s, 0, "陳大文")));
    assertEquals(30.0, num(s, 2, row(s, 0, "李小明")));
  }

  @Test
  void offeringCertificate() throws Exception
  {
    new OfferingPrintout(1, JAN1, FEB29);
    Sheet s = sheet();
    assertEquals("奉獻證明書", s.getCell(0, 0).getContents());
    assertEquals("奉獻者: 陳大文", s.getCell(0, 2).getContents());
    assertEquals("R001", s.getCell(1, 4).getContents());
    assertEquals("建堂基金", s.getCell(2, 5).getContents());
    // the cancelled receipt is left out
    assertEquals(150.0, num(s, 5, 6));
    assertTrue(s.getCell(0, 9).getContents().endsWith("奉獻合計HK$150.00"), s.getCell(0, 9).getContents());
    // charges are not offerings
    assertEquals(1, OfferingPrintout.getReceipts(2, JAN1, FEB29).size());
  }

  @Test
  void receiptPdfAndLabelSelection() throws Exception
  {
    // what is printed (and labelled): not cancelled, needing a receipt unless asked, not emailed unless asked
    assertEquals(2, ReceiptPrintout.getReceipts("", "", JAN1, FEB29, false, false).size());
    assertEquals(3, ReceiptPrintout.getReceipts("", "", JAN1, FEB29, true, true).size());
    // Queuing R001 for email takes it out of the default selection, leaving the non-member's R003.
    DBUtil.run("update receipt set email_status='TBS' where id='R001'");
    RecordList r = ReceiptPrintout.getReceipts("", "", JAN1, FEB29, false, false);
    assertEquals("R003", r.getS("id", 0));
    assertEquals(-1, r.getI("member_seq", 0));

    // The font settings are shared statics, so they are saved and put back in a finally block even
    // if the printout throws.
    String[] saved = {Constants.FONT_PATH, Constants.FONT_INDEX};
    // A font file holding Chinese glyphs, so the extracted text can be matched below.
    Constants.FONT_PATH = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
    Constants.FONT_INDEX = "";
    // the logo is the shipped image/logo.jpg under the working folder
    try
    {
      // R001 to R002 by id with no dates; R002 needs no receipt, so only R001 is printed, on a
      // single page.
      new ReceiptPrintout("R001", "R002", null, null, false, true).genFile();
    }
    finally
    {
      Constants.FONT_PATH = saved[0]; Constants.FONT_INDEX = saved[1];
    }
    File[] f = gDir.toFile().listFiles((d, n) -> n.endsWith(".pdf"));
    assertEquals(1, f.length);
    PdfReader pdf = new PdfReader(f[0].getPath());
    assertEquals(1, pdf.getNumberOfPages());
    String text = new PdfTextExtractor(pdf).getTextFromPage(1);
    for (String x : new String[] {"R001", "陳大文", "一月十一", "建堂", "HK$150.00", "02/2024"})
      assertTrue(text.contains(x), x + " not in: " + text);
  }
}

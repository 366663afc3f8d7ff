/*
 * Builds small spreadsheets with ExcelPrintout and reads the written file back with jxl. The
 * checks cover cell contents, the number format, formulas, borders, alignment and cell positions.
 * printout sets the temp folder property only while the printout is constructed, and written then
 * expects exactly one file in the test's own folder.
 */
package printout.xls;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import jxl.Cell;
import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelPrintoutTest
{
  @TempDir Path gDir;

  // A totals block as the account reports build it: column titles, amounts, a SUM with BTBD.
  @Test
  void writesReportReadBackByJxl() throws Exception
  {
    // Two columns, widths 40 and 30, with the folder given with a trailing separator.
    ExcelPrintout p = printout(gDir + File.separator, 40, 30);
    p.addHeader("試算表", new String[] {"時期: 2024"});
    int row = p.getRowNumAfterHeader();
    p.addCell(0, row, "帳戶", p.TL);
    p.addCell(1, row, "金額", p.TR);
    p.addCell(1, row+1, 1234.5);
    p.addCell(1, row+2, 100.25);
    p.addCell(1, row+3, ExcelFormula.sum(1, row+1, 1, row+2), p.BTBD);
    p.addCell(0, row+4, ExcelFormula.countif(1, row+1, 1, row+2, ">0"), p.AR);
    p.addCell(1, row+4, ExcelFormula.sub(1, row+1, 1, row+2), p.FORMAT_DOUBLE);
    p.genPrintout();

    Workbook wb = written();
    Sheet s = wb.getSheet(0);
    assertEquals("試算表", s.getCell(0, 0).getContents());
    assertEquals("帳戶", s.getCell(0, row).getContents());
    NumberCell amount = (NumberCell)s.getCell(1, row+1);
    assertEquals(1234.5, amount.getValue());
    assertEquals("#,##0.00", amount.getCellFormat().getFormat().getFormatString());
    Cell total = s.getCell(1, row+3);
    // jxl rows are 0-based but formulas use 1-based rows, so the amounts in rows row+1 and row+2
    // appear as B(row+2) and B(row+3).
    assertEquals("SUM(B" + (row+2) + ":B" + (row+3) + ")", ((FormulaCell)total).getFormula());
    // BTBD gives the total a thin top border and a double bottom border.
    assertEquals(BorderLineStyle.DOUBLE, total.getCellFormat().getBorderLine(Border.BOTTOM));
    assertEquals(BorderLineStyle.THIN, total.getCellFormat().getBorderLine(Border.TOP));
    assertEquals("COUNTIF(B" + (row+2) + ":B" + (row+3) + ",\">0\")", ((FormulaCell)s.getCell(0, row+4)).getFormula());
    assertEquals("B" + (row+2) + "-B" + (row+3), ((FormulaCell)s.getCell(1, row+4)).getFormula());
    // The end marker sits one blank row below the last used row, row+4.
    assertEquals("[報表完畢]", s.getCell(0, row+6).getContents());
    wb.close();
  }

  // the temp directory as the system may give it, without a trailing separator
  @Test
  void writesIntoTempDirWithoutSeparator() throws Exception
  {
    // Only checks that the file is written into the folder and that jxl can open it.
    printout(gDir.toString(), 40).genPrintout();
    written().close();
  }

  @Test
  void cellAfterTwoRowSpanStaysInItsRow() throws Exception
  {
    ExcelPrintout p = printout(gDir.toString(), 20, 20, 20);
    // A cell at column 0, row 0 spanning one column and two rows; the cells added after it must
    // stay at the positions given.
    p.addCell(0, 0, 1, 2, "日期", p.FORMAT_STRING);
    p.addCell(1, 0, "收入");
    p.addCell(2, 0, "支出");
    p.addCell(1, 1, "現金");
    p.genPrintout();
    Workbook wb = written();
    Sheet s = wb.getSheet(0);
    assertEquals("收入", s.getCell(1, 0).getContents());
    assertEquals("支出", s.getCell(2, 0).getContents());
    assertEquals("現金", s.getCell(1, 1).getContents());
    wb.close();
  }

  @Test
  void leftAlignFormatDoesNotAlignRight() throws Exception
  {
    ExcelPrintout p = printout(gDir.toString(), 40);
    p.addCell(0, 0, "備註", p.AL);
    p.genPrintout();
    Workbook wb = written();
    assertNotEquals(Alignment.RIGHT, wb.getSheet(0).getCell(0, 0).getCellFormat().getAlignment());
    wb.close();
  }

  private ExcelPrintout printout(String tmpdir, int... widths)
  {
    String tmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", tmpdir);
    // The finally block restores the JVM-wide property even if the constructor throws.
    try { return new ExcelPrintout(ExcelFormat.PA4, widths); }
    finally { System.setProperty("java.io.tmpdir", tmp); }
  }

  private Workbook written() throws Exception
  {
    File[] files = gDir.toFile().listFiles();
    // Each test gets a fresh temp folder, so one file there means the printout wrote exactly one
    // workbook.
    assertEquals(1, files.length);
    return Workbook.getWorkbook(files[0]);
  }
}

/*
 * Builds a one-receipt PDF through ReceiptPrintout, using a CJK font from the machine and
 * generated logo and chop images in a temp folder. It then reads the PDF back with PdfReader to
 * check that it has one page and that its text holds the Chinese strings. The Constants paths are
 * static fields shared with other tests, so they are saved before each test and restored after it.
 */
package printout.pdf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;

import javax.imageio.ImageIO;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.beldatec.account.ReceiptPrintout;
import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.TestDB;
import util.RecordList;

class PDFPrintoutTest
{
  @TempDir Path gDir;
  /**
   * The four Constants values, in the order restore puts them back.
   */
  private String[] gSaved;

  @BeforeEach
  void save() { gSaved = new String[] {Constants.FONT_PATH, Constants.FONT_INDEX, Constants.DEFAULT_FONT_PATH, Constants.IMG_PATH}; }

  @AfterEach
  void restore()
  {
    Constants.FONT_PATH = gSaved[0]; Constants.FONT_INDEX = gSaved[1];
    Constants.DEFAULT_FONT_PATH = gSaved[2]; Constants.IMG_PATH = gSaved[3];
  }

  // The web tool's receipt, with the machine's CJK collection named by font_path/font_index.
  @Test
  void receiptShowsChineseText() throws Exception
  {
    TestDB.init();
    Config.setS(Config.receiptPrintoutStatement, "此收據可作扣稅之用");
    Constants.FONT_PATH = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
    Constants.FONT_INDEX = "";
    // The image path is the temp folder with a trailing separator, since the image file names
    // below are appended to it directly.
    Constants.IMG_PATH = gDir + File.separator;
    // the logo is scaled to its cell's width: a wide banner, as a letterhead logo is
    ImageIO.write(new BufferedImage(400, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Constants.IMG_PATH + "company_logo.jpg"));
    ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Constants.IMG_PATH + "chop.jpg"));
    Timestamp date = Timestamp.valueOf("2024-03-01 00:00:00");
    RecordList receipts = new RecordList(new String[] {"receipt_seq", "id", "date", "offer_from", "cheque_no"});
    receipts.addItem(new Object[] {1, "R0001", date, "陳大文", ""});
    RecordList items = new RecordList(new String[] {"receipt_seq", "type", "target_date", "note", "amount"});
    items.addItem(new Object[] {1, "OF", date, "建堂基金", 500.0});

    String tmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", Constants.IMG_PATH); // the printout writes its file in the temp folder
    ReceiptPrintout printout;
    // The finally block restores the JVM-wide temp folder property even if the constructor throws.
    try { printout = new ReceiptPrintout(receipts, items); }
    finally { System.setProperty("java.io.tmpdir", tmp); }
    String file = printout.genFile();
    PdfReader r = new PdfReader(file);
    assertEquals(1, r.getNumberOfPages());
    String text = new PdfTextExtractor(r).getTextFromPage(1);
    // 收據, 奉獻 and 署名及教會蓋印 appear in none of the inputs, so they come from the printout itself, and
    // the statement comes from the config set above.
    for (String s : new String[] {"收據", "陳大文", "建堂基金", "奉獻", "此收據可作扣稅之用", "署名及教會蓋印"})
      assertTrue(text.contains(s), s + " not in: " + text);
  }
}

/*
 * Makes label and card PDFs for members 1 to 3 through MemberLabelPrintout and MemberCardPrintout,
 * then reads them back with iText's PdfReader and PdfTextExtractor to count pages and find text.
 * setUp points Constants.FONT_PATH at a CJK font, restored after each test, and builds gInfos, the
 * table of which fields to print with their size, alignment and order. One test drives
 * MemberLabelPrintoutDialog's threshold field through its focus listeners on the event thread.
 */
package member;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.beldatec.common.Constants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import database.DBUtil;
import system.UserScreenTest;
import testutil.TestDB;
import ui.DataDialog;
import util.RecordList;

/**
 * The label and card PDFs MemberListDialog prints for the chosen members.
 */
class MemberPrintoutTest
{
  @TempDir Path gDir;
  private String gFont;
  private ArrayList gSeqs = new ArrayList(Arrays.asList(1, 2, 3));
  private RecordList gInfos;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    gFont = Constants.FONT_PATH;
    // The test needs this font file to exist on the machine that runs it.
    Constants.FONT_PATH = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
    DBUtil.run("insert into member(member_seq,member_id,name1,name2) values (1,'M1','Bob','陳'),(2,'M2','Alice','李'),(3,'M3','Alan','張')");
    DBUtil.run("insert into member_remark(member_seq,code,remark) values (1,'R1','詩班')");
    gInfos = new RecordList(new String[] {"code", "name", "selected", "point", "align", "order"});
    gInfos.addItem(new Object[] {MemberLabelPrintout.INFO__NAME2, "", "Y", "10", MemberLabelPrintout.ALIGN__LEFT, "10"});
    gInfos.addItem(new Object[] {MemberLabelPrintout.INFO__NAME1, "", "Y", "8", MemberLabelPrintout.ALIGN__CENTER, "2"});
    // The address is not selected, so it is left off the labels.
    gInfos.addItem(new Object[] {MemberLabelPrintout.INFO__ADDRESS, "", "N", "8", MemberLabelPrintout.ALIGN__LEFT, "3"});
    gInfos.addItem(new Object[] {MemberLabelPrintout.INFO__BARCODE, "", "Y", "18", MemberLabelPrintout.ALIGN__RIGHT, "4"});
    gInfos.addItem(new Object[] {"R1", "", "Y", "8", MemberLabelPrintout.ALIGN__LEFT, "5"});
  }

  @AfterEach
  void restore() { Constants.FONT_PATH = gFont; }

  // the printed file's reader; the printouts name their file when they are made
  private PdfReader print(java.util.function.Supplier<Runnable> printout) throws Exception
  {
    String tmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator);
    Runnable genFile;
    // Only the constructor runs while tmpdir points at gDir, since the printout fixes its file
    // name there; genFile then writes to that name after the property is restored.
    try { genFile = printout.get(); }
    finally { System.setProperty("java.io.tmpdir", tmp); }
    genFile.run();
    File[] files = gDir.toFile().listFiles();
    // Exactly one file must be made; it is deleted once read, so a second print in the same test
    // again finds one file.
    assertEquals(1, files.length);
    // The bytes are read into memory first, so the reader still works after the file is deleted.
    PdfReader r = new PdfReader(java.nio.file.Files.readAllBytes(files[0].toPath()));
    files[0].delete();
    return r;
  }

  private PdfReader labels(String copy, String empty_cell, String threshold, String print_group) throws Exception
  {
    // 2 x 3 labels a page, sorted by name1: Alan, Alice, Bob
    return print(() -> new MemberLabelPrintout(gSeqs, gInfos, "2", "3", "10", "5", copy, empty_cell, threshold,
        MemberLabelPrintout.SORT__NAME1, print_group, true, true)::genFile);
  }

  @Test
  void labelsHoldTheChosenInfosInTheirOrder() throws Exception
  {
    PdfReader r = labels("1", "1", "1", MemberLabelPrintout.PRINT_GROUP__CONT);
    assertEquals(1, r.getNumberOfPages());
    String text = new PdfTextExtractor(r).getTextFromPage(1);
    for (String s : new String[] {"Alan", "Alice", "Bob", "陳", "詩班"})
      assertTrue(text.contains(s), s + " not in: " + text);
    assertTrue(text.indexOf("Bob") < text.indexOf("陳"), text); // name1 (order 2) before name2 (order 10)
  }

  @Test
  void printGroupBreaksWhereTheFirstLetterChanges() throws Exception
  {
    // 3 empty places, then Alan, Alice; Bob on the last place, or on a new line: the next page
    assertEquals(1, labels("1", "3", "1", MemberLabelPrintout.PRINT_GROUP__CONT).getNumberOfPages());
    assertEquals(2, labels("1", "3", "1", MemberLabelPrintout.PRINT_GROUP__PARA).getNumberOfPages());
    // With no empty places, page mode puts Bob's letter group on a new page.
    assertEquals(2, labels("1", "0", "1", MemberLabelPrintout.PRINT_GROUP__PAGE).getNumberOfPages());
    // Alan, Alice twice, then Bob's 2 labels: over a threshold of 1 they start a page, within 2 a line
    assertEquals(2, labels("2", "0", "1", MemberLabelPrintout.PRINT_GROUP__PARACUT).getNumberOfPages());
    assertEquals(1, labels("2", "0", "2", MemberLabelPrintout.PRINT_GROUP__PARACUT).getNumberOfPages());
    // Single mode gives each of the six labels its own page.
    assertEquals(6, labels("2", "0", "1", MemberLabelPrintout.PRINT_GROUP__SINGLE).getNumberOfPages());
  }

  @Test
  void passingThroughTheThresholdKeepsTheGrouping() throws Exception
  {
    MemberLabelPrintoutDialog d = new MemberLabelPrintoutDialog(new DataDialog(), gSeqs);
    JTextField threshold = (JTextField)UserScreenTest.f(d, "thresholdTF");
    AbstractButton para = (AbstractButton)UserScreenTest.f(d, "printGroupParaRB");
    AbstractButton paraCut = (AbstractButton)UserScreenTest.f(d, "printGroupParaCutRB");
    para.setSelected(true);
    // the field gains and loses the focus, as when tabbing through it
    Runnable enter = () -> { for (FocusListener l : threshold.getFocusListeners()) l.focusGained(new FocusEvent(threshold, FocusEvent.FOCUS_GAINED)); };
    Runnable leave = () -> { for (FocusListener l : threshold.getFocusListeners()) l.focusLost(new FocusEvent(threshold, FocusEvent.FOCUS_LOST)); };
    SwingUtilities.invokeAndWait(() -> { enter.run(); leave.run(); });
    // Passing through the field without typing keeps the paragraph choice.
    assertTrue(para.isSelected());
    // a threshold typed in chooses paragraph-cut
    SwingUtilities.invokeAndWait(() -> { enter.run(); threshold.setText("3"); leave.run(); });
    assertTrue(paraCut.isSelected());
    d.dispose();
  }

  @Test
  void cardsShowNameAndMemberId() throws Exception
  {
    PdfReader r = print(() -> new MemberCardPrintout(gSeqs)::genFile);
    assertEquals(1, r.getNumberOfPages());
    String text = new PdfTextExtractor(r).getTextFromPage(1);
    for (String s : new String[] {"Bob 陳", "Alan 張", "M1", "M3", "會眾證"})
      assertTrue(text.contains(s), s + " not in: " + text);

    // with a back image set, the page of backs follows the page of cards
    File back = new File("image/card_back_bg.jpg");
    // The back image is looked for relative to the working directory; the logo is copied there and
    // deleted in finally so later runs start without it.
    java.nio.file.Files.copy(new File("image/logo.jpg").toPath(), back.toPath());
    try { assertEquals(2, print(() -> new MemberCardPrintout(gSeqs)::genFile).getNumberOfPages()); }
    finally { back.delete(); }
  }
}

/*
 * Builds the member cards as a PDF in the temp directory, then opens that file. The constructor
 * reads every chosen member in one query. genFile walks the given seqs in their own order and
 * finds each one's row by member_seq, so the database's row order does not matter. Cards go into a
 * two-column table, and the table is flushed to the page at every tenth card and at the last one.
 * Any failure is only logged: the document is still closed and the file opened.
 */
package member;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import database.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.beldatec.common.Config;
import printout.pdf.PDFPrintout;
import system.Lang;

import util.RecordList;
import util.Tools;

/**
 * 會眾證: an A4 PDF of cards of 85.6 x 54 mm, ten a page, with cut lines: the church's name, the
 * member's photo, display name, member id and its barcode, in the order of the members given.
 * The card images of the settings (ConfigInfoDialog) are drawn under the cards: the front under
 * each card, and the back on a page after each page of cards, mirrored for printing on both sides.
 */
public class MemberCardPrintout
{
  /**
   * Points per millimetre (72 / 25.4); every size below is written in mm times this.
   */
  private static final float MM2PT = 2.8346F;
  /**
   * 85.6 mm ≈ 242.6 pt and 54 mm ≈ 153.1 pt, so two cards (485 pt) fit the A4 width within 10 mm
   * margins (538 pt), and five rows (765 pt) fit its height (785 pt).
   */
  private static final float CARD_WIDTH = 85.6F * MM2PT, CARD_HEIGHT = 54F * MM2PT;
  private static final String FRONT_BG = "image/card_front_bg.jpg", BACK_BG = "image/card_back_bg.jpg";
  private static final int CARDS_A_PAGE = 10;

  private ArrayList gMember_seqs;
  private RecordList gMembers;
  /**
   * Fixed when the object is built, so calling genFile again on the same object writes over the
   * same file.
   */
  private String gOutputFile = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".pdf").getPath();

  public MemberCardPrintout(ArrayList member_seqs)
  {
    gMember_seqs = member_seqs;
    gMembers = DBUtil.run("select mb.member_seq,mb.member_id" + Member.getSelectDisplayNameSQL()
                          + " from member mb where mb.member_seq in " + DBUtil.getSQLInValues(member_seqs));
  }

  public void genFile()
  {
    Document document = new Document(PageSize.A4, 10 * MM2PT, 10 * MM2PT, 10 * MM2PT, 10 * MM2PT);
    try
    {
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(gOutputFile));
      document.open();
      BaseFont bf = BaseFont.createFont(PDFPrintout.getFullFontPath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
      Font F9 = new Font(bf, 9, Font.BOLD), F12 = new Font(bf, 12);
      int n = gMember_seqs.size();
      // two cards a row, ten a page
      PdfPTable table = cardTable();
      for (int i = 0; i < n; i++)
      {
        int m = gMembers.indexOf("member_seq", gMember_seqs.get(i));
        PdfPCell card = new PdfPCell();
        card.setFixedHeight(CARD_HEIGHT);
        if (new File(FRONT_BG).exists())
          card.setCellEvent(background(FRONT_BG));
        card.setPadding(3 * MM2PT);
        Paragraph church = new Paragraph(Lang.set(Config.getS(Config.churchName)) + " " + Lang.set("會眾證"), F9);
        church.setAlignment(Element.ALIGN_CENTER);
        card.addElement(church);

        // Relative widths: of the card's inner 225.6 pt (242.6 less 3 mm padding each side), the
        // photo column gets 25/80 ≈ 70.5 pt.
        PdfPTable body = new PdfPTable(new float[]{25, 55});
        body.setWidthPercentage(100);
        String photo = "image/member_photo/" + gMembers.getS("member_seq", m) + ".jpg";
        // The empty cell keeps the 30 mm height when there is no photo, so cards with and without
        // photos line up.
        PdfPCell photoC = new File(photo).exists() ? new PdfPCell(Image.getInstance(photo), true) : new PdfPCell();
        photoC.setFixedHeight(30 * MM2PT);
        photoC.setBorder(Rectangle.NO_BORDER);
        body.addCell(photoC);
        PdfPCell infoC = new PdfPCell();
        infoC.setBorder(Rectangle.NO_BORDER);
        infoC.addElement(new Paragraph(gMembers.getS(Member.DISPLAY_NAME, m), F12));
        Barcode128 barcode = new Barcode128();
        barcode.setCode(gMembers.getS("member_id", m));
        barcode.setBarHeight(10 * MM2PT);
        // No text under the bars; the id is printed as its own paragraph below.
        barcode.setFont(null);
        Image image = barcode.createImageWithBarcode(writer.getDirectContent(), null, null);
        image.setWidthPercentage(0); // its own size, not the cell's width
        image.setSpacingBefore(4); // clear of the text above
        infoC.addElement(image);
        infoC.addElement(new Paragraph(gMembers.getS("member_id", m), F9));
        body.addCell(infoC);
        card.addElement(body);
        table.addCell(card);
        // With 13 cards, the table is flushed at i=9 (cards 0–9) and at i=12 (cards 10–12).
        if ((i + 1) % CARDS_A_PAGE != 0 && i + 1 < n)
          continue;
        // completeRow fills an odd last row with default cells; without a border they draw no cut
        // line.
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.completeRow();
        document.add(table);
        document.newPage();
        if (new File(BACK_BG).exists())
        {
          // the backs of this page's cards, each row mirrored
          PdfPTable backs = cardTable();
          // j is the left card of each row, starting at the page's first index (i - i%10). k adds
          // j+1 before j, swapping each pair. With i=12: j=12, k=13 gives a blank cell and k=12
          // the back, so the back lands on the right.
          for (int j = i - i % CARDS_A_PAGE; j <= i; j += 2)
            for (int k = j + 1; k >= j; k--)
            {
              PdfPCell back = new PdfPCell();
              back.setFixedHeight(CARD_HEIGHT);
              if (k <= i) back.setCellEvent(background(BACK_BG)); else back.setBorder(Rectangle.NO_BORDER);
              backs.addCell(back);
            }
          document.add(backs);
          document.newPage();
        }
        table = cardTable();
      }
    }
    catch (Exception e)
    {
      Tools.writeError(e);
    }
    document.close();
    Tools.openFileByCmd(gOutputFile);
  }

  private static PdfPTable cardTable()
  {
    PdfPTable table = new PdfPTable(2);
    // The locked width makes each column exactly one card wide, so the back pages use the same
    // grid as the fronts.
    table.setTotalWidth(2 * CARD_WIDTH);
    table.setLockedWidth(true);
    return table;
  }

  // draws the image over the whole card, under its content
  private static PdfPCellEvent background(final String path)
  {
    return new PdfPCellEvent()
    {
      public void cellLayout(PdfPCell cell, Rectangle pos, PdfContentByte[] canvases)
      {
        try
        {
          // The image is read again for each cell and stretched to the cell's rectangle, whatever
          // its aspect ratio. If loading fails, the card only lacks its background.
          Image bg = Image.getInstance(path);
          bg.scaleAbsolute(pos.getWidth(), pos.getHeight());
          bg.setAbsolutePosition(pos.getLeft(), pos.getBottom());
          canvases[PdfPTable.BACKGROUNDCANVAS].addImage(bg);
        }
        catch (Exception e)
        {
          Tools.writeError(e);
        }
      }
    };
  }
}

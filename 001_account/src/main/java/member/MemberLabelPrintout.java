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
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import database.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import printout.pdf.PDFPrintout;

import util.RecordList;
import util.Tools;

/**
 * 會眾標籤: an A4 PDF of label sheets, columns x rows labels a page, holding the chosen infos of
 * each member (copy labels each) in the chosen sort order. The print group breaks the labels where
 * the first letter of the sort field changes.
 */
public class MemberLabelPrintout
{
  // infos: a member column, a remark code, or the barcode of the member id
  public static final String INFO__NAME1 = "name1";
  public static final String INFO__NAME2 = "name2";
  public static final String INFO__OFFICIAL_NAME = "official_name";
  public static final String INFO__MEMBER_ID = "member_id";
  public static final String INFO__ADDRESS = "address";
  public static final String INFO__BARCODE = "barcode";

  public static final String ALIGN__LEFT = "L";
  public static final String ALIGN__CENTER = "C";
  public static final String ALIGN__RIGHT = "R";

  // sort columns
  public static final String SORT__NAME1 = "name1";
  public static final String SORT__NAME2 = "name2";
  public static final String SORT__OFFICIAL_NAME = "official_name";
  public static final String SORT__MEMBER_ID = "member_id";

  public static final String PRINT_GROUP__CONT = "CONT";       // 無分段
  public static final String PRINT_GROUP__SINGLE = "SINGLE";   // one label a page
  public static final String PRINT_GROUP__PARA = "PARA";       // a new first letter starts a new line
  public static final String PRINT_GROUP__PAGE = "PAGE";       // a new first letter starts a new page
  public static final String PRINT_GROUP__PARACUT = "PARACUT"; // as PARA, but a letter of more than threshold labels starts a new page

  private static final float MM2PT = 2.8346F;

  private RecordList gMembers, gInfos;
  private int gCols, gRows, gCopy, gEmptyCell, gThreshold;
  private float gVPadding, gHPadding; // page margins, mm
  private String gSorting, gPrintGroup;
  private boolean gHorizontal, gBorder;
  private String gOutputFile = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".pdf").getPath();

  /**
   * infos: code, selected ("Y"), point (font size; the barcode's height), align, order. The numbers
   * come as the dialog's texts.
   */
  public MemberLabelPrintout(ArrayList member_seqs, RecordList infos, String cols, String rows, String v_padding,
                             String h_padding, String copy, String empty_cell, String threshold, String sorting,
                             String print_group, boolean horizontal, boolean border)
  {
    gCols = Integer.parseInt(cols);
    gRows = Integer.parseInt(rows);
    gVPadding = Integer.parseInt(v_padding);
    gHPadding = Integer.parseInt(h_padding);
    gCopy = Integer.parseInt(copy);
    gEmptyCell = Integer.parseInt(empty_cell);
    gThreshold = Integer.parseInt(threshold);
    gSorting = sorting;
    gPrintGroup = print_group;
    gHorizontal = horizontal;
    gBorder = border;
    // the chosen infos, by their order
    gInfos = infos.getGroupItems("selected", "Y");
    gInfos.sort((a, b) -> Integer.parseInt(a.get("order").toString().trim()) - Integer.parseInt(b.get("order").toString().trim()));
    // the members, with each remark under its code
    gMembers = DBUtil.run("select * from member where member_seq in " + DBUtil.getSQLInValues(member_seqs));
    RecordList remarks = DBUtil.run("select * from member_remark where member_seq in " + DBUtil.getSQLInValues(member_seqs));
    for (int i = 0; i < remarks.size(); i++)
      gMembers.setS(remarks.getS("code", i), remarks.getS("remark", i), gMembers.indexOf("member_seq", remarks.getI("member_seq", i)));
    gMembers.sort(gSorting);
  }

  public void genFile()
  {
    // the label of each place: an index of gMembers, -1 for an empty place; a page is gCols*gRows
    // places and a line is a row of them (a column when printed vertically)
    int per_page = gCols * gRows, line = gHorizontal ? gCols : gRows;
    ArrayList<Integer> places = new ArrayList<Integer>();
    for (int i = 0; i < gEmptyCell; i++)
      places.add(-1);
    String prev = null;
    for (int i = 0; i < gMembers.size(); i++)
    {
      String initial = getInitial(i);
      if (prev != null && !initial.equals(prev))
      {
        if (gPrintGroup.equals(PRINT_GROUP__PAGE))
          skipTo(places, per_page);
        else if (gPrintGroup.equals(PRINT_GROUP__PARA))
          skipTo(places, line);
        else if (gPrintGroup.equals(PRINT_GROUP__PARACUT))
          skipTo(places, getInitialCount(initial) * gCopy > gThreshold ? per_page : line);
      }
      prev = initial;
      for (int j = 0; j < gCopy; j++)
      {
        if (gPrintGroup.equals(PRINT_GROUP__SINGLE))
          skipTo(places, per_page);
        places.add(i);
      }
    }

    Document document = new Document(PageSize.A4, gHPadding * MM2PT, gHPadding * MM2PT, gVPadding * MM2PT, gVPadding * MM2PT);
    try
    {
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(gOutputFile));
      document.open();
      BaseFont bf = BaseFont.createFont(PDFPrintout.getFullFontPath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
      float width = PageSize.A4.getWidth() - 2 * gHPadding * MM2PT;
      float height = (PageSize.A4.getHeight() - 2 * gVPadding * MM2PT) / gRows;
      int pages = Math.max(1, (places.size() + per_page - 1) / per_page);
      for (int p = 0; p < pages; p++)
      {
        PdfPTable table = new PdfPTable(gCols);
        table.setTotalWidth(width);
        table.setLockedWidth(true);
        for (int r = 0; r < gRows; r++)
          for (int c = 0; c < gCols; c++)
          {
            int k = p * per_page + (gHorizontal ? r * gCols + c : c * gRows + r);
            int m = k < places.size() ? places.get(k) : -1;
            PdfPCell cell = new PdfPCell();
            if (m != -1)
              addInfos(cell, m, bf, writer);
            // a little less than the place, so that rounding keeps every row on the page
            cell.setFixedHeight(height - 0.1F);
            cell.setPadding(2 * MM2PT);
            cell.setBorder(gBorder ? Rectangle.BOX : Rectangle.NO_BORDER);
            table.addCell(cell);
          }
        document.add(table);
        if (p < pages - 1)
          document.newPage();
      }
    }
    catch (Exception e)
    {
      Tools.writeError(e);
    }
    document.close();
    Tools.openFileByCmd(gOutputFile);
  }

  private void addInfos(PdfPCell cell, int m, BaseFont bf, PdfWriter writer) throws Exception
  {
    for (int i = 0; i < gInfos.size(); i++)
    {
      String align = gInfos.getS("align", i);
      int alignment = align.equals(ALIGN__CENTER) ? Element.ALIGN_CENTER : align.equals(ALIGN__RIGHT) ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;
      if (gInfos.getS("code", i).equals(INFO__BARCODE))
      {
        Barcode128 barcode = new Barcode128();
        barcode.setCode(gMembers.getS("member_id", m));
        barcode.setBarHeight(gInfos.getI("point", i));
        barcode.setFont(null);
        Image image = barcode.createImageWithBarcode(writer.getDirectContent(), null, null);
        image.setAlignment(alignment);
        image.setWidthPercentage(0); // its own size, not the label's width
        image.setSpacingBefore(4); // clear of the text above
        cell.addElement(image);
      }
      else
      {
        Paragraph text = new Paragraph(gMembers.getS(gInfos.getS("code", i), m), new Font(bf, gInfos.getI("point", i)));
        text.setAlignment(alignment);
        cell.addElement(text);
      }
    }
  }

  private String getInitial(int m)
  {
    String s = gMembers.getS(gSorting, m);
    return s.equals("") ? "" : s.substring(0, 1).toUpperCase();
  }

  private int getInitialCount(String initial)
  {
    int n = 0;
    for (int i = 0; i < gMembers.size(); i++)
      n += getInitial(i).equals(initial) ? 1 : 0;
    return n;
  }

  // empty places up to the next multiple of size (a new line or page), unless already there
  private static void skipTo(ArrayList<Integer> places, int size)
  {
    while (places.size() % size != 0)
      places.add(-1);
  }
}

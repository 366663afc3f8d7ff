/*
 * Renders receipts and their items into a single PDF in the system temp directory and returns its
 * path. Each receipt becomes one page with three stacked tables. The first holds the logo and
 * title, and the second a four-column block of date, receipt number, payer, total and cheque
 * number. The third is a five-column item list with a total, blank padding rows, the chop image
 * and a signature line. Items are matched to receipts by receipt_seq, and the total shown is the
 * sum of their amount column. On a DocumentException or IOException the partial file is deleted
 * and null is returned.
 */
package org.beldatec.account;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

import util.Arith;
import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import system.Lang;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import printout.pdf.PDFPrintout;

public class ReceiptPrintout
{
    /**
     * Points per millimetre (72/25.4): 210 x 99 mm gives about 595.3 x 280.6 pt, which is A4 width
     * by one third of A4 height.
     */
    private float g_MM2PT = 2.8346f;
    private float g_Width = 210 * g_MM2PT;
    private float g_Height = 99 * g_MM2PT;
    /**
     * 5 mm is about 14.2 pt, so each table is locked to roughly 595.3 - 2*14.2 ≈ 567 pt wide.
     */
    private float g_Margin = 5 * g_MM2PT;
    private RecordList gReceipts = null;
    private RecordList gReceiptItems = null;
    /**
     * The name comes from the current time in milliseconds when the object is built, so every
     * genFile call on one instance writes to the same path.
     */
    private String gOutputFile = new File(System.getProperty("java.io.tmpdir"), String.valueOf(System.currentTimeMillis())+".pdf").getPath();
    
    public ReceiptPrintout(RecordList receipts, RecordList recieiptItems)
    {
        gReceipts = receipts;
        gReceiptItems = recieiptItems;
    }
    
    public String genFile()
    {
        Document document = new Document(new Rectangle(g_Width, g_Height), g_Margin, g_Margin, g_Margin, g_Margin);
        try
        {
            // The writer has to be attached before document.open(), and it streams the pages into
            // gOutputFile.
            PdfWriter.getInstance(document, new FileOutputStream(gOutputFile));
            
            document.open();

            // IDENTITY_H with an embedded font lets the Chinese labels and data render even in a
            // viewer that lacks the font.
            BaseFont bf = BaseFont.createFont(PDFPrintout.getFullFontPath(), 
                                              BaseFont.IDENTITY_H,
                                              BaseFont.EMBEDDED);
            // F18 is 18 pt bold and is used only for the title.
            Font F18 = new Font(bf, 18, Font.BOLD);
            Font F9 = new Font(bf, 9);
            // Loaded once and reused in every receipt's header; a missing or unreadable image ends
            // in one of the catch blocks below.
            Image header_logo = Image.getInstance(Constants.IMG_PATH+"company_logo.jpg");
            // Shared blank, borderless cell that fills unused columns in the item table.
            PdfPCell emptyC = new PdfPCell(new Phrase(" ", F9));
            emptyC.setBorder(0);
            
            for (int i=0; i<gReceipts.size(); i++)
            {
                //header table which includes logo and "收據"
                PdfPTable header_table = new PdfPTable(new float[]{130,70});
                // The widths 130:70 are relative, so the logo takes 65% and the title 35% of the
                // locked width.
                header_table.setTotalWidth(g_Width-g_Margin*2);
                header_table.setWidthPercentage(100f);
                header_table.setLockedWidth(true);
                header_table.getDefaultCell().setPadding(0);
                
                //first row in header table
                PdfPCell header_logoC = new PdfPCell(header_logo, true);
                header_logoC.setBorder(0);
                PdfPCell header_receiptC = new PdfPCell(new Phrase(Lang.set("收據"), F18));
                header_receiptC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                header_receiptC.setBorder(0);
                header_table.addCell(header_logoC);
                header_table.addCell(header_receiptC);
                
                //parent table (receipt text details)
                PdfPTable parent_table = new PdfPTable(new float[]{12,135,18,35});
                parent_table.getDefaultCell().setBorder(0);
                // The relative widths 12:135:18:35 out of 200 split each row into label, value,
                // label and value columns.
                parent_table.setTotalWidth(g_Width-g_Margin*2);
                parent_table.setWidthPercentage(100f);
                parent_table.setLockedWidth(true);
                parent_table.getDefaultCell().setPadding(0);
                
                
                //receipt info rows in parent table
                int receipt_seq = gReceipts.getI("receipt_seq",i);
                String id = gReceipts.getS("id",i);
                Timestamp date = gReceipts.getT("date",i);
                String offer_from = gReceipts.getS("offer_from",i);
                String cheque_no = gReceipts.getS("cheque_no",i);
                // Passes the Integer receipt_seq so that only this receipt's rows are taken from
                // the shared item list.
                RecordList items = gReceiptItems.getGroupItems("receipt_seq", new Integer(receipt_seq));
                // This one sum feeds both the total in the details block and the total row of the
                // item table.
                double total = items.getColumnSum("amount");
                
                // The twelve cells below fill the four columns row by row: date and receipt
                // number, then payer and total, then two blanks and the cheque label and value.
                PdfPCell dataC = new PdfPCell();
                dataC.setBorder(0);
                dataC.setPhrase(new Phrase(Lang.set("日期:"), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(TimeUtil.getStringByDate(date), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(Lang.set("收據編號:"), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(id, F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(Lang.set("姓名:"), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(offer_from, F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(Lang.set("總金額　:"), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(Config.getS(Config.currencyCode)+Arith.formatAmount(total), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase("", F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase("", F9));
                parent_table.addCell(dataC);
                // With no cheque number the label becomes a single space, so the row keeps its
                // shape but shows nothing.
                dataC.setPhrase(new Phrase((!cheque_no.equals("") ? Lang.set("支票號碼:"):" "), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(cheque_no, F9));
                parent_table.addCell(dataC);
                
                //table containing receipt items
                PdfPTable item_table = new PdfPTable(new float[]{15*g_MM2PT,15*g_MM2PT,100*g_MM2PT,35*g_MM2PT,20*g_MM2PT});
                // The point widths add up to 185 mm and are scaled to the locked ≈567 pt width;
                // the note spans columns three and four, and the amount sits in column five.
                item_table.getDefaultCell().setBorder(0);
                item_table.setTotalWidth(g_Width-g_Margin*2);
                item_table.setWidthPercentage(100f);
                item_table.setLockedWidth(true);
                item_table.getDefaultCell().setPadding(0);
                //header row
                PdfPCell item_header_typeC = new PdfPCell(new Phrase(Lang.set("類別"), F9));
                PdfPCell item_header_target_dateC = new PdfPCell(new Phrase(Lang.set("指定期"), F9));
                PdfPCell item_header_noteC = new PdfPCell(new Phrase(Lang.set("摘要"), F9));
                PdfPCell item_header_amountC = new PdfPCell(new Phrase(Lang.set("金額")+"("+Config.getS(Config.currencyCode)+")", F9));
                // The header and detail rows each add four cells yet fill all five columns,
                // because the note cell spans two.
                item_header_typeC.setBorder(Rectangle.BOTTOM + Rectangle.TOP);item_header_target_dateC.setBorder(Rectangle.BOTTOM + Rectangle.TOP);item_header_noteC.setBorder(Rectangle.BOTTOM + Rectangle.TOP);item_header_noteC.setColspan(2);
                item_header_amountC.setBorder(Rectangle.BOTTOM + Rectangle.TOP);item_header_amountC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                item_table.addCell(item_header_typeC);item_table.addCell(item_header_target_dateC);item_table.addCell(item_header_noteC);item_table.addCell(item_header_amountC);
                
                //detail rows
                for (int j=0; j<items.size(); j++)
                {
                    String type = items.getS("type",j);
                    Timestamp target_date = items.getT("target_date",j);
                    String note = items.getS("note",j);
                    double amount = items.getD("amount", j);
                    
                    // Any type other than OF is shown with the charge label.
                    String type_desc = (type.equals(Receipt.TYPE__OFFERING) ? Tools.getStatusName(Receipt.TYPE_MAP, Receipt.TYPE__OFFERING) : Tools.getStatusName(Receipt.TYPE_MAP, Receipt.TYPE__CHARGE));
                    PdfPCell typeC = new PdfPCell(new Phrase(type_desc, F9));
                    PdfPCell target_dateC = new PdfPCell(new Phrase(TimeUtil.getMonthYearByDate(target_date), F9));
                    PdfPCell noteC = new PdfPCell(new Phrase(note, F9));
                    PdfPCell amountC = new PdfPCell(new Phrase(Arith.formatAmount(amount), F9));
                    typeC.setBorder(0);target_dateC.setBorder(0);noteC.setBorder(0);noteC.setColspan(2);
                    amountC.setBorder(0);amountC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    item_table.addCell(typeC);item_table.addCell(target_dateC);item_table.addCell(noteC);item_table.addCell(amountC);
                }
                //total row
                PdfPCell totalC = new PdfPCell(new Phrase(Arith.formatAmount(total), F9));
                totalC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                totalC.setBorder(Rectangle.TOP);
                // Four blanks push the total into the fifth, amount column.
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(totalC);
                //pad with empty rows up to five item rows
                for (int j=0; j<5-items.size(); j++)
                {
                    // With 2 items the loop runs 5-2=3 times; with five or more it adds nothing
                    // and the table simply grows.
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                }
                
                //chop row (合格文件戳)
                Image chop = Image.getInstance(Constants.IMG_PATH+"chop.jpg");
                // scaleToFit keeps the aspect ratio within 150 x 40 pt, and the false flag below
                // keeps that size instead of stretching the image to the cell.
                chop.scaleToFit(150, 40);
                PdfPCell chopC = new PdfPCell(chop, false);
                chopC.setBorder(0);chopC.setColspan(2);chopC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                // Three blanks cover columns one to three, so the two-column chop lands under
                // columns four and five.
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(chopC);
                
                //notice row (system configuration)
                PdfPCell noticeC = new PdfPCell(new Phrase(Config.getS(Config.receiptPrintoutStatement), F9));
                PdfPCell signC = new PdfPCell(new Phrase(Lang.set("署名及教會蓋印"), F9));
                // The notice spans three columns and the signature line two, which fills one
                // five-column row.
                noticeC.setBorder(0);noticeC.setColspan(3);
                signC.setHorizontalAlignment(Element.ALIGN_RIGHT);signC.setColspan(2);signC.setBorder(0);
                item_table.addCell(noticeC);
                item_table.addCell(signC);
                
                // A single-column wrapper stacks the three tables so each page is added as one
                // element.
                PdfPTable page_table = new PdfPTable(1);
                page_table.getDefaultCell().setBorder(0);
                page_table.addCell(header_table);
                page_table.addCell(parent_table);
                page_table.addCell(item_table);
                
                document.add(page_table);
                // A new page is started only between receipts, so the last one leaves no trailing
                // blank page.
                if (i!=gReceipts.size()-1)
                    document.newPage();
            }            

        }
        catch (DocumentException e1)
        {
            // Errors are logged, the unfinished file is deleted and null is returned, so the caller
            // has no file to send.
            Tools.writeError(e1.getMessage());
            new File(gOutputFile).delete();
            return null;
        }
        catch (IOException e2)
        {
            Tools.writeError(e2.getMessage());
            new File(gOutputFile).delete();
            return null;
        }
        // Closing finishes writing the PDF, and the path is returned only after that.
        document.close();

        return gOutputFile;
    }
}

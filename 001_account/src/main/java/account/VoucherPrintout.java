/*
 * Builds one PDF page per voucher, each 210 by 148 mm, in the system temp directory, then opens
 * the file. The constructor loads the vouchers and all their items for the given ac_doc_seq list
 * at once. genFile then walks the vouchers, picks each one's items out of the preloaded item list
 * and lays out three stacked tables per page: a header with logo, a date and number line, and an
 * items table with totals and a signature line. genFile must be called after construction; it
 * returns false only when writing the PDF fails.
 */
package account;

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
import java.util.ArrayList;

import printout.pdf.PDFPrintout;

import org.beldatec.common.Config;
import system.Lang;

import util.Arith;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.WinUtil;

public class VoucherPrintout {
	
    /**
     * Points per millimetre (72 pt per 25.4 mm); every size below is given in mm and converted
     * with it.
     */
    private float g_MM2PT = 2.8346F;
    /**
     * 210 mm is about 595.3 pt wide and 148 mm about 419.5 pt high, with 5 mm (about 14.2 pt)
     * margins on each side.
     */
    private float g_Width = 210 * g_MM2PT;
    private float g_Height = 148 * g_MM2PT;
    private float g_Margin = 5 * g_MM2PT;
    private RecordList gVouchers = null;
    private RecordList gVoucherItems = null;
    /**
     * File name is the millisecond clock at construction plus ".pdf", fixed once per instance, so
     * calling genFile twice overwrites the same file.
     */
    private String gOutputFile = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + ".pdf").getPath();
    
    public VoucherPrintout(ArrayList ac_doc_seqs) {
        // Both lists are fetched up front; genFile does no further queries per voucher.
        gVouchers = Voucher.getVouchers(ac_doc_seqs);
        gVoucherItems = VoucherItem.getVoucherItems(ac_doc_seqs);
    }
    
    public boolean genFile() {
        // With no vouchers no file is written or opened. Only a failed write returns false.
        if(gVouchers.isEmpty()) {
            WinUtil.showMessage(null, "此範圍中沒有傳票或當中傳票已取消");
            return true;
        }
        
        Document document = new Document(new Rectangle(g_Width, g_Height), g_Margin, g_Margin, g_Margin, g_Margin);
        try {
            // The writer must be attached before open() so that content added later goes to the
            // output file.
            PdfWriter.getInstance(document, new FileOutputStream(gOutputFile));
            document.open();
            
            // initialize Fonts and resources
            BaseFont bf = BaseFont.createFont(PDFPrintout.getFullFontPath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font F18 = new Font(bf, 18, Font.BOLD);
            Font F9 = new Font(bf, 9);
            // The logo is read from a relative path, so it resolves against the working directory;
            // a missing file raises IOException and genFile returns false.
            Image header_logo = Image.getInstance("image/logo.jpg");
            
            // One borderless blank cell is reused for every filler slot; each table needs whole
            // rows of six cells.
            PdfPCell emptyC = new PdfPCell(new Phrase(" ", F9));
            emptyC.setBorder(Rectangle.NO_BORDER);

            for(int i = 0; i < gVouchers.size(); i++) {
                PdfPTable header_table = new PdfPTable(new float[]{130, 70});
                // All three tables are locked to the printable width, 595.3 - 2 * 14.2, about 567
                // pt, so their column arrays act only as proportions.
                header_table.setTotalWidth(g_Width - (2 * g_Margin));
                header_table.setWidthPercentage(100.0F);
                header_table.setLockedWidth(true);
                header_table.getDefaultCell().setPadding(0);
                PdfPCell header_logoC = new PdfPCell(header_logo, true);
                header_logoC.setBorder(Rectangle.NO_BORDER);
                PdfPCell header_voucherC = new PdfPCell(new Phrase(Lang.set("傳票"), F18));
                header_voucherC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                header_voucherC.setBorder(Rectangle.NO_BORDER);
                header_table.addCell(header_logoC);
                header_table.addCell(header_voucherC);
                
                PdfPTable parent_table = new PdfPTable(new float[]{12, 135, 18, 35});
                parent_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                parent_table.setTotalWidth(g_Width - (2 * g_Margin));
                parent_table.setWidthPercentage(100.0F);
                parent_table.setLockedWidth(true);
                parent_table.getDefaultCell().setPadding(0);
                // The same dataC is mutated and added four times; this relies on addCell storing a
                // copy, so each added cell keeps the phrase it had when added.
                PdfPCell dataC = new PdfPCell();
                dataC.setBorder(Rectangle.NO_BORDER);

                // getT, getS and getI below read from the current row, so it must be set before
                // them.
                gVouchers.setCurrentRow(i);
                dataC.setPhrase(new Phrase(Lang.set("日期:"), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(TimeUtil.getStringByDate(gVouchers.getT(Voucher.DATE)), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(Lang.set("傳票編號:"), F9));
                parent_table.addCell(dataC);
                dataC.setPhrase(new Phrase(gVouchers.getS(Voucher.ID), F9));
                parent_table.addCell(dataC);
                
                // Widths sum to 185 mm but the table is stretched to the 200 mm printable width,
                // so each column grows by the same ratio.
                PdfPTable item_table = new PdfPTable(new float[]{15*g_MM2PT, 35*g_MM2PT, 60*g_MM2PT, 35*g_MM2PT, 20*g_MM2PT, 20*g_MM2PT});
                item_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                item_table.setTotalWidth(g_Width - (2 * g_Margin));
                item_table.setWidthPercentage(100.0F);
                item_table.setLockedWidth(true);
                item_table.getDefaultCell().setPadding(0);
                int ac_doc_seq = gVouchers.getI(Voucher.AC_DOC_SEQ);
                // Takes from the preloaded item list only the rows whose AC_DOC_SEQ matches this
                // voucher.
                RecordList items = gVoucherItems.getGroupItems(Voucher.AC_DOC_SEQ, ac_doc_seq);

                PdfPCell item_headerC = new PdfPCell(new Phrase(Lang.set("帳戶"), F9));
                // The header row has lines above and below; the second header is blank because
                // that column shows the account name under the shared "帳戶" label.
                item_headerC.setBorder(Rectangle.TOP + Rectangle.BOTTOM);
                item_table.addCell(item_headerC);
                item_headerC.setPhrase(new Phrase(" ", F9));
                item_table.addCell(item_headerC);
                item_headerC.setPhrase(new Phrase(Lang.set("摘要"), F9));
                item_table.addCell(item_headerC);
                item_headerC.setPhrase(new Phrase(Lang.set("支票/參考#"), F9));
                item_table.addCell(item_headerC);
                // From here on the reused header cell stays right-aligned, so both amount headers
                // line up with their figures.
                item_headerC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                item_headerC.setPhrase(new Phrase(Lang.set("借方") + "(" + Config.getS(Config.currencyCode) + ")", F9));
                item_table.addCell(item_headerC);
                item_headerC.setPhrase(new Phrase(Lang.set("貸方") + "(" + Config.getS(Config.currencyCode) + ")", F9));
                item_table.addCell(item_headerC);
                
                double ttlDebit = 0, ttlCredit = 0;
                for (int j = 0; j < items.size(); j++) {
                    items.setCurrentRow(j);
                    double debit = items.getD(VoucherItem.DEBIT);
                    double credit = items.getD(VoucherItem.CREDIT);
                    PdfPCell ac_idC = new PdfPCell(new Phrase(items.getS("id"), F9));
                    PdfPCell ac_nameC = new PdfPCell(new Phrase(items.getS("name"), F9));
                    PdfPCell remarkC = new PdfPCell(new Phrase(items.getS(VoucherItem.REMARK), F9));
                    PdfPCell cheque_noC = new PdfPCell(new Phrase(items.getS(VoucherItem.CHEQUE_NO), F9));
                    // Zero amounts print as blank so each line shows only its debit or its credit
                    // side.
                    PdfPCell debitC = new PdfPCell(new Phrase((debit == 0 ? "" : Arith.formatAmount(debit)), F9));
                    PdfPCell creditC = new PdfPCell(new Phrase((credit == 0 ? "" : Arith.formatAmount(credit)), F9));
                    ttlDebit = Arith.add(ttlDebit, debit);
                    ttlCredit = Arith.add(ttlCredit, credit);
                    
                    ac_idC.setBorder(Rectangle.NO_BORDER);
                    ac_nameC.setBorder(Rectangle.NO_BORDER);
                    remarkC.setBorder(Rectangle.NO_BORDER);
                    cheque_noC.setBorder(Rectangle.NO_BORDER);
                    debitC.setBorder(Rectangle.NO_BORDER);
                    debitC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    creditC.setBorder(Rectangle.NO_BORDER);
                    creditC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    
                    item_table.addCell(ac_idC);
                    item_table.addCell(ac_nameC);
                    item_table.addCell(remarkC);
                    item_table.addCell(cheque_noC);
                    item_table.addCell(debitC);
                    item_table.addCell(creditC);
                }
                
                // Totals are always printed, zero included, with a rule above them under the debit
                // and credit columns.
                PdfPCell totalC = new PdfPCell(new Phrase(Arith.formatAmount(ttlDebit), F9));
                totalC.setHorizontalAlignment(Element.ALIGN_RIGHT);
                totalC.setBorder(Rectangle.TOP);
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(emptyC);
                item_table.addCell(totalC);
                // totalC is reused for the credit total, keeping its right alignment and top
                // border.
                totalC.setPhrase(new Phrase(Arith.formatAmount(ttlCredit), F9));
                item_table.addCell(totalC);
                
                for(int j = 0; j < 5; j++) {    //make 5 empty rows to leave enough space for the signature
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                    item_table.addCell(emptyC);
                }
                
                PdfPCell signC = new PdfPCell(new Phrase(Config.getS(Config.voucherSignTitle), F9));
                signC.setBorder(Rectangle.TOP);
                // A colspan of 6 makes the signature title fill a whole row with a rule across the
                // full width.
                signC.setColspan(6);
                item_table.addCell(signC);
                
                // Wrapping the three tables in one single-column table adds them to the page as
                // one block.
                PdfPTable page_table = new PdfPTable(1);
                page_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                page_table.addCell(header_table);
                page_table.addCell(parent_table);
                page_table.addCell(item_table);
                document.add(page_table);
                
                // A new page is started only between vouchers, so no blank page follows the last
                // one.
                if(i != (gVouchers.size() - 1)) {
                    document.newPage();
                }
            }
        } catch (DocumentException e1) {
            Tools.writeError(e1.getMessage());
            // On failure the document is closed and false returned; the file opener below is
            // skipped.
            document.close();
            return false;
        } catch (IOException e2) {
            Tools.writeError(e2.getMessage());
            document.close();
            return false;
        }
        document.close();
        
        // Open the generated file with its default program
        try {
            // Launches the PDF through cmd.exe with the path quoted, letting the shell pick the
            // program registered for .pdf; this only works where cmd.exe exists.
            Runtime.getRuntime().exec("cmd.exe /c \"" + gOutputFile + "\"");
            // The caller, which keeps its waiting dialog up until genFile returns, is held two
            // more seconds after the launch.
            Thread.sleep(2000);
        }catch (Exception e) {
            // Launch errors are only logged; the method still returns true because the file itself
            // was written.
            Tools.writeError(e);
        }
        return true;
    }
}

/*
 * Produces a PDF of receipts, one 210 by 99 mm page for each receipt, and opens it. Both
 * constructors load a list of receipts and a list of their items with the same id and date bounds.
 * genFile builds each page from three tables stacked in a one-column wrapper: a logo header, a
 * block of receipt details and an item list padded to a fixed number of rows. It matches items to
 * receipts by RECEIPT_SEQ. It writes the file to the temp directory and then hands it to the
 * Windows shell. The two static queries can also be called on their own.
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

import database.DBUtil;
import database.SQLWhereClause;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

import printout.pdf.PDFPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.SystemCode;

import util.Arith;
import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;
import util.Tools;
import util.WinUtil;

public class ReceiptPrintout {
	/**
	 * Points per millimetre (72 points per inch divided by 25.4 mm per inch), so 210 mm comes to
	 * about 595 pt and 99 mm to about 281 pt.
	 */
	private float g_MM2PT = 2.8346f;
	private float g_Width = 210*g_MM2PT;
	private float g_Height = 99*g_MM2PT;
	private float g_Margin = 5*g_MM2PT;
	
	private ArrayList g_Receipts = null;
	private ArrayList g_Receipt_items = null;

	/**
	 * Each instance writes to its own file in the temp directory, named by the millisecond it was
	 * created.
	 */
	private String g_Output_file = new File(System.getProperty("java.io.tmpdir"),String.valueOf(System.currentTimeMillis())+".pdf").getPath();
	
	private boolean g_Auto_print = false;
	private int g_Auto_print_copy = 1;

	/** for printing multi-receipts **/
	public ReceiptPrintout(String start_id,String end_id, Timestamp start_date,Timestamp end_date,boolean incl_not_require, boolean incl_email_receipt) {
		// The item query has no require_receipt or email_status conditions, so it can return items
		// of receipts that getReceipts left out; those items are simply never matched in genFile.
		g_Receipts = getReceipts(start_id,end_id,start_date,end_date,incl_not_require,incl_email_receipt);
		g_Receipt_items = getReceiptItems(start_id,end_id,start_date,end_date);
	}

	/** for printing a single receipt **/
	public ReceiptPrintout(int receipt_seq, int copy) {
		Receipt c = new Receipt(receipt_seq);
		// The receipt's own id is used as both bounds, the dates are left null and both include
		// flags are true, so the require-receipt and email-status conditions get no filter value
		// for this receipt.
		g_Receipts = getReceipts(c.getId(),c.getId(),null,null,true,true);
		g_Receipt_items = getReceiptItems(c.getId(),c.getId(),null,null);
		// These two fields are set only by this constructor.
		g_Auto_print = true;
		g_Auto_print_copy = copy;
	}
	
	/**
	 * Returns false when writing failed, and then opens nothing; true otherwise, including when
	 * there is nothing to print.
	 */
	public boolean genFile() {
		if (g_Receipts.isEmpty()) {
			WinUtil.showMessage(null,"此範圍中沒有收據或當中收據並未批核");
			return true;
		}
		
		Document document = new Document(new Rectangle(g_Width,g_Height),g_Margin,g_Margin,g_Margin,g_Margin);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(g_Output_file));
			document.open();
			// The font is loaded with Identity-H encoding and embedded, so the Chinese labels
			// render in the output file.
			BaseFont bf = BaseFont.createFont(PDFPrintout.getFullFontPath(),BaseFont.IDENTITY_H, true);
			Font F18 = new Font(bf,18,Font.BOLD);
			Font F9 = new Font(bf,9);

			// The logo is read once from a path relative to the working directory and is reused on
			// every page.
			Image header_logo = Image.getInstance("image/logo.jpg");
			
			// One borderless filler cell is shared by the padding rows of every item table.
			PdfPCell emptyC = new PdfPCell(new Phrase(" ",F9));
			emptyC.setBorder(0);
			
			for (int i=0; i<g_Receipts.size(); i++) {
			PdfPTable header_table = new PdfPTable(new float[]{130,70});
			header_table.setTotalWidth(g_Width-g_Margin*2);
			header_table.setWidthPercentage(100);header_table.setLockedWidth(true);
			header_table.getDefaultCell().setPadding(0);
			
			PdfPCell header_logoC = new PdfPCell(header_logo,true);header_logoC.setBorder(0);
			PdfPCell header_receiptC = new PdfPCell(new Phrase(Lang.set("收據"),F18));header_receiptC.setHorizontalAlignment(Element.ALIGN_RIGHT);header_receiptC.setBorder(0);
			
			header_table.addCell(header_logoC);header_table.addCell(header_receiptC);
			
			
			// Four relative column widths give label, value, label, value, so every group of four
			// addCell calls below makes one line.
			PdfPTable parent_table = new PdfPTable(new float[]{12,135,20,33});
			parent_table.getDefaultCell().setBorder(0);
			parent_table.setTotalWidth(g_Width-g_Margin*2);
			parent_table.setWidthPercentage(100);parent_table.setLockedWidth(true);
			parent_table.getDefaultCell().setPadding(0);
			
			int receipt_seq = ArrayUtil.getInt("RECEIPT_SEQ", i, g_Receipts);
			String id = ArrayUtil.getString("ID",i,g_Receipts);
			Timestamp date = ArrayUtil.getTimestamp("DATE",i,g_Receipts);
			String offer_from = ArrayUtil.getString("OFFER_FROM",i,g_Receipts);
			String cheque_no = ArrayUtil.getString("CHEQUE_NO",i,g_Receipts);

			ArrayList items = ArrayUtil.getGroupItems(g_Receipt_items,"RECEIPT_SEQ",new Integer(receipt_seq));
			// The total is summed from this receipt's own matched items, so the printed total
			// always equals the sum of the printed lines.
			double total = ArrayUtil.getDoubleSum(items,"AMOUNT");
			
			// A single cell object is given a new phrase before each addCell.
			PdfPCell dataC = new PdfPCell();dataC.setBorder(0);
			dataC.setPhrase(new Phrase(Lang.set("日期:"),F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(TimeUtil.getStringByDate(date),F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(Lang.set("收據編號:"),F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(id,F9));parent_table.addCell(dataC);
			
			dataC.setPhrase(new Phrase(Lang.set("姓名:"),F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(offer_from,F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(Lang.set("總金額　:"),F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(Config.getS(Config.currencyCode)+Arith.formatAmount(total),F9));parent_table.addCell(dataC);
			
			dataC.setPhrase(new Phrase("",F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase("",F9));parent_table.addCell(dataC);
			// Without a cheque number the label cell gets a space, and the row still has all four
			// cells.
			dataC.setPhrase(new Phrase((!cheque_no.equals(""))? Lang.set("支票/參考#:"):" ",F9));parent_table.addCell(dataC);
			dataC.setPhrase(new Phrase(cheque_no,F9));parent_table.addCell(dataC);
			
			// The five widths are in millimetres. The note cells span two columns, so every header
			// and item row is type, target date, note (2) and amount, which makes five.
			PdfPTable item_table = new PdfPTable(new float[]{15f*g_MM2PT,15f*g_MM2PT,100f*g_MM2PT,35f*g_MM2PT,20f*g_MM2PT});
			item_table.getDefaultCell().setBorder(0);
			item_table.setTotalWidth(g_Width-g_Margin*2);
			item_table.setWidthPercentage(100);item_table.setLockedWidth(true);
			item_table.getDefaultCell().setPadding(0);

			PdfPCell item_header_typeC = new PdfPCell(new Phrase(Lang.set("類別"),F9));
			PdfPCell item_header_target_dateC = new PdfPCell(new Phrase(Lang.set("指定期"),F9));
			PdfPCell item_header_noteC = new PdfPCell(new Phrase(Lang.set("摘要"),F9));
			PdfPCell item_header_amountC = new PdfPCell(new Phrase(Lang.set("金額")+"("+Config.getS(Config.currencyCode)+")",F9));
			
			item_header_typeC.setBorder(Rectangle.TOP|Rectangle.BOTTOM);
			item_header_target_dateC.setBorder(Rectangle.TOP|Rectangle.BOTTOM);
			item_header_noteC.setBorder(Rectangle.TOP|Rectangle.BOTTOM);item_header_noteC.setColspan(2);
			item_header_amountC.setBorder(Rectangle.TOP|Rectangle.BOTTOM);item_header_amountC.setHorizontalAlignment(Element.ALIGN_RIGHT);
			
			item_table.addCell(item_header_typeC);
			item_table.addCell(item_header_target_dateC);
			item_table.addCell(item_header_noteC);
			item_table.addCell(item_header_amountC);
			
			for (int j=0; j<items.size(); j++) {
				String type = ArrayUtil.getString("TYPE",j,items);
				Timestamp target_date = ArrayUtil.getTimestamp("TARGET_DATE",j,items);
				String note = ArrayUtil.getString("NOTE",j,items);
				double amount = ArrayUtil.getDouble("AMOUNT",j,items);
				// Any type other than offering is labelled as a charge.
				String type_desc = type.equals(Receipt.TYPE__OFFERING)
									? Tools.getStatusName(Receipt.TYPE_MAP,Receipt.TYPE__OFFERING)
									: Tools.getStatusName(Receipt.TYPE_MAP,Receipt.TYPE__CHARGE);
				PdfPCell typeC = new PdfPCell(new Phrase(type_desc,F9));
				PdfPCell target_dateC = new PdfPCell(new Phrase(TimeUtil.getMonthYearByDate(target_date),F9));
				PdfPCell noteC = new PdfPCell(new Phrase(note,F9));
				PdfPCell amountC = new PdfPCell(new Phrase(Arith.formatAmount(amount),F9));

				typeC.setBorder(0);
				target_dateC.setBorder(0);
				noteC.setBorder(0);noteC.setColspan(2);
				amountC.setBorder(0);amountC.setHorizontalAlignment(Element.ALIGN_RIGHT);

				item_table.addCell(typeC);
				item_table.addCell(target_dateC);
				item_table.addCell(noteC);
				item_table.addCell(amountC);
			}
			
			PdfPCell totalC = new PdfPCell(new Phrase(Arith.formatAmount(total),F9));
			totalC.setHorizontalAlignment(Element.ALIGN_RIGHT);
			totalC.setBorder(Rectangle.TOP);
			
			// Four empty cells push the total into the fifth (amount) column.
			item_table.addCell(emptyC);
			item_table.addCell(emptyC);
			item_table.addCell(emptyC);
			item_table.addCell(emptyC);
			item_table.addCell(totalC);
			
			// Pads the item area to eight filler rows beyond the items, so receipts with few items
			// keep the same layout; for example, 3 items give 5 padding rows. With 8 or more items
			// the condition is false at once and no padding is added.
			for (int j=0; j<(8-items.size()); j++) {
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
				item_table.addCell(emptyC);
			}
			
			PdfPCell noticeC = new PdfPCell(new Phrase(Config.getS(Config.receiptPrintoutStatement),F9));
			PdfPCell signC = new PdfPCell(new Phrase(Lang.set("署名及教會蓋印"),F9));
			
			// The notice spans three columns and the signature line spans two, which fills one
			// five-column row.
			noticeC.setBorder(0);noticeC.setColspan(3);
			signC.setHorizontalAlignment(Element.ALIGN_RIGHT);signC.setBorder(Rectangle.TOP);
			signC.setColspan(2);

			item_table.addCell(noticeC);
			item_table.addCell(signC);
			
			PdfPTable page_table = new PdfPTable(1);
			page_table.getDefaultCell().setBorder(0);
			
			page_table.addCell(header_table);
			page_table.addCell(parent_table);
			page_table.addCell(item_table);
			
			document.add(page_table);
			
			// A new page is started only between receipts, so no blank page follows the last one.
			if (i!=(g_Receipts.size()-1)) document.newPage();
			}
			
		} catch (DocumentException e1) {
			// On a write or font error the document is closed, false is returned and the file is
			// not opened.
			Tools.writeError(e1.getMessage());
			document.close();
			return false;
		} catch (IOException e2) {
			Tools.writeError(e2.getMessage());
			document.close();
			return false;
		}
		
		document.close();

		try {
			Runtime rt = Runtime.getRuntime();
			// Hands the file path, quoted for spaces, to cmd.exe /c, which opens it with whatever
			// program Windows has set for PDF files. The thread then pauses two seconds. A failure
			// here is only logged and true is still returned.
			rt.exec("cmd.exe /c \""+g_Output_file+"\"");
			Thread.sleep(2000);
		} catch (Exception e) {
			Tools.writeError(e);
		}
		return true;
	}

	public static RecordList getReceipts(String start_id,String end_id,Timestamp start_date,Timestamp end_date,boolean incl_not_require, boolean incl_email_receipt) {
		// The conditions are joined after a "where" prefix because this query has no other
		// condition. The end date is made exclusive one day later, and rows are ordered by id,
		// which sets the page order.
		SQLWhereClause where_clause = new SQLWhereClause("where",
				new String[]{"id>=?", "id<=?", "date>=?", "date<?", "not status=?", "require_receipt=?", "email_status=?"},
				new Object[]{start_id, end_id, start_date, TimeUtil.adjustDate(end_date, 1), Receipt.STATUS__CL, incl_not_require ? "" : SystemCode.YN__Y, incl_email_receipt ? "" : Receipt.EMAIL_STATUS__NA});
		String sql =
			"select receipt_seq,id,date,status,offer_from,payment_method,cheque_no,member_seq,remark,require_receipt,email_status from receipt"+
			where_clause.getConds()+" order by id";
		return DBUtil.run(sql,where_clause.getPrepValues());
	}
	
	public static RecordList getReceiptItems(String start_id, String end_id, Timestamp start_date, Timestamp end_date) {
		SQLWhereClause where_clause = new SQLWhereClause("and",
				new String[]{"rc.id>=?", "rc.id<=?", "rc.date>=?", "rc.date<?", "not rc.status=?"},
				new Object[]{start_id, end_id, start_date, TimeUtil.adjustDate(end_date, 1), Receipt.STATUS__CL});
		// The receipt and item tables are joined on receipt_seq. No order is applied because
		// genFile groups the items by RECEIPT_SEQ for each receipt.
		String sql = "select rci.receipt_seq,rci.type,rci.sub_type,rci.target_date,rci.note,rci.amount"+
						" from receipt as rc,receipt_item as rci"+
						" where rc.receipt_seq=rci.receipt_seq"+where_clause.getConds();
		return DBUtil.run(sql,where_clause.getPrepValues());
	}
}

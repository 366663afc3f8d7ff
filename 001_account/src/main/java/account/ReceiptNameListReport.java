/*
 * Builds a spreadsheet listing the receipt items of all receipts that are not cancelled, with one
 * section for each receipt sub type in the master-code list. The constructor first loads every
 * matching item row with one query, then lays out the header and walks the sub-type codes. For
 * each code it takes that code's rows from the loaded list and writes a section title, column
 * headings, one row per item and a total cell. It then generates the printout.
 */
package account;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;
import java.util.ArrayList;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelFormula;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.MasterCode;

import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;

public class ReceiptNameListReport {
	private RecordList gItems;
	ExcelCellFormat WF = new ExcelCellFormat(ExcelCellFormat.STRING,ExcelFormat.WF);
	
	public ReceiptNameListReport(String start_id,String end_id,Timestamp start_date,Timestamp end_date) {
		// The query orders rows by sub_type, date and offer_from, so each group taken below
		// already lists its items by date and then by giver.
		gItems = getItems(start_id,end_id,start_date,end_date);//sub_type,date,name1,name2,official_name,offer_from,amount
		
		ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4,new int[]{25,30,30,35,35,25});
		// The header shows the receipt-number range when start_id is non-empty and the date range
		// otherwise.
		String range = 	start_id.isEmpty() 
						? Lang.set("收據日期: ")+TimeUtil.getStringByDate(start_date)+
						  Lang.set(" 至 ")+TimeUtil.getStringByDate(end_date)
						: Lang.set("收據編號: ")+start_id+
						  Lang.set(" 至 ")+end_id;
		p.addHeader(Config.getS(Config.churchName), Lang.set("收據名單"), 
					new String[]{range,Lang.set("*不包含已取消的收據")});
		int row = p.getRowNumAfterHeader();
		
		ArrayList codes = MasterCode.getCodes("RECEIPT_SUB_TYPE");
		for (int i=0; i<codes.size(); i++) {//by sub type
			String code = ArrayUtil.getString("CODE",i,codes);
			String name = ArrayUtil.getString("NAME",i,codes);
			RecordList items = gItems.getGroupItems("sub_type", code);
			// Each section starts three rows below the previous one, which leaves blank rows
			// between sections.
			row+=3;
			p.addCell(0,row,Lang.set("項目: "+name),WF);
			row++;			
			p.addCell(0,row,Lang.set("日期"),p.TL);
			p.addCell(1,row,Lang.set("姓名1"),p.TL);
			p.addCell(2,row,Lang.set("姓名2"),p.TL);
			p.addCell(3,row,Lang.set("官方姓名"),p.TL);
			p.addCell(4,row,Lang.set("茲收到"),p.TL);
			p.addCell(5,row,Lang.set("金額(")+Config.getS(Config.currencyCode)+")",p.TR);
			for (int j=0; j<items.size(); j++) {
				items.setCurrentRow(j);
				row++;
				p.addCell(0,row,TimeUtil.getStringByDate(items.getT("date")));
				p.addCell(1,row,items.getS("name1"));
				p.addCell(2,row,items.getS("name2"));
				p.addCell(3,row,items.getS("official_name"));
				p.addCell(4,row,items.getS("offer_from"));
				p.addCell(5,row,items.getD("amount"), p.FORMAT_DOUBLE);
			}
			row++;
			p.addCell(4,row,"總額:",p.AR);
			// With no items the formula range below would run from row back to row-1, so a literal
			// 0 is written instead.
			if (items.isEmpty()) {
				p.addCell(5,row,0,p.BTBD);
			} else {
				// After the item loop and row++, the items sit in rows row-n to row-1; for
				// example, headings at 10 and 3 items give rows 11 to 13, a total at 14 and SUM
				// over 11 to 13.
				p.addCell(5,row,ExcelFormula.sum(5,row-items.size(),5,row-1),p.BTBD);	
			}
		}
		p.genPrintout();
	}
	
	private RecordList getItems(String start_id,String end_id,Timestamp start_date,Timestamp end_date) {
		// The end date is moved one day forward and compared with <, so receipts dated any time on
		// end_date are included.
		SQLWhereClause where_clause = new SQLWhereClause("and",
				new String[]{"rc.id>=?", "rc.id<=?", "rc.date>=?", "rc.date<?", "not rc.status=?"}, 
				new Object[]{start_id,end_id,start_date,TimeUtil.adjustDate(end_date, 1),Receipt.STATUS__CL});
		// The left join keeps receipts with no member, whose name columns then come back empty,
		// while the comma join to receipt_item keeps only receipts that have items.
		String sql = 
			"select rci.sub_type,rc.date,mb.name1,mb.name2,mb.official_name,rc.offer_from,rci.amount"+
			" from receipt rc left join member mb on rc.member_seq=mb.member_seq,receipt_item rci"+
			" where rc.receipt_seq=rci.receipt_seq"+where_clause.getConds()+
			" order by rci.sub_type,rc.date,rc.offer_from";
		return DBUtil.run(sql,where_clause.getPrepValues());		
		
	}
}

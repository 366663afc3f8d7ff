/*
 * Writes an Excel file of offering certificates, one per member. It fetches offering receipt items
 * for the date range, takes the distinct members, and for each prints a title, a table of that
 * member's items, a total, a statement paragraph and the company name. A page break follows each
 * certificate. gRow carries on across members, so each certificate continues below the previous
 * one.
 */
package account;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;

import util.Arith;
import util.RecordList;
import util.TimeUtil;

public class OfferingPrintout
{
	private RecordList		gReceipts;
	private RecordList		gMembers;
	private Timestamp		gStartDate;
	private Timestamp		gEndDate;
		
	private ExcelPrintout	gPrintout;
	/**
	 * Starts at -1 so the first increment writes the title to row 0.
	 */
	private int				gRow = -1;
	
	private static final String INDENT = "  ";
	
	public OfferingPrintout(int member_seq, Timestamp start_date, Timestamp end_date)
	{
		gStartDate = start_date;
		gEndDate = end_date;
		gReceipts = getReceipts(member_seq, gStartDate, gEndDate);
		
		// One row per distinct member_seq, used to drive the per-member certificates.
		gMembers = gReceipts.uniq(new String[] {"member_seq"});
		
		ExcelCellFormat TITLE 	= new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.FS15+ExcelFormat.AC);
		ExcelCellFormat BTAR 	= new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BT+ExcelFormat.AR);
		ExcelCellFormat WF 		= new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.WF);
		ExcelCellFormat WFAR 	= new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.WF+ExcelFormat.AR);
			
		gPrintout = new ExcelPrintout(ExcelFormat.PA4, new int[] {25, 30, 40, 20, 40, 25});
		gPrintout.setReportEnd(false);
		
		for(int i=0;i<gMembers.size();i++)
		{
			gMembers.setCurrentRow(i);
			
			gRow++;
			// The title spans all six columns.
			gPrintout.addCell(0, gRow, 6, 1, Lang.set("奉獻證明書"), TITLE);
			gRow += 2;
			gPrintout.addCell(0, gRow, Lang.set("奉獻者: ") + gMembers.getS("official_name"), WF);
			gPrintout.addCell(5, gRow, Lang.set("奉獻時期: ") + TimeUtil.getStringByDate(gStartDate)+" - "+TimeUtil.getStringByDate(gEndDate), WFAR);
			
			gRow++;
			gPrintout.addCell(0, gRow, Lang.set("日期"), gPrintout.TL);
			gPrintout.addCell(1, gRow, Lang.set("收據編號"), gPrintout.TL);
			gPrintout.addCell(2, gRow, Lang.set("項目"), gPrintout.TL);
			gPrintout.addCell(3, gRow, Lang.set("指定期"), gPrintout.TL);
			gPrintout.addCell(4, gRow, Lang.set("摘要"), gPrintout.TL);
			gPrintout.addCell(5, gRow, Lang.set("金額(")+Config.getS(Config.currencyCode)+")", gPrintout.TR);
			
			// Takes this member's receipt items from the full result set.
			RecordList receipts = gReceipts.getGroupItems("member_seq", gMembers.getI("member_seq", i));
			
			double ttlAmount = 0.00d;
			
			for(int j=0;j<receipts.size();j++)
			{
				receipts.setCurrentRow(j);
				
				gRow++;
				gPrintout.addCell(0, gRow, TimeUtil.getStringByDate(receipts.getT("date")));
				gPrintout.addCell(1, gRow, receipts.getS("id"));
				gPrintout.addCell(2, gRow, receipts.getS("sub_type"));
				gPrintout.addCell(3, gRow, TimeUtil.getMonthYearByDate(receipts.getT("target_date")));
				gPrintout.addCell(4, gRow, receipts.getS("note"));
				gPrintout.addCell(5, gRow, Arith.formatAmount(receipts.getD("amount")), gPrintout.AR);
				
				// Accumulates the member total through Arith.add.
				ttlAmount = Arith.add(ttlAmount, receipts.getD("amount"));
			}
			
			gRow++;
			gPrintout.addCell(4, gRow, Lang.set("總金額:"), gPrintout.AR);
			gPrintout.addCell(5, gRow, ttlAmount, gPrintout.BTBD);
			
			// Leaves a blank row before the statement text.
			gRow++;
			
			gRow++;
			gPrintout.addCell(0, gRow, Lang.set("茲證明  ") + gMembers.getS("official_name"), WF);
			gRow++;
			gPrintout.addCell(0, gRow, Lang.set("由")+TimeUtil.getStringByDate(gStartDate)+Lang.set(" 至 ")+TimeUtil.getStringByDate(gEndDate)+Lang.set(" 奉獻合計")+Config.getS(Config.currencyCode)+Arith.formatAmount(ttlAmount), WF);
			gRow++;
			gPrintout.addCell(0, gRow, Config.getS(Config.offeringPrintoutStatement), WF);
			
			// Leaves five empty rows before the company name, which spans the last two columns.
			gRow += 6;
			gPrintout.addCell(4, gRow, 2, 1, Config.getS(Config.companyName), BTAR);
			
			// The break after the last used row starts the next member's certificate on a new
			// page.
			gPrintout.addPageBreak(gRow+1);
		}
		
		gPrintout.genPrintout();
	}
	
	public static RecordList getReceipts(int member_seq, Timestamp start_date, Timestamp end_date)
	{
		// The upper bound is exclusive at the day after end_date, so items dated anywhere on the
		// end date are included.
		SQLWhereClause clause = new SQLWhereClause("and", new String[] {"mb.member_seq=?","rc.date>=?", "rc.date<?"},
															 new Object[] {new Integer(member_seq), start_date, TimeUtil.adjustDate(end_date, 1)});
		
		// Joins receipts with their items, the sub-type names from master_code and the members. It
		// keeps only receipts with status STATUS__CP, offering-type items and member_seq above 0,
		// ordered by member name, then by date.
		String sql = "select rc.member_seq,mb.official_name,rc.date"+
						           ",rc.id"+
						           ",mc.name as sub_type"+
						           ",rci.target_date"+
						           ",rci.note"+
						           ",rci.amount"+
						   " from receipt rc,receipt_item rci,master_code mc,member mb"+
						   " where rc.receipt_seq=rci.receipt_seq"+
						   	" and rc.status='"+Receipt.STATUS__CP+"'"+
						    " and rci.type='"+Receipt.TYPE__OFFERING+"'"+
						    " and rci.sub_type=mc.code"+
						    " and rc.member_seq=mb.member_seq" +
						    " and rc.member_seq>0"+
						    clause.getConds()+
						    " order by mb.official_name,rc.date";
		
		// Runs the query with the prepared values in the order the conditions were listed.
		return DBUtil.run(sql, clause.getPrepValues());
	}
}

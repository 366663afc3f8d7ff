/*
 * Exports an Excel report listing every voucher in an ID range or a date range, excluding vouchers
 * whose status is Voucher.STATUS__CL, with one row per voucher item. All the work happens in the
 * constructor. It runs two queries with the same filters, one for vouchers and one for their
 * items, and writes a column header row. For each voucher it writes that voucher's item rows, then
 * a totals row and a voucher-count row, and finally generates the printout.
 */
package account;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelFormula;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class VoucherReport 
{
	/**
	 * Vouchers sorted by date, then id; each row carries ac_doc_seq, which is used to find its
	 * items.
	 */
	private RecordList gVouchers;
	/**
	 * Item rows for all selected vouchers, fetched in one query and grouped per voucher by
	 * ac_doc_seq in the constructor.
	 */
	private RecordList gVoucherItems;
	
	public VoucherReport(String start_id, String end_id, Timestamp start_date, Timestamp end_date)
	{
		// get records from database
		gVouchers = getVouchers(start_id, end_id, start_date, end_date);
		gVoucherItems = getVoucherItems(start_id, end_id, start_date, end_date);
		
		// generate printout
		ExcelPrintout printout = new ExcelPrintout(
										ExcelFormat.PA4, 
										new int[] {25, 22, 20, 20, 25, 26, 22, 22});
		
		String range;
		// An empty start_id means the caller picked a date range, so the header describes the
		// dates instead of the IDs.
		if (start_id.isEmpty())
			range =  Lang.set("傳票日期: ") + TimeUtil.getStringByDate(start_date) + Lang.set(" 至 ") + TimeUtil.getStringByDate(end_date);
		else
			range =  Lang.set("傳票編號: ") + start_id + Lang.set(" 至 ") + end_id;
		
		printout.addHeader(
					Config.getS(Config.companyName),
					Lang.set("傳票報表"),
					new String[] {
						range,
						Lang.set("*不包含已取消的傳票"),
					});

		int row = printout.getRowNumAfterHeader();
		printout.addCell(0, row, Lang.set("傳票編號"), printout.TL);
		printout.addCell(1, row, Lang.set("傳票日期"), printout.TL);
		printout.addCell(2, row, Lang.set("現況"), printout.TL);
		printout.addCell(3, row, Lang.set("帳戶編號"), printout.TL);
		printout.addCell(4, row, Lang.set("摘要"), printout.TL);
		printout.addCell(5, row, Lang.set("支票/參考#"), printout.TL);
		printout.addCell(6, row, Lang.set("借方(") + Config.getS(Config.currencyCode) + ")", printout.TR);
		printout.addCell(7, row, Lang.set("貸方(") + Config.getS(Config.currencyCode) + ")", printout.TR);
		
		for (int i=0; i<gVouchers.size(); i++)
		{
			gVouchers.setCurrentRow(i);
			
			// Picks this voucher's items by matching ac_doc_seq; a voucher with no items writes no
			// rows.
			RecordList items = gVoucherItems.getGroupItems("ac_doc_seq", gVouchers.getI("ac_doc_seq"));
			for (int j=0; j<items.size(); j++)
			{
				ExcelCellFormat strFormat = printout.FORMAT_STRING;
				ExcelCellFormat numFormat = printout.FORMAT_DOUBLE;
				// last item in each group
				if (j == items.size()-1)
				{
					strFormat = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BB);
					numFormat = new ExcelCellFormat(ExcelCellFormat.DOUBLE, ExcelFormat.BB);
				}

				++row;
				// The voucher's id, date and status are repeated on each of its item rows.
				printout.addCell(0, row, gVouchers.getS("id"), strFormat);
				printout.addCell(1, row, TimeUtil.getStringByDate(gVouchers.getT("date")), strFormat);
				printout.addCell(2, row, Tools.getStatusName(Voucher.STATUS_MAP, gVouchers.getS("status")), strFormat);
				
				items.setCurrentRow(j);
				printout.addCell(3, row, items.getS("id"), strFormat);
				printout.addCell(4, row, items.getS("remark").trim(), strFormat);
				printout.addCell(5, row, items.getS("cheque_no"), strFormat);
				printout.addCell(6, row, items.getD("debit"), numFormat);
				printout.addCell(7, row, items.getD("credit"), numFormat);
			}
		}
		
		++row;
		printout.addCell(5, row, "總金額:", printout.AR);
		// With no items, the sum range row-0 to row-1 would be reversed, so literal zeros are
		// written instead.
		if (gVoucherItems.isEmpty())
		{
			printout.addCell(6, row, 0, printout.BTBD);
			printout.addCell(7, row, 0, printout.BTBD);
			
		}
		else
		{
			// The sum covers the rows just written, which assumes each fetched item produced one
			// row. For example, with the header on row 3 and 5 items on rows 4 to 8, the total row
			// is 9 and sums rows 9-5=4 through 8.
			printout.addCell(6, row, 
				ExcelFormula.sum(6,row-gVoucherItems.size(), 6,row-1), printout.BTBD);
			printout.addCell(7, row, 
					ExcelFormula.sum(7,row-gVoucherItems.size(), 7,row-1), printout.BTBD);
		}
		
		++row;
		printout.addCell(5, row, "總傳票:", printout.AR);
		printout.addCell(6, row, gVouchers.size());
		
		printout.genPrintout();
	}
		
	private static RecordList getVouchers(String start_id, String end_id, Timestamp start_date, Timestamp end_date)
	{		
		SQLWhereClause where = new SQLWhereClause(
				"where",
				new String[] {
					"id>=?",
					"id<=?",
					"date>=?",
					"date<?",
					"not status=?",
				},
				new Object[] {
						start_id,
						end_id,
						start_date, 
						TimeUtil.adjustDate(end_date, 1), 
						Voucher.STATUS__CL,
				});
		
		String sql = 
				"select ac_doc_seq,id,date,status" +
				" from voucher" + where.getConds() +
				" order by date,id";
		
		return DBUtil.run(sql, where.getPrepValues());
	}
	
	/**
	 * Uses the same five filters as getVouchers, prefixed with "and" because the join conditions
	 * already open the WHERE clause, so the items line up with the vouchers that were listed.
	 */
	public static RecordList getVoucherItems(String start_id, String end_id, Timestamp start_date, Timestamp end_date)
	{		
		SQLWhereClause where = new SQLWhereClause(
				"and",
				new String[] {
					"vo.id>=?",
					"vo.id<=?",
					"vo.date>=?",
					"vo.date<?",
					"not vo.status=?",
				},
				new Object[] {
						start_id,
						end_id,
						start_date, 
						TimeUtil.adjustDate(end_date, 1), 
						Voucher.STATUS__CL,
				});
		
		String sql = 
				"select voi.ac_doc_seq,ac.id,voi.debit,voi.credit,voi.cheque_no,voi.remark" +
				" from voucher as vo,voucher_item as voi,ac_master as ac" +
				" where vo.ac_doc_seq=voi.ac_doc_seq and voi.ac_seq=ac.ac_seq" + where.getConds();
		
		return DBUtil.run(sql, where.getPrepValues());
	}
}

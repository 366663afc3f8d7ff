/*
 * Builds a one-sheet Excel summary of non-cancelled receipts in an ID or date range. The
 * constructor first calls getSummary, which fills gSubTypes and gPaymentMethods from two grouped
 * queries over the same filter, then lays out two tables, one per master-code list, and finally
 * generates the printout. Each table has a row for every master code, with giver count, item or
 * receipt count and amount, followed by a total row.
 */
package account;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;
import java.util.ArrayList;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.MasterCode;

import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;

public class ReceiptSummaryReport{
	/**
	 * Query results keyed by sub_type and by payment_method; each row carries member, freq and
	 * amount columns.
	 */
	private RecordList gSubTypes, gPaymentMethods;
	/**
	 * Integer cell format with the BT and BD border flags added, used for the integer totals.
	 */
	private ExcelCellFormat IBTBD= new ExcelCellFormat(
		ExcelCellFormat.INT, ExcelFormat.BT+ExcelFormat.BD
	);
	
	public ReceiptSummaryReport(
	String start_id, String end_id, Timestamp start_date, Timestamp end_date
	){
		getSummary(start_id, end_id, start_date, end_date);
		ExcelPrintout printout= new ExcelPrintout(ExcelFormat.PA4, new int[]{90, 30, 30, 30});
		String range;
		// An empty start ID means a date range was chosen, which is how the dialog passes date
		// mode.
		if (start_id.isEmpty()) 
			range= Lang.set("收據日期: ")+TimeUtil.getStringByDate(start_date)+Lang.set(" 至 ")+
				TimeUtil.getStringByDate(end_date);
		else
			range= Lang.set("收據編號: ")+start_id+Lang.set(" 至 ")+end_id;
		printout.addHeader(
			Config.getS(Config.churchName), Lang.set("收據摘要表"),
			new String[]{range, Lang.set("*不包含已取消的收據")}
		);
		// Row index is advanced by hand; every table row below is placed relative to the header's
		// last row.
		int row= printout.getRowNumAfterHeader();
		printout.addCell(0, row, Lang.set("項目"), printout.TL);
		printout.addCell(1, row, Lang.set("人數"), printout.TR);		
		printout.addCell(2, row, Lang.set("次數"), printout.TR);
		printout.addCell(3, row, 
			Lang.set("金額(")+Config.getS(Config.currencyCode)+")", printout.TR
		);	
		ArrayList codes= MasterCode.getCodes("RECEIPT_SUB_TYPE");
		for(int i= 0; i < codes.size(); i++){
			String code= ArrayUtil.getString("CODE", i, codes);
			String name= ArrayUtil.getString("NAME", i, codes);
			// Codes with no receipts give k == -1 and print zeros; the current row is set before
			// the check, so any k is stored.
			int k= gSubTypes.indexOf("sub_type", code);
			gSubTypes.setCurrentRow(k);
			row++;
			printout.addCell(0, row, name);
			printout.addCell(1, row, k==-1? 0 : gSubTypes.getI("member"));
			printout.addCell(2, row, k==-1? 0 : gSubTypes.getI("freq"));
			printout.addCell(3, row, k==-1? 0.0 : gSubTypes.getD("amount"), printout.FORMAT_DOUBLE);
		}
		row++;
		printout.addCell(0, row, "總數:", printout.AR);
		// Totals add up the per-row values, so a giver with items under two sub types is counted
		// once in each row and twice in the total.
		printout.addCell(1, row, ArrayUtil.getIntSum(gSubTypes, "member"), IBTBD);
		printout.addCell(2, row, ArrayUtil.getIntSum(gSubTypes, "freq"), IBTBD);
		printout.addCell(3, row, ArrayUtil.getDoubleSum(gSubTypes, "amount"), printout.BTBD);
		// Skips two blank rows between the sub-type table and the payment-method table.
		row+= 3;
		printout.addCell(0, row, Lang.set("付款方式"), printout.TL);
		printout.addCell(1, row, Lang.set("人數"), printout.TR);		
		printout.addCell(2, row, Lang.set("次數"), printout.TR);
		printout.addCell(3, row, 
			Lang.set("金額(")+Config.getS(Config.currencyCode)+")", printout.TR
		);			
		codes= MasterCode.getCodes("PAYMENT_METHOD");
		for(int i= 0; i < codes.size(); i++){
			String code= ArrayUtil.getString("CODE", i, codes);
			String name= ArrayUtil.getString("NAME", i, codes);
			int k= gPaymentMethods.indexOf("payment_method", code);
			gPaymentMethods.setCurrentRow(k);
			row++;
			printout.addCell(0, row, name);
			printout.addCell(1, row, k==-1? 0 : gPaymentMethods.getI("member"));
			printout.addCell(2, row, k==-1? 0 : gPaymentMethods.getI("freq"));			
			printout.addCell(3, row, k==-1? 0.0 : gPaymentMethods.getD("amount"), printout.FORMAT_DOUBLE);
		}
		row++;
		printout.addCell(0, row, "總數:", printout.AR);
		printout.addCell(1, row, ArrayUtil.getIntSum(gPaymentMethods, "member"), IBTBD);
		printout.addCell(2, row, ArrayUtil.getIntSum(gPaymentMethods, "freq"), IBTBD);
		printout.addCell(3, row, ArrayUtil.getDoubleSum(gPaymentMethods, "amount"), printout.BTBD);		
		printout.genPrintout();				
	}
	
	/**
	 * Both queries share one clause, so the two tables always cover the same receipts.
	 */
	private void getSummary(String start_id, String end_id, Timestamp start_date, Timestamp end_date){		
		// The end date is shifted by one through adjustDate and compared with <, so that receipts
		// dated on the end day fall inside the range; cancelled receipts are excluded by status.
		SQLWhereClause clause= new SQLWhereClause(
			"and",
			new String[]{"rc.id>=?", "rc.id<=?", "rc.date>=?", "rc.date<?", "not rc.status=?"},
			new Object[]{
				start_id, end_id, start_date, TimeUtil.adjustDate(end_date, 1), Receipt.STATUS__CL
			}
		);
		// Per sub type, freq counts receipt items and member counts distinct givers; a receipt
		// with two items of one sub type adds 2 to freq.
		String sql=
			"select rci.sub_type,count(distinct rc.offer_from) as member,count(rci.receipt_item_seq) as freq,"+
			"sum(rci.amount) as amount "+			
			"from receipt rc,receipt_item rci "+
			" where rc.receipt_seq=rci.receipt_seq"+ clause.getConds()+ " group by rci.sub_type";		
		gSubTypes= DBUtil.run(sql, clause.getPrepValues());
		
		// Per payment method, freq counts distinct receipts and amount sums all item amounts of
		// those receipts, because payment_method is on the receipt, not the item.
		sql= 
			"select rc.payment_method,count(distinct rc.offer_from) as member,count(distinct rc.receipt_seq) as freq,"+
			"sum(rci.amount) as amount "+			
			"from receipt rc,receipt_item rci "+
			" where rc.receipt_seq=rci.receipt_seq"+ clause.getConds()+ " group by rc.payment_method";		
		gPaymentMethods= DBUtil.run(sql, clause.getPrepValues());		
	}
	
}  // end of class

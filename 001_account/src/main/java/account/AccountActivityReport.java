/*
 * Builds a spreadsheet ledger listing for a set of non-parent accounts over a date range. The
 * constructor first calls getData, which loads the accounts, their ledger items in the range and a
 * brought-forward debit and credit per account, stored back into each account row as BF_DEBIT and
 * BF_CREDIT. It then writes one block per account: its items, spreadsheet SUM formulas for the
 * debit and credit totals, and the brought-forward, item and cumulative balances. The posted flag
 * picks ac_ledger plus monthly balances as the source, or ac_ledger_vw alone.
 */
package account;

import database.DBUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelFormula;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.SystemCode;

import util.Arith;
import util.ArrayUtil;
import util.TimeUtil;

public class AccountActivityReport {
	
	/**
	 * Cell format for the account id and name cells written in column 1.
	 */
	public ExcelCellFormat WF = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.WF);
	//================
	// Data variables 
	//================
	private ArrayList g_Accounts;
	private ArrayList g_Items;
	
	/**
	 * All work happens here: the data is loaded into the two list fields and the printout is
	 * generated before the constructor returns, so there is no other entry point.
	 */
	public AccountActivityReport(String start_ac_id, String end_ac_id, String ac_ids, Timestamp start_date, Timestamp end_date, boolean posted, boolean show_no_trans) {
		getData(start_ac_id, end_ac_id, ac_ids, start_date, end_date, posted);
		
		// Five column widths, matching the date, document number, remark, debit and credit columns
		// written below.
		ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4, new int[]{22, 25, 83, 25, 25});
		p.addHeader(Config.getS(Config.companyName), Lang.set("分類帳列表"), new String[]{
			Lang.set("帳戶編號: ")+(!ac_ids.equals("") ? ac_ids : start_ac_id.equals("") && end_ac_id.equals("") ? "全部" : start_ac_id+Lang.set(" 至 ")+end_ac_id),
			Lang.set("帳戶總數: ")+g_Accounts.size(),
			Lang.set("日期: ")+TimeUtil.getStringByDate(start_date)+Lang.set(" 至 ")+TimeUtil.getStringByDate(end_date),
			Lang.set("資料來源: ")+(posted ? Lang.set("過帳後資料") : Lang.set("原始資料"))
		});
		
		int row = p.getRowNumAfterHeader();
		p.addCell(0, row, Lang.set("日期"), p.TL);
		p.addCell(1, row, Lang.set("文件編號"), p.TL);
		p.addCell(2, row, Lang.set("摘要"), p.TL);
		p.addCell(3, row, Lang.set("借方(")+Config.getS(Config.currencyCode)+")", p.TR);
		p.addCell(4, row, Lang.set("貸方(")+Config.getS(Config.currencyCode)+")", p.TR);
		
		for(int i=0; i<g_Accounts.size(); i++) {
			int ac_seq = ArrayUtil.getInt("AC_SEQ", i, g_Accounts);
			String ac_id = ArrayUtil.getString("ID", i, g_Accounts);
			String name = ArrayUtil.getString("NAME", i, g_Accounts);
			String status = ArrayUtil.getString("STATUS", i, g_Accounts);
			double bf_debit = ArrayUtil.getDouble("BF_DEBIT", i, g_Accounts);
			double bf_credit = ArrayUtil.getDouble("BF_CREDIT", i, g_Accounts);
			// Items come back ordered by ac_seq, date and id, so each account's group is already
			// in date order.
			ArrayList items = ArrayUtil.getGroupItems(g_Items, "AC_SEQ", Integer.valueOf(ac_seq));
			
			// An account with no items is skipped unless show_no_trans is set, and one whose
			// status is SystemCode.STATUS__D is skipped whenever it has no items, even with
			// show_no_trans.
			if(items.isEmpty() && !show_no_trans) continue;
			if(items.isEmpty() && status.equals(SystemCode.STATUS__D)) continue;

			row++;
			p.addCell(0, row, Lang.set("帳戶編號:"));
			p.addCell(1, row, ac_id+" "+name, WF);
			
			for(int j=0; j<items.size(); j++) {
				String doc_id = ArrayUtil.getString("ID", j, items);
				Timestamp date = ArrayUtil.getTimestamp("DATE", j, items);
				String remark = ArrayUtil.getString("REMARK", j, items);
				String cheque_no = ArrayUtil.getString("CHEQUE_NO", j, items);
				double debit = ArrayUtil.getDouble("DEBIT", j, items);
				double credit = ArrayUtil.getDouble("CREDIT", j, items);
				
				row++;
				p.addCell(0, row, date);
				p.addCell(1, row, doc_id);
				p.addCell(2, row, remark+(cheque_no.equals("") ? "" : Lang.set(" 支票/參考#:")+cheque_no));
				// Zero amounts are left blank rather than written as 0; the SUM formulas below
				// still count them as zero.
				if(debit != 0.0) p.addCell(3, row, debit);
				if(credit != 0.0) p.addCell(4, row, credit);
			}
			
			// The SUM range must cover exactly this account's item rows: with 3 items ending on
			// row 10 it runs from 8 to 10. With no items both ends point at the account header
			// row, whose debit and credit columns are empty, so the totals come out as 0.
			int first_item_row = items.isEmpty() ? row : row-items.size()+1;
			int last_item_row = row;

			row++;
			int item_total_row = row;
			p.addCell(2, row, Lang.set("總額:"), p.AR);
			p.addCell(3, row, ExcelFormula.sum(3, first_item_row, 3, last_item_row), p.BTBD);
			p.addCell(4, row, ExcelFormula.sum(4, first_item_row, 4, last_item_row), p.BTBD);
			
			row++;
			p.addCell(1, row, ac_id+" "+name, WF);
			
			row++;
			int bf_row = row;
			p.addCell(0, row, Lang.set("承上結餘:"), p.AR);
			// Brought-forward balance is debit minus credit, so a credit balance shows as a
			// negative number.
			p.addCell(1, row, Arith.sub(bf_debit, bf_credit), p.FORMAT_DOUBLE);
			
			row++;
			int item_bal_row = row; // == Item Net Balance (not include B/F)
			p.addCell(0, row, Lang.set("項目結餘:"), p.AR);
			p.addCell(1, row, ExcelFormula.sub(3,item_total_row, 4, item_total_row), p.FORMAT_DOUBLE);
			p.addCell(2, row, Lang.set("項目總項:"), p.AR);
			p.addCell(3, row, String.valueOf(items.size()));
			
			row++;
			p.addCell(0, row, Lang.set("累積結餘:"), p.AR);
			// Cumulative balance is a formula adding the brought-forward cell to the item-balance
			// cell, so it follows any later edit to the item amounts.
			p.addCell(1, row, ExcelFormula.add(1, bf_row, 1, item_bal_row), p.BTBD);
			// Skipping two rows leaves one blank row between account blocks.
			row += 2;
		}
		
		p.genPrintout();
	}
	
	/**
	 * Must run before the printout is built, since the loop there reads BF_DEBIT and BF_CREDIT
	 * from each account row.
	 */
	private void getData(String start_ac_id, String end_ac_id, String ac_ids, Timestamp start_date, Timestamp end_date, boolean posted) {
		g_Accounts = getAccounts(start_ac_id, end_ac_id, ac_ids);
		ArrayList ac_seqs = ArrayUtil.getCol(g_Accounts, "AC_SEQ");
		g_Items = getItems(ac_seqs, start_date, end_date, posted);
		
		if(posted) {
			// For posted data, brought forward is the sum of monthly balances for months ending
			// before start_date plus ledger movements from the first of start_date's month up to,
			// but not including, start_date. For a start on the 15th: months ending before the
			// 15th, plus the 1st to the 14th.
			ArrayList b4_month_balances = getBalanceBeforeStartMonth(ac_seqs, start_date);
			ArrayList b4_start_date_balances = getSumOfStartMonthToStartDate(ac_seqs, start_date);
			
			for(int i=0; i<g_Accounts.size(); i++) {
				int ac_seq = ArrayUtil.getInt("AC_SEQ", i, g_Accounts);
				double bf_debit = 0.0;
				double bf_credit = 0.0;
				
				// b4_month_balance
				int k = ArrayUtil.indexOf("AC_SEQ", Integer.valueOf(ac_seq), b4_month_balances);
				// An account missing from a result set simply adds nothing, leaving its
				// brought-forward at zero.
				if(k != -1) {
					bf_debit = Arith.add(bf_debit, ArrayUtil.getDouble("DEBIT", k, b4_month_balances));
					bf_credit = Arith.add(bf_credit, ArrayUtil.getDouble("CREDIT", k, b4_month_balances));
				}
				
				// b4_start_date_balances
				k = ArrayUtil.indexOf("AC_SEQ", Integer.valueOf(ac_seq), b4_start_date_balances);
				if(k != -1) {
					bf_debit = Arith.add(bf_debit, ArrayUtil.getDouble("DEBIT", k, b4_start_date_balances));
					bf_credit = Arith.add(bf_credit, ArrayUtil.getDouble("CREDIT", k, b4_start_date_balances));
				}
				
				ArrayUtil.setDouble("BF_DEBIT", bf_debit, i, g_Accounts);
				ArrayUtil.setDouble("BF_CREDIT", bf_credit, i, g_Accounts);
			}
		} else {
			// For unposted data, brought forward is every ac_ledger_vw movement dated before
			// start_date.
			ArrayList bring_forwards = getBringForwards(ac_seqs, start_date);

			for(int i=0; i<g_Accounts.size(); i++) {
				int ac_seq = ArrayUtil.getInt("AC_SEQ", i, g_Accounts);
				double bf_debit = 0.0;
				double bf_credit = 0.0;
				
				int k = ArrayUtil.indexOf("AC_SEQ", Integer.valueOf(ac_seq), bring_forwards);
				if(k != -1) {
					bf_debit = Arith.add(bf_debit, ArrayUtil.getDouble("DEBIT", k, bring_forwards));
					bf_credit = Arith.add(bf_credit, ArrayUtil.getDouble("CREDIT", k, bring_forwards));
				}
				
				ArrayUtil.setDouble("BF_DEBIT", bf_debit, i, g_Accounts);
				ArrayUtil.setDouble("BF_CREDIT", bf_credit, i, g_Accounts);
			}
		}
	}
	
	//=====================================
	// Query Methods
	//=====================================
	private static ArrayList getAccounts(String start_ac_id, String end_ac_id, String ac_ids) {
		ArrayList separate_ac_ids = new ArrayList();
		
		// A list containing a comma becomes an IN filter; a single id is turned into a one-id
		// range, so start and end both equal it. StringTokenizer drops empty tokens, so "A,,B"
		// yields only A and B.
		if(!ac_ids.equals("")) {
			if(ac_ids.indexOf(",") >= 0) {
				StringTokenizer st = new StringTokenizer(ac_ids, ",");
				while(st.hasMoreTokens()) separate_ac_ids.add(st.nextToken());
			} else {
				start_ac_id = ac_ids;
				end_ac_id = ac_ids;
			}
		} 
		
		String sql = "select ac_seq,id,name,status from ac_master where is_parent='N'"+
			(start_ac_id.equals("") ? "" : " and id>=?")+
			(end_ac_id.equals("") ? "" : " and id<=?")+
			(separate_ac_ids.isEmpty() ? "" : " and id in"+DBUtil.getSQLInValues(separate_ac_ids))+
			" order by id";
		
		// Bound parameters for the id range, in the order of the placeholders above
		ArrayList params = new ArrayList();
		// Parameters are added in the same order as the id>= and id<= placeholders, and only when
		// that placeholder was included.
		if(!start_ac_id.equals("")) params.add(start_ac_id);
		if(!end_ac_id.equals("")) params.add(end_ac_id);
		
		return params.isEmpty() ? DBUtil.run(sql) : DBUtil.run(sql, params.toArray());
	}
	
	private static ArrayList getItems(ArrayList ac_seqs, Timestamp start_date, Timestamp end_date, boolean posted) {
		String sql = "select ac_seq,date,id,debit,credit,cheque_no,remark from"+
			(posted ? " ac_ledger" : " ac_ledger_vw")+
			" where"+
			" date>=?"+
			" and date<?"+
			" and ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+
			" order by ac_seq,date,id";
		
		// The end date is moved forward one day and compared with date<, so items on the end date
		// itself are included.
		return DBUtil.run(sql, new Object[]{start_date, TimeUtil.adjustDate(end_date, 1)});
	}

	private static ArrayList getBalanceBeforeStartMonth(ArrayList ac_seqs, Timestamp start_date) {
		// Adjustment columns are added into each monthly debit and credit before summing.
		String sql = "select acb.ac_seq as ac_seq,"+
			"sum(acb.debit+acb.adj_debit) as debit,"+
			"sum(acb.credit+acb.adj_credit) as credit"+
			" from ac_balance acb,ac_month acm where acb.ac_month_seq=acm.ac_month_seq"+
			" and acm.end_date<?"+
			" and acb.ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+
			" group by acb.ac_seq";
			
		return DBUtil.run(sql, start_date);
	}

	private static ArrayList getSumOfStartMonthToStartDate(ArrayList ac_seqs, Timestamp start_date) {
		String sql = "select ac_seq,sum(debit) as debit,sum(credit) as credit from ac_ledger"+
			" where date>=?"+
			" and date<?"+
			" and ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+
			" group by ac_seq";
		
		// Range runs from the first day of start_date's month up to, but excluding, start_date, so
		// it is empty when start_date is the first of the month.
		return DBUtil.run(sql, new Object[]{TimeUtil.getMonthStartDay(start_date), start_date});
	}

	private static ArrayList getBringForwards(ArrayList ac_seqs, Timestamp start_date) {
		String sql = "select ac_seq,sum(debit) as debit,sum(credit) as credit from ac_ledger_vw"+
			" where date<?"+
			" and ac_seq in"+DBUtil.getSQLInValues(ac_seqs)+
			" group by ac_seq";
		
		return DBUtil.run(sql, start_date);
	}
}

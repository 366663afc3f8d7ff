/*
 * Builds and generates an Excel sheet of receipt amounts per payer per month over a date range,
 * all within the constructor. getReceipts sums receipt item amounts by month and payer. Each
 * active member of the chosen group gets a row, and for the root group each distinct non-member
 * payer name gets one too. addPrintRecord fills a row's month cells from that sum using the shared
 * gStartDate, gMonthNum and gPrefixCol. Formula rows for totals and counts follow, and genPrintout
 * comes last.
 */
package account;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import member.MemberGroup;
import member.MemberGroupMember;

import printout.xls.ExcelFormat;
import printout.xls.ExcelFormula;
import printout.xls.ExcelPrintout;

import org.beldatec.common.Config;
import system.Lang;
import system.MasterCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class ReceiptMonthlyReport { //收據
	
	private RecordList gReceipts, gMembers;
	private Timestamp gStartDate, gEndDate;
	private int gPrefixCol, gMonthNum;
	private ExcelPrintout gPrintout;
	
	public ReceiptMonthlyReport(Timestamp start_date, Timestamp end_date, String remark, String sub_type,
		int member_group_seq, boolean show_receipt_date, boolean show_zero) {
		
		gStartDate = start_date;
		gEndDate = end_date;
		gReceipts = getReceipts(start_date, end_date, remark, sub_type, show_receipt_date);
		gMembers = MemberGroupMember.getActiveMembersInGroup(member_group_seq, -1);
		
		// Counts months inclusively. Example: from November of one year to February of the next
		// gives (Y+1)*12+2 - (Y*12+11) + 1 = 4.
		gMonthNum = TimeUtil.getYear(end_date)*12+TimeUtil.getMonth(end_date) - (TimeUtil.getYear(start_date)*12+TimeUtil.getMonth(start_date)) + 1;
		gPrefixCol = 1;
		// Layout: one name column of width 60, then gMonthNum month columns and a total column,
		// each of width 20.
		int w[] = new int[gPrefixCol + gMonthNum + 1];
		w[0] = 60;
		for (int i=0; i<gMonthNum; i++) 
			w[gPrefixCol+i] = 20;
		w[gPrefixCol+gMonthNum] = 20;
		
		gPrintout = new ExcelPrintout(ExcelFormat.PA4R, w);
		gPrintout.addHeader(Lang.set("收據月報表"), new String[]{
			Lang.set("日期: ")+TimeUtil.getStringByDate(start_date)+Lang.set(" 至 ")+TimeUtil.getStringByDate(end_date),
			Lang.set(show_receipt_date ? "按收據日期指算" : "按指定期指算"), 
			Lang.set("摘要/備註: ")+remark, 
			Lang.set("項目: ")+MasterCode.getName(sub_type),
			Lang.set("會眾群組: ")+MemberGroup.getName(member_group_seq)
		});
		int row = gPrintout.getRowNumAfterHeader(), yyyy = TimeUtil.getYear(start_date), mm = TimeUtil.getMonth(start_date);
		gPrintout.addCell(0, row, Lang.set("官方姓名"), gPrintout.TL);
		for (int i=0; i<gMonthNum; i++) {
			// Months are stepped with the same wrap as in addPrintRecord, so headers and amounts
			// stay in the same columns.
			gPrintout.addCell(gPrefixCol+i, row, mm+"/"+yyyy, gPrintout.TR);
			if (mm == 12) {
				mm = 1;
				yyyy++;
			} else {
				mm++;
			}
		}		
		gPrintout.addCell(gPrefixCol+gMonthNum, row, Lang.set("總額")+"("+Config.getS(Config.currencyCode)+")", gPrintout.TR);
			
		int start_row = row+1;
		for (int i=0; i<gMembers.size(); i++) {
			gMembers.setCurrentRow(i);
			int member_seq = gMembers.getI("member_seq");
			RecordList items = gReceipts.getGroupItems("member_seq", member_seq);
			// With show_zero a member without receipts still gets a row. It has blank month cells
			// and only the sum formula in the total column.
			if (show_zero || ! items.isEmpty()) {
				row++;
				addPrintRecord(gMembers.getS("official_name"), row, items);
			}
		}
		
		// Receipts not tied to a member come back with member_seq -1. They are listed only for the
		// root group, with one row per distinct offer_from name after sorting.
		if (member_group_seq == MemberGroup.ROOT_GROUP_SEQ) { //全部會眾
			RecordList non_member_items = gReceipts.getGroupItems("member_seq", -1);
			if (! non_member_items.isEmpty()) {
				non_member_items.sort("offer_from");
				RecordList non_members = non_member_items.uniq(new String[]{"offer_from"});
				for (int i=0; i<non_members.size(); i++) {
					String offer_from = non_members.getS("offer_from", i);
					RecordList items = non_member_items.getGroupItems("offer_from", offer_from);
					row++;
					addPrintRecord(offer_from, row, items);
				}
			}
		}
		
		row++;
		gPrintout.addCell(0, row, Lang.set("總額:"), gPrintout.AR);
		gPrintout.addCell(0, row+1, Lang.set("總人數:"), gPrintout.AR); 
		for (int i=0; i<gMonthNum+1; i++) {
			int col = gPrefixCol+i;
			// If no data row was written, the totals row directly follows the header. It then gets
			// literal zeros instead of formulas over an empty range.
			if (start_row == row) {
				gPrintout.addCell(col, row, 0, gPrintout.BTBD);
				gPrintout.addCell(col, row+1, 0, gPrintout.BTBD);
			} else {
				gPrintout.addCell(col, row, ExcelFormula.sum(col,start_row,col,row-1), gPrintout.BTBD);
				// Month cells are blank when there is no amount, so counta counts payers for that
				// month. Every total cell holds a formula, so the total column counts only values
				// above 0.
				if (i != gMonthNum) 
					gPrintout.addCell(col, row+1, ExcelFormula.counta(col, start_row, col, row-1), gPrintout.AR);				
				else
					gPrintout.addCell(col, row+1, ExcelFormula.countif(col, start_row, col, row-1, ">0"), gPrintout.AR);				
			}
		}		
		gPrintout.genPrintout();
	}	
	
	private void addPrintRecord(String name, int row, RecordList items) {
		int yyyy = TimeUtil.getYear(gStartDate), mm = TimeUtil.getMonth(gStartDate);
		gPrintout.addCell(0, row, name);
		for (int i=0; i<gMonthNum; i++) {			
			// A month with no matching record leaves its cell empty, which the counta in the
			// footer relies on.
			int k = items.indexOf(new String[]{"yyyy", "mm"}, new Integer[]{yyyy, mm});
			if (k != -1)
				gPrintout.addCell(gPrefixCol+i, row, items.getD("amount", k), gPrintout.FORMAT_DOUBLE);
			
			if (mm == 12) {
				mm = 1;
				yyyy++;
			} else {
				mm++;
			}
		}		
		gPrintout.addCell(gPrefixCol+gMonthNum, row, ExcelFormula.sum(gPrefixCol, row, gPrefixCol+gMonthNum-1, row), gPrintout.FORMAT_DOUBLE);
	}
	
	/**
	 * When show_receipt_date is set, receipts are dated by receipt date. Otherwise they use the
	 * item's target_date, falling back to the receipt date. The upper bound is end_date plus one
	 * day with <, so the whole end day is included. Closed receipts are excluded, and the remark
	 * pattern is matched case-insensitively against the receipt remark and item note joined by a
	 * newline.
	 */
	private RecordList getReceipts(Timestamp start_date, Timestamp end_date, String remark, String sub_type, boolean show_receipt_date) {
		SQLWhereClause clause = new SQLWhereClause("and", 
			new String[]{
				show_receipt_date ? "rc.date>=?" : "coalesce(rci.target_date,rc.date)>=?",
				show_receipt_date ? "rc.date<?" : "coalesce(rci.target_date,rc.date)<?", 
				"not rc.status=?", 
				"lower(coalesce(rc.remark,'')||'\n'||coalesce(rci.note,'')) like lower(?)",
				"rci.sub_type=?"},
			new Object[]{start_date, TimeUtil.adjustDate(end_date, 1), Receipt.STATUS__CL, Tools.pad(remark), sub_type}
		);
		
		// The inner select yields one row per item with its chosen date as rc_date. The outer
		// select sums amounts per month, year, offer_from and member_seq, which addPrintRecord
		// looks up as yyyy and mm.
		String sql = "select month(rc_date) as mm,year(rc_date) as yyyy,offer_from,member_seq,sum(amount) as amount from ("+
						"select rc.offer_from,rc.member_seq,rci.amount"+
							(show_receipt_date ?
							",rc.date as rc_date"  
							: 
							",coalesce(rci.target_date,rc.date) as rc_date"
							) +
							" from receipt rc"+
							",receipt_item rci"+
							" where"+
							" rc.receipt_seq=rci.receipt_seq"+
							clause.getConds()+
							" ) rc"+
						" group by month(rc_date),year(rc_date),offer_from,member_seq"; 
		
		return DBUtil.run(sql, clause.getPrepValues());
	}

}

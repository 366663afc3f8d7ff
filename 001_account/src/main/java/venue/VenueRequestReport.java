/*
 * Builds and outputs a spreadsheet report of approved venue requests whose start and end days fall
 * within a chosen range, optionally for a single venue. The constructor does all the work: it
 * loads the requests and their equipment with two queries that share the same filter, writes a
 * header and a column title row, then adds one line per request. Optional month banner rows and
 * blank repeated dates group the output. Equipment and remark lines go beneath their request.
 * Creating an instance is enough to generate the printout.
 */
package venue;

import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;

import member.Member;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;

import util.RecordList;
import util.TimeUtil;
import org.beldatec.venue.Venue;
import org.beldatec.venue.VenueRequest;
import org.beldatec.venue.VenueRequestEquipment;

public class VenueRequestReport
{
	/**
	 * Centred, larger-font string format used for the month banner rows that span the whole table
	 * width.
	 */
	public ExcelCellFormat FORMAT_AC15 = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.AC + ExcelFormat.FS15);

	private Timestamp gStartDate;
	private Timestamp gEndDate;
	private int gVenueSeq;
	private boolean gGroupByDate;
	private boolean gGroupByMonth;

	
	/**
	 * The group flags only change layout, not which rows are fetched; a venue_seq of -1 makes the
	 * header read "all venues".
	 */
	public VenueRequestReport(Timestamp start_date, Timestamp end_date, int venue_seq, boolean group_by_date, boolean group_by_month)
	{
		gStartDate = start_date;
		gEndDate = end_date;
		gVenueSeq = venue_seq;
		gGroupByDate = group_by_date;
		gGroupByMonth = group_by_month;

		RecordList vnrs = getVenueRequests();
		// Fetched once for the whole range and matched to each request later by request number,
		// which avoids one query per request.
		RecordList vnres = getVenueRequestEquipments();

		// Eight column widths, one for each of the eight columns written below.
		ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4, new int[] {32,19,19,24,26,12,22,23});

		p.addHeader(
			Lang.set("場地申請報表"),
			new String[] { 
				Lang.set("使用日期: ") + TimeUtil.getStringByDate(start_date) + Lang.set(" 至 ") + TimeUtil.getStringByDate(end_date),
				Lang.set("場地: ") + (gVenueSeq == -1 ? Lang.set("全部") : (new Venue(gVenueSeq)).getName())
			}
		);

		int row = p.getRowNumAfterHeader();

		p.addCell(0, row, Lang.set("使用日期"), p.TL);
		p.addCell(1, row, Lang.set("開始"), p.TL);
		p.addCell(2, row, Lang.set("結束"), p.TL);
		p.addCell(3, row, Lang.set("場地"), p.TL);
		p.addCell(4, row, Lang.set("使用群組"), p.TL);
		p.addCell(5, row, Lang.set("人數"), p.TL);
		p.addCell(6, row, Lang.set("用途"), p.TL);
		p.addCell(7, row, Lang.set("申請人"), p.TL);

		// The -1 starting values never match a real date, so the first record always opens a month
		// banner and always shows its date.
		int prev_year=-1, prev_month=-1, prev_day=-1;
		int this_year=-1, this_month=-1, this_day=-1;
		for(int i=0; i<vnrs.size(); i++) {
			vnrs.setCurrentRow(i);
			
			this_year = TimeUtil.getYear(vnrs.getT("start_time"));
			this_month = TimeUtil.getMonth(vnrs.getT("start_time"));
			this_day = TimeUtil.getDay(vnrs.getT("start_time"));

			// 依月份顯示
			if(gGroupByMonth && (this_year != prev_year || this_month != prev_month)) {
				row++; p.addCell(0, row, 8, 1, this_month + "/" + this_year, FORMAT_AC15);
			}

			// Each request moves down one row, after any banner row.
			row++;

			// 依日期顯示
			if(gGroupByDate == false || this_year != prev_year || this_month != prev_month || this_day != prev_day)
				p.addCell(0, row, TimeUtil.getStringByDate(vnrs.getT("start_time")) + " " + TimeUtil.getWeekByDate(vnrs.getT("start_time")));

			// 開始
			p.addCell(1, row, TimeUtil.getStringByTime12(vnrs.getT("start_time")));

			// 結束
			p.addCell(2, row, TimeUtil.getStringByTime12(vnrs.getT("end_time")));

			// 場地
			p.addCell(3, row, vnrs.getS("venue"));

			// 使用群組
			p.addCell(4, row, vnrs.getS("mg_name"));

			// 人數
			p.addCell(5, row, vnrs.getI("user_num"));

			// 用途
			p.addCell(6, row, vnrs.getS("purpose"));

			// 申請人
			p.addCell(7, row, vnrs.getS(Member.DISPLAY_NAME));
			
			// 使用設備
			RecordList eqs = vnres.getGroupItems(VenueRequestEquipment.VENUE_REQUEST_SEQ, vnrs.getI(VenueRequestEquipment.VENUE_REQUEST_SEQ));
			// Builds one line such as "label name(qty unit), name(qty unit)": the label goes only
			// before the first item, and a comma separator goes between items but not after the
			// last.
			String eq_row = "";
			for(int j=0; j<eqs.size(); j++) {
				eqs.setCurrentRow(j);
				
				eq_row += (j == 0 ? Lang.set("使用設備: ") : "");
				eq_row += eqs.getS("name") + "(" + eqs.getDStr("qty") + eqs.getS("unit") + ")";
				eq_row += (j == eqs.size()-1 ? "" : ", ");
			}
			// A request with no equipment adds no extra row.
			if(eq_row.equals("") == false) {
			    row++; p.addCell(2, row, 6, 1, eq_row, p.FORMAT_STRING);
			}
			
			// 備註
			String remark_row = "";
			if(vnrs.getS("remark").equals("") == false) {
				remark_row += (remark_row.equals("") ? "" : " ");
				remark_row += Lang.set("備註: ") + vnrs.getS("remark");
			}
			if(remark_row.equals("") == false) {
				row++; p.addCell(2, row, 6, 1, remark_row, p.FORMAT_STRING);
			}

			// Saved after the row is written, so the next request is compared against this one;
			// this relies on the query sorting by start time.
			prev_year = this_year;
			prev_month = this_month;
			prev_day = this_day;
		}
		
		p.genPrintout();
	}

	/**
	 * Loads approved requests joined to their venue, group, purpose code and member, sorted by
	 * start time and then venue name, which the grouping logic relies on.
	 */
	private RecordList getVenueRequests() {
		SQLWhereClause clause = new SQLWhereClause("and",
				new String[] { "trunc(vnr.start_time,'DD')>=?", "trunc(vnr.end_time,'DD')<=?", "vnr.venue_seq=?" },
				new Object[] { gStartDate, gEndDate, gVenueSeq });
		
		String sql = "select"
				+ " vnr.venue_request_seq,vnr.start_time,vnr.end_time,vnr.user_num,vnr.remark"
				+ ",vn.name as venue"
				+ ",mg.name as mg_name"
				+ ",mc.name as purpose"
				+ Member.getSelectDisplayNameShortSQL() +
				" from"
				+ " venue_request vnr"
				+ ",venue vn"
				+ ",member_group mg"
				+ ",master_code mc"
				+ ",member mb"
				+ " where"
				+ " vnr.venue_seq=vn.venue_seq"
				+ " and vnr.member_group_seq=mg.member_group_seq"
				+ " and vnr.purpose=mc.code"
				+ " and vnr.member_seq=mb.member_seq"
				+ " and vnr.status='" + VenueRequest.STATUS__AP + "'" 
				+ clause.getConds()
				+ " order by vnr.start_time,vn.name";

		return DBUtil.run(sql, clause.getPrepValues());
	}
	
	/**
	 * Uses the same date, venue and approved-status filter as the request query, so only equipment
	 * of listed requests is loaded; the results are unsorted and grouped later by request number.
	 */
	private RecordList getVenueRequestEquipments() {
		SQLWhereClause clause = new SQLWhereClause("and",
				new String[] { "trunc(vnr.start_time,'DD')>=?", "trunc(vnr.end_time,'DD')<=?", "vnr.venue_seq=?" },
				new Object[] { gStartDate, gEndDate, gVenueSeq });
		
		String sql =
			  "select vnre.venue_request_seq,vnre.qty,vne.name,vne.unit from venue_request vnr,venue_request_equipment vnre,venue_equipment vne"
			+ " where vnr.venue_request_seq=vnre.venue_request_seq and vnre.venue_equipment_seq=vne.venue_equipment_seq"
			+ " and vnr.status='" + VenueRequest.STATUS__AP + "'"
			+ clause.getConds();
		
		return DBUtil.run(sql, clause.getPrepValues());
	}
}

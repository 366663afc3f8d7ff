/*
 * Loads the equipment lines of one venue request, joined with each item's venue, name and unit,
 * and replaces them as a whole on save. update deletes every line of the request and then inserts
 * the given items on the caller's connection, so the delete and the inserts are committed or lost
 * together. The rows are ordered by venue_seq descending, then by name.
 */
package org.beldatec.venue;

import util.RecordList;
import database.DBConn;
import database.DBUtil;

/**
 * 場地申請的設備類別
 */
public class VenueRequestEquipment {
	private RecordList g_Items = null;
	
	//db column names
	public static String VENUE_REQUEST_SEQ = "venue_request_seq";
	public static String VENUE_EQUIPMENT_SEQ = "venue_equipment_seq";
	public static String QTY = "qty";
	//申請設備項目的序號, 新項目為 -1; 表格以申請及設備為鍵, 讀出的項目沒有此欄 (讀取為 -1)
	public static String VENUE_REQUEST_EQUIPMENT_SEQ = "venue_request_equipment_seq";
	
	/**
	 * constructor, 讀取場地申請的設備, 連同設備的場地序號, 名稱及單位
	 * 
	 * @param venue_request_seq	: 
	 */
	public VenueRequestEquipment(int venue_request_seq) {
		String sql = "select vnre.venue_request_seq,vnre.venue_equipment_seq,vnre.qty,vne.venue_seq,vne.name,vne.unit"
					+ " from venue_request_equipment vnre,venue_equipment vne"
					+ " where vnre.venue_equipment_seq=vne.venue_equipment_seq and vnre.venue_request_seq=?"
					+ " order by vne.venue_seq desc,vne.name";
		g_Items = DBUtil.run(sql, venue_request_seq);
	}
	
	//getters
	public RecordList getItems() {
		return g_Items;
	}
	
	/**
	 * 以 items (VENUE_EQUIPMENT_SEQ, QTY) 取代場地申請的設備
	 * 
	 * @param venue_request_seq	:
	 * @param items	:
	 * @param conn	: DBConn, 由呼叫者 commit
	 */
	public static void update(int venue_request_seq, RecordList items, DBConn conn) {
		// An empty items list leaves the request with no equipment.
		DBUtil.run("delete from venue_request_equipment where venue_request_seq=?", venue_request_seq, conn);
		String sql = "insert into venue_request_equipment(venue_request_seq,venue_equipment_seq,qty) values(?,?,?)";
		for (int i=0;i<items.size();i++) {
			// getI and getD read the current row, so the row must be set before each read.
			items.setCurrentRow(i);
			DBUtil.run(sql, new Object[] {venue_request_seq, items.getI(VENUE_EQUIPMENT_SEQ), items.getD(QTY)}, conn);
		}
	}
}

package org.beldatec.venue;

import util.RecordList;
import database.DBConn;
import database.DBUtil;

/**
 * 場地設備類別
 */
public class VenueEquipment {
	private int g_Venue_seq = -1;
	private RecordList g_Items = null;
	
	//db column names
	public static String VENUE_EQUIPMENT_SEQ = "venue_equipment_seq";
	public static String VENUE_SEQ = "venue_seq";
	public static String NAME = "name";
	public static String DESC = "desc";
	public static String QTY = "qty";
	public static String UNIT = "unit";
	public static String STATUS = "status";
	
	/**
	 * constructor, 讀取場地序號下的場地設備
	 * 
	 * @param venue_seq	:
	 */
	public VenueEquipment(int venue_seq) {
		g_Venue_seq = venue_seq;
		DBConn conn = new DBConn();
		g_Items = load(g_Venue_seq, conn);
		conn.commit();
	}
		
	
	//getters	
	public RecordList getItems() {
		return g_Items;
	}
	
	
	/**
	 * 取得場地下的所有設備
	 * 
	 * @param	venue_seq		:
	 * @param conn 			: DBConn
	 * @return RecordList
	 */
	public static RecordList load(int venue_seq, DBConn conn) {
		//設定 SQL statement
		String sql = "select * from venue_equipment where venue_seq=? order by venue_equipment_seq";
		//執行資料庫查詢
		return DBUtil.run(sql, venue_seq, conn);
	}
	
	/**
	 * 取得場地設備特定的屬性值
	 * 
	 * @param venue_equipment_seq	:
	 * @return RecordList
	 * @see VenueEquipment
	 */
	public static RecordList getEquipment(int venue_equipment_seq) {
		//設定 SQL statement
		String sql = "select * from venue_equipment where venue_equipment_seq=?";
		//執行資料庫查詢
		return DBUtil.run(sql, venue_equipment_seq);
	}
}

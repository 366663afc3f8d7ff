/*
 * Loads one venue row into its fields, and writes venues together with their equipment. Each write
 * call opens one DBConn, runs every statement on it, commits, and reports failure as -1 through
 * conn.isSuccessful(). updateEquipment replaces a venue's whole equipment set by deleting and
 * re-inserting. Free equipment uses the fixed venue seq FREE_EQUIPMENT_SEQ (-2). search and
 * getVenueNames return lists for display.
 */
package org.beldatec.venue;

import util.RecordList;
import system.SystemCode;
import database.DBConn;
import database.DBUtil;

/**
 * 場地資料類別
 */
public class Venue {
	//不屬於特定場地的設備所使用的場地序號, 更換場地時保留這些設備
	public static int FREE_EQUIPMENT_SEQ = -2;
	
	/**
	 * -1 marks a venue that was never loaded; the no-argument constructor keeps it, and every
	 * other field keeps its empty default.
	 */
	private int g_Venue_seq = -1;
	private String g_Name = "";
	private String g_Desc = "";
	private String g_Status = "";
	private int g_User_capacity = 0;
	private int g_Request_before = 0;
	private int g_Request_upto = 0;
	private String g_Overlap = "";
	
	//constructor
	public Venue() {
	}
	
	public Venue(int venue_seq) {
		g_Venue_seq = venue_seq;
		// If no row has this seq, the getters return the defaults, such as name "" and capacity 0.
		load(null);
	}
	
	//getters	
	public int getVenue_seq() {
		return g_Venue_seq;
	}

	public String getName() {
		return g_Name;
	}
	
	public String getDesc() {
		return g_Desc;
	}
	
	public String getStatus() {
		return g_Status;
	}
	
	public int getUser_capacity() {
		return g_User_capacity;
	}
	
	public int getRequest_before() {
		return g_Request_before;
	}
	
	public int getRequest_upto() {
		return g_Request_upto;
	}
	
	public String getOverlap() {
		return g_Overlap;
	}
	
	/**
	 * 資料載入
	 */	
	private void load(DBConn conn) {
		//建立 SQL 字串
		String sql = "select * from venue where venue_seq=?";
		//執行資料庫查詢
		RecordList r = DBUtil.run(sql, g_Venue_seq, conn);
		// venue_seq selects at most the single row read here; an empty result leaves the defaults
		// in place.
		if (!r.isEmpty()) {
			r.setCurrentRow(0);
			g_Name = r.getS("name");
			g_Desc = r.getS("desc");
			g_Status = r.getS("status");
			g_User_capacity = r.getI("user_capacity");
			g_Request_before = r.getI("request_before");
			g_Request_upto = r.getI("request_upto");
			g_Overlap = r.getS("overlap");
		}
	}
	
	/**
	 * 新增場地及其設備
	 *
	 * @param items	: 設備, 見 VenueEquipment 的欄位
	 * @return venue_seq, 失敗時為 -1
	 */
	public static int insert(String name, String desc, String status, int user_capacity,
			int request_before, int request_upto, String overlap, RecordList items) {
		DBConn conn = new DBConn();
		// The sequence value is drawn on the same connection, so the one number serves as the
		// venue key and as the venue_seq of its equipment rows.
		int venue_seq = DBUtil.getNextValueFor("venue_seq", conn);
		String sql = "insert into venue(venue_seq,name,desc,status,user_capacity,request_before,request_upto,overlap)"
					+ " values(?,?,?,?,?,?,?,?)";
		DBUtil.run(sql, new Object[] {venue_seq, name, desc, status, user_capacity, request_before, request_upto, overlap}, conn);
		// Equipment is written before the commit on the same connection, so the venue row and its
		// equipment commit together.
		updateEquipment(venue_seq, items, conn);
		conn.commit();
		return conn.isSuccessful() ? venue_seq : -1;
	}
	
	/**
	 * 修改場地, 並以 items 取代其設備
	 *
	 * @return venue_seq, 失敗時為 -1
	 */
	public static int update(int venue_seq, String name, String desc, String status, int user_capacity,
			int request_before, int request_upto, String overlap, RecordList items) {
		DBConn conn = new DBConn();
		String sql = "update venue set name=?,desc=?,status=?,user_capacity=?,request_before=?,request_upto=?,overlap=?"
					+ " where venue_seq=?";
		DBUtil.run(sql, new Object[] {name, desc, status, user_capacity, request_before, request_upto, overlap, venue_seq}, conn);
		updateEquipment(venue_seq, items, conn);
		conn.commit();
		return conn.isSuccessful() ? venue_seq : -1;
	}
	
	/**
	 * 以 items 取代共用設備 (FREE_EQUIPMENT_SEQ)
	 */
	public static void updateFreeEquipment(RecordList items) {
		DBConn conn = new DBConn();
		// Rows under -2 belong to no venue; items replaces that whole set.
		updateEquipment(FREE_EQUIPMENT_SEQ, items, conn);
		conn.commit();
	}
	
	/**
	 * 刪除場地原有的設備後寫入 items; 原有設備保留其序號, 使場地申請的設備仍然對應,
	 * 新設備 (序號 -1) 取新序號
	 */
	private static void updateEquipment(int venue_seq, RecordList items, DBConn conn) {
		// The delete runs first so that items becomes the complete set; any existing row missing
		// from items is dropped. Rows that are kept re-enter with their old seq, so request
		// equipment pointing at them still matches.
		DBUtil.run("delete from venue_equipment where venue_seq=?", venue_seq, conn);
		String sql = "insert into venue_equipment(venue_equipment_seq,venue_seq,name,desc,qty,unit,status)"
					+ " values(?,?,?,?,?,?,?)";
		for (int i=0;i<items.size();i++) {
			items.setCurrentRow(i);
			int seq = items.getI(VenueEquipment.VENUE_EQUIPMENT_SEQ);
			// -1 marks a new item: a row with seq -1 gets the next sequence value, while a row
			// with seq 12 is re-inserted as 12.
			if (seq == -1)
				seq = DBUtil.getNextValueFor("venue_equipment_seq", conn);
			DBUtil.run(sql, new Object[] {seq, venue_seq, items.getS(VenueEquipment.NAME), items.getS(VenueEquipment.DESC),
					items.getD(VenueEquipment.QTY), items.getS(VenueEquipment.UNIT), items.getS(VenueEquipment.STATUS)}, conn);
		}
	}
	
	/**
	 * 搜尋
	 *
	 * @return RecordList
	 *          Venue_seq: venue_seq
	 *          Name: name
	 *          Desc: desc, unformatted
	 *          Status: status, code transformed
	 *          User_capacity: user_capacity
	 *          Request_before: request_before
	 *          Request_upto: request_upto
	 *          Overlap: overlap
	 */
	public static RecordList search() { 
		//設定 SQL statement
		String sql = "select venue_seq,name,desc,status,user_capacity,"
					+ "request_before,request_upto,overlap from venue order by status asc, name";

		//執行資料庫查詢
		RecordList r = DBUtil.run(sql);
		
		//修改status代碼為代碼名稱
		for (int i=0;i<r.size();i++) {
			r.setCurrentRow(i);
			// The code is replaced by its name in place; the ordering was already done on the raw
			// code in SQL.
			r.setS("status",SystemCode.getStatus(r.getS("status")));
		}
			
		return r;
	}
	
	/**
	 * 取得啟用中的場地名稱
	 *
	 * @return RecordList:
	 *          Venue_seq		: venue_seq
	 *         	Name				: name
	 */
	public static RecordList getVenueNames() {
		//設定 SQL statement
		String sql = new StringBuilder("select venue_seq,name from venue where ")
					.append("STATUS='").append(SystemCode.STATUS__A).append("'")
					.append(" order by name").toString();

		//執行資料庫查詢
		return DBUtil.run(sql);
	}
}

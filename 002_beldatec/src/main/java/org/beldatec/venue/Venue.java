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
	 *          Has_floor_plan: has_floor_plan
	 */
	public static RecordList search() { 
		//設定 SQL statement
		String sql = "select venue_seq,name,desc,status,user_capacity,"
					+ "request_before,request_upto,has_floor_plan from venue order by status asc, name";

		//執行資料庫查詢
		RecordList r = DBUtil.run(sql);
		
		//修改status代碼為代碼名稱
		for (int i=0;i<r.size();i++) {
			r.setCurrentRow(i);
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
		RecordList r = DBUtil.run(sql);
		
		return r;
	}
}

/*
 * Stores each accounting-year close in the ac_year table and posts the year-end closing entries
 * that move profit-and-loss balances into a retained-earnings account. The insert and update
 * methods each open one DBConn, write the ac_year row, then call post on that same connection
 * before a single commit, so the row, the month tags and the balance adjustments succeed or fail
 * together. unpost reverses this by deleting the row, clearing the month tags and removing the
 * adjustments. The query helpers let a caller find which months are already closed, and the
 * constructor loads one year's name, account and lock flag.
 */
package account;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import util.Arith;
import util.ArrayUtil;
import util.RecordList;

public class AccountYear
{
	/**
	 * Sequence of the loaded year; -1 marks a year that has not been closed yet.
	 */
	private int g_Ac_year_seq = -1;
	private String g_Name = "";
	private int g_Plr_ac_seq = -1;
	/**
	 * "Y" means locked; new rows are always written with "N", and only lock changes it.
	 */
	private String g_Lock = "N";

	public AccountYear() {
	}
	/**
	 * Loads the row at once; if no row matches the sequence, the default name, -1 account and "N"
	 * lock remain.
	 */
	public AccountYear(int ac_year_seq)
	{
		g_Ac_year_seq = ac_year_seq;
		load();
	}

	public int getAc_year_seq(){	return g_Ac_year_seq;}
	public String getName(){		return g_Name;}
	public int getPlr_ac_seq(){		return g_Plr_ac_seq;}
	public String getLock(){		return g_Lock;}

	private void load()
	{
		String sql = "select NAME,PLR_AC_SEQ,LOCK from ac_year where AC_YEAR_SEQ=?";
		ArrayList rs = DBUtil.select(
			new String[] {"NAME","PLR_AC_SEQ","LOCK"},
			new int[] {Types.VARCHAR,Types.INTEGER,Types.VARCHAR},
			new Object[] {new Integer(g_Ac_year_seq)},
			new int[] {Types.INTEGER},
			sql);

		// Only the first row is read, since AC_YEAR_SEQ selects a single year.
		if (!rs.isEmpty())
		{
			g_Name = ArrayUtil.getString("NAME",0,rs);
			g_Plr_ac_seq = ArrayUtil.getInt("PLR_AC_SEQ",0,rs);
			g_Lock = ArrayUtil.getString("LOCK",0,rs);
		}
	}

	public static int insert(String name,Timestamp start_date1,Timestamp start_date2,int ac_month_seq2,int plr_ac_seq)
	{
		String sql = "insert into ac_year(" +
             " AC_YEAR_SEQ" +
             ",NAME" +
             ",PLR_AC_SEQ" +
             ",LOCK)" +
             "values(?,?,?,?)";
		DBConn conn = new DBConn();
		// The next sequence is taken on the same connection so that it belongs to the same commit
		// as the insert.
		int ac_year_seq = DBUtil.getNextValueFor("ac_year_seq",conn);

		DBUtil.update(
			new Object[] {
				new Integer(ac_year_seq),
				name,
				new Integer(plr_ac_seq),
				"N"
			},
			new int[] {
				Types.INTEGER,
				Types.VARCHAR,
				Types.INTEGER,
				Types.VARCHAR
			},
			sql,conn);

		post(ac_year_seq,start_date1,start_date2,ac_month_seq2,plr_ac_seq,conn);
		conn.commit();
		// Returns the new sequence, or -1 when any step on the connection failed.
		return conn.isSuccessful()?ac_year_seq:-1;
	}
	/**
	 * Leaves LOCK as it is and re-runs post so that the closing entries match the new account and
	 * date range.
	 */
	public static int update(int ac_year_seq,String name,Timestamp start_date1,Timestamp start_date2,int ac_month_seq2,int plr_ac_seq)
	{
		String sql = "update ac_year set " +
             "NAME=?" +
             ",PLR_AC_SEQ=? " +
             "where AC_YEAR_SEQ=?";
		DBConn conn = new DBConn();

		DBUtil.update(
			new Object[] {
				name,
				new Integer(plr_ac_seq),
				new Integer(ac_year_seq)
			},
			new int[] {
				Types.VARCHAR,
				Types.INTEGER,
				Types.INTEGER
			},
			sql,conn);

		post(ac_year_seq,start_date1,start_date2,ac_month_seq2,plr_ac_seq,conn);
		conn.commit();
		return conn.isSuccessful()?ac_year_seq:-1;
	}

	/**
	 * 產生年結調整分錄.<br>
	 * ( e.g. 稅前淨利    -> 保留盈餘:	debit:20000 credit: 0)<br>
	 *      ( e.g. 銷貨收入 -> 稅前淨利:  	debit: 1,000 credit: 0)<br>
	 *      ( e.g. 銷貨成本 -> 稅前淨利:	debit: 0 credit:-500)<br>
	 */
	private static void post(int ac_year_seq,Timestamp start_date1,Timestamp start_date2,
			       int ac_month_seq2,int plr_ac_seq,DBConn conn)
	{
		// 回復到未調整數
		AccountBalance.unadjust(ac_month_seq2,conn);

		// 記錄每一個月份的會計年度
		AccountMonth.postAcYearSeq(ac_year_seq, start_date1, start_date2,conn);

		// Each returned row holds one profit-and-loss account with its DEBIT and CREDIT totals for
		// the months from start_date1 to start_date2.
		ArrayList pl_balances = AccountBalance.getProfitAndLossBalances( start_date1, start_date2,conn);

		double ttl_debit = 0;
		double ttl_credit = 0;
		// Each account gets the negation of its balance as an adjustment in the closing month,
		// which brings it to zero, while the totals are collected. For example, revenue with
		// credit 1000 gets credit -1000, cost with debit 500 gets debit -500, and the totals
		// become debit 500 and credit 1000.
		for (int i = 0;i<pl_balances.size();i++)
		{
			int ac_seq = ArrayUtil.getInt("AC_SEQ", i, pl_balances);
			double  debit = ArrayUtil.getDouble("DEBIT", i, pl_balances);
			double  credit = ArrayUtil.getDouble("CREDIT", i, pl_balances);

			ttl_debit  =  Arith.add(ttl_debit,debit);
			ttl_credit =  Arith.add(ttl_credit,credit);

			AccountBalance.updateAdjust(ac_month_seq2, ac_seq,
					Arith.mul(debit,-1),
					Arith.mul(credit,-1),conn);
		}

		// 轉一筆到保留盈餘，做為本期捐益
		if (!AccountBalance.exist(ac_month_seq2, plr_ac_seq,conn))
			AccountBalance.insert(ac_month_seq2, plr_ac_seq,
			                              0,0,ttl_debit,ttl_credit,conn);
		else
		AccountBalance.updateAdjust(ac_month_seq2, plr_ac_seq,
		                              ttl_debit,ttl_credit,conn);
	}

	/**
	 * 年結 to 未年結
	 */
	public static int unpost(int ac_year_seq,int ac_month_seq2)
	{
		// The delete, the month untagging and the removal of adjustments share one connection and
		// are committed together.
		DBConn conn = new DBConn();
		String sql = "delete from ac_year where ac_year_seq=?";
		DBUtil.update(
			new Object[] {
				new Integer(ac_year_seq)
			},
			new int[] {
				Types.INTEGER
			},
			sql,conn);

		AccountMonth.unpostAcYearSeq(ac_year_seq,conn);
		AccountBalance.unadjust(ac_month_seq2,conn);

		conn.commit();
		return conn.isSuccessful()?1:-1;
	}

	public static int lock(int ac_year_seq,String lock)
	{
		DBConn conn = new DBConn();
		String sql = "update ac_year set lock=? where ac_year_seq=?";
		DBUtil.update(
			new Object[] {
				lock,
				new Integer(ac_year_seq),
			},
			new int[] {
				Types.VARCHAR,
				Types.INTEGER,
			},
			sql,conn);

		conn.commit();
		return conn.isSuccessful()?1:-1;
	}


	/**
	 * 檢查指定的月份之中，是否有已年結的月份
	 */
	public static boolean isPosted(Timestamp start_date1,Timestamp start_date2)
	{
		String sql = "select ac_year_seq from  ac_month" +
                     " where start_date>=? and start_date<=? and ac_year_seq<>-1";
		// A row exists as soon as one month in the range carries a year sequence other than -1;
		// the value itself is never read.
		ArrayList rs = DBUtil.select(
			new String[] {"AC_YEAR_SEQ"},
			new int[] {Types.VARCHAR},
			new Object[] {start_date1,start_date2},
			new int[] {java.sql.Types.TIMESTAMP,java.sql.Types.TIMESTAMP},
			sql);

		if (rs.isEmpty())
			return false;

		return true;

	}

	/**
	*  字串有四種情況:
	*    ""           沒有任何衝突
	*    MSG_Overlapped    以上月份存在多個年結
	*    MSG_Partial    選取年結月份不齊全
	*    MSG_Broken     在以上月份之前還有未年結的月份
	**/
	public static String checkPostConsistence(Timestamp start_date1,Timestamp start_date2)
	{
		final String  MSG__OVERLAPPED = "以上月份存在多個年結";
		final String  MSG__PARTIAL =	"選取年結月份不齊全";
		final String  MSG__BROKEN  = "在以上月份之前還有未年結的月份";

		// 選取月份中有多個年結
		String sql = "select distinct ac_year_seq from  ac_month" +
		              " where start_date>=? and start_date<=?";
		ArrayList rs = DBUtil.select(
			new String[] {"AC_YEAR_SEQ"},
			new int[] {Types.INTEGER},
			new Object[] {start_date1,start_date2},
			new int[] {java.sql.Types.TIMESTAMP,java.sql.Types.TIMESTAMP},
			sql);
		// The months in the range belong to more than one year, or to a mix of closed months and
		// unclosed months tagged -1.
		if (rs.size() > 1)
			return MSG__OVERLAPPED;

		// 選取不相同年結月份的月份(表示只年結本年結部份月份)
		sql = "select distinct ac_year_seq from  ac_month" +
              " where (start_date<? or start_date>?) and ac_year_seq=? and ac_year_seq<>-1";

		// Looks for months outside the range that carry the same year as the range. Such months
		// mean the range covers only part of a closed year.
		ArrayList rs2 = DBUtil.select(
			new String[] {"AC_YEAR_SEQ"},
			new int[] {Types.INTEGER},
			new Object[] {start_date1,start_date2,
				new Integer(ArrayUtil.getInt("AC_YEAR_SEQ",0,rs))},
			new int[] {java.sql.Types.TIMESTAMP,java.sql.Types.TIMESTAMP,Types.INTEGER},
			sql);

		if (!rs2.isEmpty())
			return MSG__PARTIAL;

		// 尚有未年結的月份
		sql = "select 'x' as TMP from  ac_month" +
              " where start_date<? and ac_year_seq=-1";
		// Any earlier month still tagged -1 means closing this range would leave a gap before it.
		RecordList rs3 = DBUtil.run(sql, start_date1);

		if (!rs3.isEmpty())
			return MSG__BROKEN;

		return "";
	}

	/**
	 * 求指定月份之中的會計年度序號(已經年結部份）
	 */
	public static int getMonth_posted_ac_year_seq(Timestamp start_date1,Timestamp start_date2)
	{
		String sql = "select distinct ac_year_seq from  ac_month" +
                 " where start_date>=? and start_date<=?";
		ArrayList rs = DBUtil.select(
			new String[] {"AC_YEAR_SEQ"},
			new int[] {Types.INTEGER},
			new Object[] {start_date1,start_date2},
			new int[] {java.sql.Types.TIMESTAMP,java.sql.Types.TIMESTAMP},
			sql);

		// Takes the first distinct sequence; callers use it only after checkPostConsistence has
		// returned "", so the range holds a single year.
		return ArrayUtil.getInt("AC_YEAR_SEQ",0,rs);
	}

	/**
	 * 取得會計年度內容
	 */
	public static ArrayList getYearInfo(int ac_year_seq)
	{
		// Lists the months tagged with the year in date order.
		String sql = "select ac_month_seq,start_date from ac_month" +
                 " where ac_year_seq=? order by start_date";
		return DBUtil.select(
			new String[] {"AC_MONTH_SEQ","START_DATE"},
			new int[] {Types.INTEGER,Types.TIMESTAMP},
			new Object[] {new Integer(ac_year_seq)},
			new int[] {Types.INTEGER},
			sql);
	}
}

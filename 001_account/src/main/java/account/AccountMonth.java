/*
 * Manages accounting month periods in the ac_month table. An instance loads one month's year link
 * and dates by sequence. The static insert and update methods write the month row, post the month
 * to the ledger and trial balance on the same connection, and then commit. Months are tied to a
 * year with postAcYearSeq and untied with unpostAcYearSeq. search lists months newest first, with
 * year name and lock flag, and getNextMonthStartDate proposes the next period to open.
 */
package account;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.beldatec.common.Config;

import util.ArrayUtil;
import util.RecordList;
import util.TimeUtil;

public class AccountMonth {
  /**
   * -1 and null remain when no row is loaded, and -1 is also the ac_year_seq of a month not yet
   * assigned to a year.
   */
  private int g_Ac_month_seq = -1;
  private int g_Ac_year_seq = -1;
  private Timestamp g_Start_date = null;
  private Timestamp g_End_date = null;
  private Timestamp g_Posting_date = null;

  public AccountMonth() {
  }

  /**
   * If no row matches ac_month_seq, load leaves the defaults unchanged.
   */
  public AccountMonth(int ac_month_seq) {
    g_Ac_month_seq = ac_month_seq;
    load();
  }

  public int getAc_month_seq() {
    return g_Ac_month_seq;
  }

  public int getAc_year_seq() {
    return g_Ac_year_seq;
  }

  public Timestamp getStart_date() {
    return g_Start_date;
  }

  public Timestamp getEnd_date() {
    return g_End_date;
  }

  public Timestamp getPosting_date() {
    return g_Posting_date;
  }

  public void setStart_date(Timestamp date) {
    g_Start_date = date;
  }

  public void setEnd_date(Timestamp date) {
    g_End_date = date;
  }

  private void load() {
    String sql = "select AC_YEAR_SEQ,START_DATE,END_DATE,POSTING_DATE " +
                 "from ac_month " +
                 "where AC_MONTH_SEQ=?";
    ArrayList rows = DBUtil.select(new String[]{
                                   "AC_YEAR_SEQ", "START_DATE", "END_DATE", "POSTING_DATE"}, new int[]{Types.INTEGER, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP}, new Object[]{
                                   new Integer(g_Ac_month_seq)}, new int[]{Types.INTEGER}, sql);
    if (!rows.isEmpty()) {
      g_Ac_year_seq = ArrayUtil.getInt("AC_YEAR_SEQ", 0, rows);
      g_Start_date = ArrayUtil.getTimestamp("START_DATE", 0, rows);
      g_End_date = ArrayUtil.getTimestamp("END_DATE", 0, rows);
      g_Posting_date = ArrayUtil.getTimestamp("POSTING_DATE", 0, rows);
    }
  }

  /**
   * The new month is stored with ac_year_seq -1 and the current time as posting date. post runs on
   * the same uncommitted connection, so getMonthInfo can read the row just written. Returns the
   * new sequence, or -1 if the connection reports failure after commit.
   */
  public static int insert(Timestamp start_date, Timestamp end_date) {
    String sql = "insert into ac_month(" +
                 "AC_MONTH_SEQ," +
                 "AC_YEAR_SEQ," +
                 "START_DATE," +
                 "END_DATE," +
                 "POSTING_DATE" +
                 ")" +
                 "values(?,?,?,?,?)";
    DBConn conn = new DBConn();
    int ac_month_seq = DBUtil.getNextValueFor("ac_month_seq", conn);
    java.sql.Timestamp posting_date = TimeUtil.getCurrentTimestamp();
    DBUtil.update(new Object[]{
                  new Integer(ac_month_seq),
                  new Integer(-1),
                  start_date,
                  end_date,
                  posting_date
    }, new int[]{
                  Types.INTEGER, Types.INTEGER, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP}, sql, conn);
    post(ac_month_seq, conn);
    conn.commit();
    return conn.isSuccessful() ? ac_month_seq : -1;
  }

  /**
   * Re-posting an existing month only refreshes POSTING_DATE; the period dates themselves are not
   * changed here.
   */
  public static int update(int ac_month_seq) {
    String sql = "update ac_month set " +
                 "POSTING_DATE=? " +
                 "where AC_MONTH_SEQ=?";
    DBConn conn = new DBConn();
    java.sql.Timestamp posting_date = TimeUtil.getCurrentTimestamp();
    DBUtil.update(new Object[]{
                  posting_date, new Integer(ac_month_seq)
    }, new int[]{Types.TIMESTAMP, Types.INTEGER}, sql, conn);
    post(ac_month_seq, conn);
    conn.commit();
    return conn.isSuccessful() ? ac_month_seq : -1;
  }

  /**
   * 過帳給分類帳及試算表
   */
  private static void post(int ac_month_seq, DBConn conn) {
    ArrayList rows = getMonthInfo(ac_month_seq, conn);
    Timestamp start_date = ArrayUtil.getTimestamp("START_DATE", 0, rows);
    Timestamp end_date = ArrayUtil.getTimestamp("END_DATE", 0, rows);
    AccountLedger.update(ac_month_seq, start_date, end_date, conn);
    AccountBalance.update(ac_month_seq, start_date, end_date, conn);
  }

  /**
   * Sets the year sequence of the months whose start date lies in the given range.
   */
  public static void postAcYearSeq(int ac_year_seq, Timestamp startFrom, Timestamp startTo, DBConn conn) {
    String sql = "update ac_month set " +
                 "ac_year_seq=? " +
                 "where start_date>=? and start_date<=?";
    DBUtil.update(new Object[]{
                  new Integer(ac_year_seq), startFrom, startTo
    }, new int[]{Types.INTEGER, Types.TIMESTAMP, Types.TIMESTAMP}, sql, conn);
  }

  /**
   * Clears the given year sequence from the months.
   */
  public static void unpostAcYearSeq(int ac_year_seq, DBConn conn) {
    String sql = "update ac_month set ac_year_seq=-1 where ac_year_seq=?";
    DBUtil.update(new Object[]{
                  new Integer(ac_year_seq)
    }, new int[]{Types.INTEGER}, sql, conn);
  }

  /**
   * The left join keeps months with no matching year, and each lock value is replaced by "是" when
   * it is "Y" and by an empty string otherwise.
   */
  public static RecordList search() {
    String sql = "select acm.ac_month_seq as ac_month_seq," +
                 "acm.start_date as start_date," +
                 "acm.end_date as end_date," +
                 "acm.posting_date as posting_date," +
                 "acy.name as year_name," +
                 "acy.lock as lock " +
                 "from ac_month acm " +
                 "left join ac_year acy on acm.ac_year_seq=acy.ac_year_seq " +
                 "order by acm.start_date desc";
    RecordList records = DBUtil.run(sql);
    for (int i = 0; i < records.size(); i++) {
      String lock = records.getS("lock", i);
      records.setS("lock", lock.equals("Y") ? "是" : "", i);
    }
    return records;
  }

  /**
   * Takes the newest START_DATE and moves it forward one month with TimeUtil.adjustMonth. When the
   * table is empty, it falls back to the configured startAcPeriod.
   */
  public static Timestamp getNextMonthStartDate() {
    String sql = "select START_DATE from ac_month order by START_DATE desc";
    ArrayList rows = DBUtil.select(new String[]{"START_DATE"}, new int[]{Types.TIMESTAMP}, sql);
    if (rows.isEmpty())
      return Config.getT(Config.startAcPeriod);
    else
      return TimeUtil.adjustMonth(ArrayUtil.getTimestamp("START_DATE", 0, rows), 1);
  }

  private static ArrayList getMonthInfo(int ac_month_seq, DBConn conn) {
    String sql = "select START_DATE,END_DATE from ac_month where AC_MONTH_SEQ=?";
    return DBUtil.select(new String[]{"START_DATE", "END_DATE"}, new int[]{Types.TIMESTAMP, Types.TIMESTAMP}, new Object[]{
                  new Integer(ac_month_seq)}, new int[]{Types.INTEGER}, sql, conn);
  }

  /**
   * Matches START_DATE exactly and returns -1 when no month starts at that timestamp.
   */
  public static int getAc_month_seq(Timestamp start_date) {
    String sql = "select AC_MONTH_SEQ " +
                 "from ac_month " +
                 "where START_DATE=?";
    ArrayList rows = DBUtil.select(new String[]{
                                   "AC_MONTH_SEQ"}, new int[]{Types.INTEGER}, new Object[]{start_date}, new int[]{Types.TIMESTAMP}, sql);
    return !rows.isEmpty() ? ArrayUtil.getInt("AC_MONTH_SEQ", 0, rows) : -1;
  }

  /**
   * True only when ac_month has no rows at all.
   */
  public static boolean isEmpty() {
    String sql = "select START_DATE from ac_month";
    RecordList records = DBUtil.run(sql);
    return records.isEmpty();
  }
}

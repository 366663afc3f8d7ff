/*
 * Keeps one venue booking request read from the venue_request table, plus static operations that
 * write, search and check that table. An instance reads its row in the constructor, and
 * resetForCopy or newFromActivity prepare its fields for a new request. Each of insert, update and
 * cancel opens its own DBConn, runs its statements on it, commits, and returns the seq, or -1 when
 * the connection reports failure. The overlap and equipment queries count only requests not
 * cancelled or rejected, and skip the request being edited. The email_status column links update,
 * getEmailRequests and updateEmailStatus to VenueRequestMailer: it goes to TBS on a status change
 * and to SENT once mailed.
 */
package org.beldatec.venue;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.beldatec.common.Constants;
import system.Lang;
import util.RecordList;
import system.SystemCode;
import util.TimeUtil;
import util.Tools;
import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;
import member.Member;

public class VenueRequest
{
  /**
   * Primary key of the row; -1 until set by the constructor, and set back to -1 by resetForCopy.
   */
  private int        g_Venue_Request_seq = -1;
  private int        g_Venue_seq         = -1;
  private String     g_Status            = "";
  private int        g_Member_seq        = -1;
  private Timestamp  g_Entry_date        = null;
  private int        g_Approve_user_seq  = -1;
  private String     g_Approve_name      = "";
  private Timestamp  g_Approve_date      = null;
  private Timestamp  g_Start_time        = null;
  private Timestamp  g_End_time          = null;
  private int        g_Member_group_seq  = -1;
  private String     g_Purpose           = "";
  private String     g_Remark            = "";
  private int        g_User_num          = 0;
  private String     g_Email_status      = "";

  /**
   * Codes stored in the status column; the overlap and availability queries ignore CL and RJ rows.
   */
  public static String STATUS__WA        = "WA";                // Wait for Approve
  public static String STATUS__AP        = "AP";                // Approved
  public static String STATUS__CL        = "CL";                // Cancelled
  public static String STATUS__RJ        = "RJ";                // Rejected


  /**
   * Pairs of status code and display label, which Tools.getStatusName uses to turn a code into its
   * label in search and in the notice mail.
   */
  public static Object[] STATUS_MAP      = { new String[] { STATUS__WA, Lang.set("待批核") },
                                             new String[] { STATUS__AP, Lang.set("已批核") },
                                             new String[] { STATUS__CL, Lang.set("已取消") },
                                             new String[] { STATUS__RJ, Lang.set("不批准") }
                                             };
  /**
   * Codes for the email_status column: update sets TBS, updateEmailStatus sets SENT, and
   * getEmailRequests selects only TBS rows.
   */
  public static String EMAIL_STATUS__NA  = "NA";
  public static String EMAIL_STATUS__TBS = "TBS";                // To Be Sent
  public static String EMAIL_STATUS__SENT = "SENT";

  public static Object[] EMAIL_STATUS_MAP = {
                                              new String[] { EMAIL_STATUS__NA, Lang.set("無") },
                                              new String[] { EMAIL_STATUS__TBS, Lang.set("待發送") },
                                              new String[] { EMAIL_STATUS__SENT, Lang.set("已發送") }
                                              };


  public VenueRequest()
  {
  }

  /**
   * Reads the row at once. If the seq matches nothing, the other fields keep their defaults
   * (status "", which the desktop dialog reads as a new request; seqs -1).
   */
  public VenueRequest( int venue_request_seq )
  {
    // The seq must be set before load, because load's query binds it.
    g_Venue_Request_seq = venue_request_seq;
    load( null );
  }

  public int getVenue_request_seq()
  {
    return g_Venue_Request_seq;
  }

  public int getVenue_seq()
  {
    return g_Venue_seq;
  }

  public String getStatus()
  {
    return g_Status;
  }

  public int getMember_seq()
  {
    return g_Member_seq;
  }

  public Timestamp getEntry_date()
  {
    return g_Entry_date;
  }

  public Timestamp getStart_time()
  {
    return g_Start_time;
  }

  public Timestamp getEnd_time()
  {
    return g_End_time;
  }

  public int getMember_group_seq()
  {
    return g_Member_group_seq;
  }

  public String getPurpose()
  {
    return g_Purpose;
  }

  public String getRemark()
  {
    return g_Remark;
  }

  public int getUser_num()
  {
    return g_User_num;
  }

  public String getEmail_status()
  {
    return g_Email_status;
  }

  private void load( DBConn conn )
  {
    String sql = "select * from venue_request where venue_request_seq=?";
    RecordList r = DBUtil.run( sql, g_Venue_Request_seq, conn );
    // No row leaves every default in place; the key matches at most one row, so only row 0 is
    // read.
    if ( !r.isEmpty() )
    {
      r.setCurrentRow( 0 );
      g_Venue_seq = r.getI( "venue_seq" );
      g_Status = r.getS( "status" );
      g_Member_seq = r.getI( "member_seq" );
      g_Entry_date = r.getT( "entry_date" );
      g_Start_time = r.getT( "start_time" );
      g_End_time = r.getT( "end_time" );
      g_Member_group_seq = r.getI( "member_group_seq" );
      g_Purpose = r.getS( "purpose" );
      g_Remark = r.getS( "remark" );
      g_User_num = r.getI( "user_num" );
      g_Email_status = r.getS( "email_status" );
    }
  }


  /**
   * Turns a loaded request into a new one with the same content: saving it inserts.
   */
  public void resetForCopy()
  {
    // Venue, member, times, group, purpose, remark and user count are left as they are, so the
    // copy keeps the same content.
    g_Venue_Request_seq = -1;
    g_Status = "";
    g_Entry_date = null;
  }

  /**
   * Fills a new request from an activity: its venue, the requesting member, the times on the
   * first activity date, the group and the number of users.
   */
  public void newFromActivity( int venue_seq, int member_seq, Timestamp start_time,
                               Timestamp end_time, int member_group_seq, int user_num )
  {
    g_Venue_seq = venue_seq;
    g_Member_seq = member_seq;
    g_Start_time = start_time;
    g_End_time = end_time;
    g_Member_group_seq = member_group_seq;
    g_User_num = user_num;
  }

  public static int insert( int venue_seq, String status, int member_seq, Timestamp entry_date,
                            Timestamp start_time, Timestamp end_time, int member_group_seq,
                            String purpose, String remark, int user_num,
                            RecordList request_equipment )
  {
    // email_status is not in the column list, so a new row gets the column default and no notice
    // mail is queued on insert.
    String sql = "insert into venue_request("
                 + " venue_request_seq,venue_seq,status,member_seq,entry_date,start_time,end_time,member_group_seq,purpose,remark,user_num"
                 + ")" + "values(?,?,?,?,?,?,?,?,?,?,?)";
    DBConn conn = new DBConn();
    // The seq is drawn on the same connection before the insert, so the request row and its
    // equipment rows share it and commit together.
    int venue_request_seq = DBUtil.getNextValueFor( "venue_request_seq", conn );
    DBUtil.run( sql, new Object[] { new Integer( venue_request_seq ), new Integer( venue_seq ),
                                   status, new Integer( member_seq ), entry_date, start_time,
                                   end_time, new Integer( member_group_seq ), purpose, remark,
                                   new Integer( user_num ) }, conn );
    VenueRequestEquipment.update( venue_request_seq, request_equipment, conn );
    conn.commit();
    // Returns the new seq, or -1 if the connection reports a failure.
    return conn.isSuccessful() ? venue_request_seq : -1;
  }

  public static int update( int venue_request_seq, int venue_seq, String status, int member_seq,
                            Timestamp entry_date, Timestamp start_time, Timestamp end_time,
                            int member_group_seq, String purpose, String remark, int user_num,
                            RecordList request_equipment )
  {
    String sql = "update venue_request set venue_seq=?,status=?,member_seq=?,entry_date=?,start_time=?,end_time=?,member_group_seq=?,purpose=?,remark=?,user_num=?"
                 + " where venue_request_seq=?";
    DBConn conn = new DBConn();
    // A change of status queues the member's notice mail, which VenueRequestMailer sends.
    DBUtil.run( "update venue_request set email_status=? where venue_request_seq=? and status<>?",
                new Object[] { EMAIL_STATUS__TBS, new Integer( venue_request_seq ), status }, conn );
    // This must run after the email_status update above, which compares the stored status with the
    // new one. Stored WA saved as AP gives "WA<>AP", which is true, so TBS is set; once this line
    // has written AP, saving AP again queues nothing.
    DBUtil.run( sql, new Object[] { new Integer( venue_seq ), status, new Integer( member_seq ),
                                   entry_date, start_time, end_time,
                                   new Integer( member_group_seq ), purpose, remark,
                                   new Integer( user_num ), new Integer( venue_request_seq ) },
                conn );
    // The equipment list is written on the same connection, so it is committed or lost together
    // with the row.
    VenueRequestEquipment.update( venue_request_seq, request_equipment, conn );
    conn.commit();
    return conn.isSuccessful() ? venue_request_seq : -1;

  }

  public static int cancel( int venue_request_seq )
  {
    // Only the status changes; email_status is left alone, so cancelling through this method
    // queues no notice mail.
    String sql = "update venue_request set status='" + STATUS__CL + "'"
                 + " where venue_request_seq=?";
    DBConn conn = new DBConn();
    DBUtil.run( sql, venue_request_seq, conn );
    conn.commit();
    return conn.isSuccessful() ? venue_request_seq : -1;
  }

  public static RecordList search( int venue_seq, Timestamp start_date, Timestamp end_date,
                                   int member_seq, boolean show_all_status )
  {
    // The end bound goes one day past end_date through adjustDate, so a request ending any time on
    // end_date still passes "end_time<?".
    SQLWhereClause clause = new SQLWhereClause( "and", new String[] { "vr.venue_seq=?",
                                                                     "vr.start_time>=?",
                                                                     "vr.end_time<?",
                                                                     "vr.member_seq=?" },
                                                new Object[] { venue_seq, start_date,
                                                              TimeUtil.adjustDate( end_date, 1 ),
                                                              member_seq } );
    // start_time is read twice: "date" keeps the full timestamp, while start_time is later
    // rewritten as a time string. status_code keeps the raw code after status is replaced by its
    // label.
    String sql = "select vr.venue_request_seq,vr.start_time as date,vr.start_time,vr.end_time,vr.user_num,"
                 + "vn.name as venue_name,mg.name as member_group_name,mc.name as purpose"
                 + Member.getSelectDisplayNameShortSQL() + ",vr.status"
                 + ",vr.status as status_code"
                 + " from"
                 + " venue_request vr"
                 + ",venue vn"
                 + ",member mb"
                 + ",member_group mg"
                 + ",master_code mc"
                 + " where"
                 + " vr.venue_seq=vn.venue_seq"
                 + " and vr.member_group_seq=mg.member_group_seq"
                 + " and vr.member_seq=mb.member_seq"
                 + " and vr.purpose=mc.code"
                 + ( ! show_all_status ? ( " and (vr.status='" + STATUS__WA + "' or vr.status='"
                                           + STATUS__AP + "')" ) : "" )
                 + clause.getConds()
                 + " order by vr.start_time desc,vn.name" + Constants.LIST_LIMIT;
    RecordList r = DBUtil.run( sql, clause.getPrepValues() );
    // Rewrites each row in place: status becomes its label, and start_time and end_time become
    // time-of-day strings.
    for ( int i = 0; i < r.size(); i ++ )
    {
      r.setCurrentRow( i );
      r.setS( "status", Tools.getStatusName( STATUS_MAP, r.getS( "status" ) ) );
      r.setS( "start_time", TimeUtil.getStringByTime( r.getT( "start_time" ) ) );
      r.setS( "end_time", TimeUtil.getStringByTime( r.getT( "end_time" ) ) );
    }
    return r;
  }

  /**
   * Lists live requests for the same venue whose time range overlaps start_time to end_time. The
   * request with the given seq is left out, so an edited request does not clash with itself.
   */
  public static RecordList getOverlappedRequests( int venue_request_seq, int venue_seq,
                                                  Timestamp start_time, Timestamp end_time )
  {
    String sql = "select mc.name as purpose,vnr.start_time as start_time,vnr.end_time as end_time,vnr.user_num"
                 + Member.getSelectDisplayNameShortSQL() + " from"
                 + " venue_request vnr" + ",master_code mc" + ",member mb" + " where"
                 + " vnr.venue_request_seq<>?" + " and vnr.venue_seq=?"
                 + " and vnr.purpose=mc.code" + " and vnr.member_seq=mb.member_seq"
                 + " and vnr.status<>'" + STATUS__CL + "'" + " and vnr.status<>'" + STATUS__RJ
                 + "'"
                 + " and("
                 + "  (?<=vnr.start_time and vnr.start_time<?)" + "  or"
                 + "  (?<vnr.end_time and vnr.end_time<=?)" + "  or"
                 + "  (vnr.start_time<=? and ?<=vnr.end_time)"
                 + " )";
    // The bound values follow the order of the placeholders: two seqs, then start and end three
    // times.
    return DBUtil.run( sql, new Object[] { venue_request_seq, venue_seq, start_time, end_time,
                                          start_time, end_time, start_time, end_time } );
  }

  public static RecordList getVenueEquipments( int venue_seq )
  {
    // Returns the venue's own active equipment plus the shared items stored under
    // Venue.FREE_EQUIPMENT_SEQ.
    String sql = "select venue_seq,venue_equipment_seq,name from venue_equipment where (venue_seq=? or venue_seq="
                 + Venue.FREE_EQUIPMENT_SEQ + ")"
                 + " and status='" + SystemCode.STATUS__A + "'"
                 + " order by venue_seq desc,name";
    RecordList r = DBUtil.run( sql, venue_seq );

    for ( int i = 0; i < r.size(); i ++ )
    {
      r.setCurrentRow( i );
      // Shared items get a label suffix so the two kinds can be told apart in one list.
      if ( r.getI( VenueEquipment.VENUE_SEQ ) == Venue.FREE_EQUIPMENT_SEQ )
      {
        r.setS( VenueEquipment.NAME, r.getS( VenueEquipment.NAME ) + Lang.set( "(共用設備)" ) );
      }
    }
    return r;
  }

  public static double getEquipmentAvailQty( int venue_request_seq, int venue_equipment_seq,
                                             Timestamp start_time, Timestamp end_time )
  {
    // Stock minus the quantities booked by every live request overlapping the period, other than
    // this one. All overlapping bookings are summed, even ones that do not overlap each other:
    // stock 10 with bookings of 3 and 4 gives 3.
    String sql = "select vne.qty-sum(vnre.qty) as avail_qty"
                 + " from"
                 + " venue_equipment vne"
                 + ",venue_request vnr"
                 + ",venue_request_equipment vnre"
                 + " where"
                 + " vnr.venue_request_seq<>?"
                 + " and vnr.venue_request_seq=vnre.venue_request_seq"
                 + " and vnre.venue_equipment_seq=?"
                 + " and vnre.venue_equipment_seq=vne.venue_equipment_seq"
                 + " and vnr.status<>'" + STATUS__CL + "'"
                 + " and vnr.status<>'" + STATUS__RJ + "'" + " and("
                 + "  (?<=vnr.start_time and vnr.start_time<?)"
                 + "  or" + "  (?<vnr.end_time and vnr.end_time<=?)"
                 + "  or" + "  (vnr.start_time<=? and ?<=vnr.end_time)"
                 + " )"
                 + " group by vne.qty,vne.venue_equipment_seq";
    RecordList r = DBUtil.run( sql, new Object[] { venue_request_seq, venue_equipment_seq,
                                                  start_time, end_time, start_time, end_time,
                                                  start_time, end_time } );
    // When no live request books the item in the period, the query returns no row, so the full
    // stock from venue_equipment is returned.
    if ( r.isEmpty() )
    {
      return VenueEquipment.getEquipment( venue_equipment_seq ).getD( VenueEquipment.QTY, 0 );
    } else
    {
      return r.getD( "avail_qty", 0 );
    }

  }

  /**
   * The quantity of the equipment left on every one of the dates (dd/MM/yyyy), each from
   * start_time to end_time (HH:mm): the smallest getEquipmentAvailQty of the days. Without dates
   * it is the full stock.
   */
  public static double getMaxEqAvailQtyOfDays( int venue_request_seq, int venue_equipment_seq,
                                               ArrayList dates, String start_time,
                                               String end_time )
  {
    // Starts from the full stock, so an empty date list returns the stock unchanged.
    double max_qty = VenueEquipment.getEquipment( venue_equipment_seq ).getD( VenueEquipment.QTY, 0 );
    for ( int i = 0; i < dates.size(); i ++ )
    {
      // Each date must be a String, or the cast throws ClassCastException.
      String date = (String) dates.get( i );
      // Keeps the lowest availability across the days: with stock 10, day 1 at 6 and day 2 at 4,
      // the result is 4.
      max_qty = Math.min( max_qty, getEquipmentAvailQty( venue_request_seq, venue_equipment_seq,
                                                         TimeUtil.getDateByString( date, start_time ),
                                                         TimeUtil.getDateByString( date, end_time ) ) );
    }
    return max_qty;
  }

  public static void updateEmailStatus( int venue_request_seq )
  {
    // Setting SENT drops the row from getEmailRequests, so the mailer does not send it again.
    String sql = "update venue_request set email_status=? where venue_request_seq=?";
    DBUtil.run( sql, new Object[] { EMAIL_STATUS__SENT, venue_request_seq } );
  }

  public static RecordList getEmailRequests()
  {
    // Selects every request waiting for a notice, whatever its status, with the member's full
    // display name and email for the mailer.
    String sql = "select "
                 + " vr.venue_request_seq"
                 + ",vn.name as venue"
                 + ",vr.start_time"
                 + ",vr.end_time"
                 + ",mg.name as member_group"
                 + ",vr.user_num"
                 + ",mc.name as purpose"
                 + ",vr.remark"
                 + ",vr.status"
                 + Member.getSelectDisplayNameSQL() + ",mb.email"
                 + " from" + " venue_request vr" + ",venue vn" + ",master_code mc"
                 + ",member_group mg" + ",member mb" + " where" + " vr.venue_seq=vn.venue_seq"
                 + " and vr.purpose=mc.code"
                 + " and vr.member_group_seq=mg.member_group_seq"
                 + " and vr.member_seq=mb.member_seq"
                 + " and vr.email_status='" + EMAIL_STATUS__TBS + "'";
    return DBUtil.run( sql );
  }
}

/*
 * Reads and writes activity rows and returns filtered activity lists for display. An instance
 * holds one row, filled by the constructor that takes an activity_seq. The static insert and
 * update write that row and the activity's member groups through one DBConn and commit once,
 * returning the seq, or -1 when the connection reports failure. search joins activities with their
 * member groups, type names from master_code and venue names, then swaps each status code for its
 * display label from STATUS_MAP.
 */
package attendance;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.sql.Timestamp;
import java.util.ArrayList;

import system.Lang;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class Activity
{
    /**
     * -1 marks an activity that has no stored row yet; the no-arg constructor keeps it, and
     * resetActivit_seq puts it back so callers treat a loaded activity as new.
     */
    private int       g_Activity_seq      = -1;
    private String    g_Type              = "";
    private String    g_Status            = "";
    private String    g_Name              = "";
    private String    g_Lecturer          = "";
    private Timestamp g_Date              = null;
    private Timestamp g_Start_time        = null;
    private Timestamp g_End_time          = null;
    private Timestamp g_Late_time         = null;
    private Timestamp g_Start_record_time = null;
    private Timestamp g_End_record_time   = null;
    private int       g_Venue_seq         = -1;
    private String    g_Remark            = "";

    /**
     * Status codes stored in activity.status; going by the labels in STATUS_MAP, CP is confirmed
     * and CL is cancelled.
     */
    public static String   STATUS__CP     = "CP";
    public static String   STATUS__CL     = "CL";

    /**
     * Each entry is a two-element String[] of {code, display label}; Tools.getStatusName and
     * Tools.getStatusItem look codes up in it, and search uses it to turn stored codes into
     * labels.
     */
    public static Object[] STATUS_MAP     = {
            new String[] { STATUS__CP, Lang.set("已確定") },
            new String[] { STATUS__CL, Lang.set("已取消") }
    };

    public Activity() {
    }

    /**
     * Stores the seq before calling load, because load uses it as the query key; if no row
     * matches, every other field keeps its default ("", null or -1).
     */
    public Activity(int activity_seq) {
        g_Activity_seq = activity_seq;
        load(); }

    public int       getActivity_seq()      { return g_Activity_seq;      }

    public String    getType()              { return g_Type;              }

    public String    getStatus()            { return g_Status;            }

    public String    getName()              { return g_Name;              }

    public String    getLecturer()          { return g_Lecturer;          }

    public Timestamp getDate()              { return g_Date;              }

    public Timestamp getStart_time()        { return g_Start_time;        }

    public Timestamp getEnd_time()          { return g_End_time;          }

    public Timestamp getLate_time()         { return g_Late_time;         }

    public Timestamp getStart_record_time() { return g_Start_record_time; }

    public Timestamp getEnd_record_time()   { return g_End_record_time;   }

    public int       getVenue_seq()         { return g_Venue_seq;         }

    public String    getRemark()            { return g_Remark;            }

    /**
     * Used when copying an activity: with the seq back at -1, ActivityInfoDialog treats the copy
     * as new.
     */
    public void resetActivit_seq()          { g_Activity_seq = -1;        }

    public void resetDate()                 { g_Date = null;              }

    private void load() {
        String sql = "select * from activity where activity_seq=?";
        RecordList r = DBUtil.run(sql, g_Activity_seq);
        if (!r.isEmpty()) {
            // The query matches on the key, so at most one row is expected and only row 0 is read.
            r.setCurrentRow(0);
            g_Type              = r.getS("type");
            g_Status            = r.getS("status");
            g_Name              = r.getS("name");
            g_Lecturer          = r.getS("lecturer");
            g_Date              = r.getT("date");
            g_Start_time        = r.getT("start_time");
            g_End_time          = r.getT("end_time");
            g_Late_time         = r.getT("late_time");
            g_Start_record_time = r.getT("start_record_time");
            g_End_record_time   = r.getT("end_record_time");
            // A venue_seq of -1 is left only when no row was found; otherwise it is whatever the
            // stored row holds.
            g_Venue_seq         = r.getI("venue_seq");
            g_Remark            = r.getS("remark");
        }
    }

    public static int insert(String    type,
                             String    status,
                             String    name,
                             String    lecturer,
                             Timestamp date,
                             Timestamp start_time,
                             Timestamp end_time,
                             Timestamp late_time,
                             Timestamp start_record_time,
                             Timestamp end_record_time,
                             int       venue_seq,
                             String    remark,
                             RecordList member_groups)
    {
        String sql = "insert into activity("+
                           " activity_seq,"+
                           "type,"+
                           "status,"+
                           "name,"+
                           "lecturer,"+
                           "date,"+
                           "start_time,"+
                           "end_time,"+
                           "late_time,"+
                           "start_record_time,"+
                           "end_record_time,"+
                           "venue_seq,"+
                           "remark"+
                           ")values("+
                           "?,?,?,?,?,?,"+
                           "?,?,?,?,?,?,"+
                           "?)";

        // One connection carries the seq fetch, the activity insert and the member-group write, so
        // the single commit below covers all three.
        DBConn conn = new DBConn();
        // The seq comes from DBUtil's sequence "activity_seq" and is written explicitly into the
        // row, which is why the insert lists activity_seq as its first column.
        int activity_seq = DBUtil.getNextValueFor("activity_seq", conn);
        Tools.genIDs("A", 4, activity_seq);
        // The 13 values must stay in the same order as the 13 columns and placeholders above;
        // venue_seq is autoboxed.
        Object[] pvs = {new Integer(activity_seq),
                        type,
                        status,
                        name,
                        lecturer,
                        date,
                        start_time,
                        end_time,
                        late_time,
                        start_record_time,
                        end_record_time,
                        venue_seq,
                        remark};
        DBUtil.run(sql, pvs, conn);
        ActivityMemberGroup.update(activity_seq, member_groups, conn);
        conn.commit();
        // Success is judged from the connection state after commit; a caller receives -1 instead
        // of an exception when any step failed.
        return conn.isSuccessful() ? activity_seq : -1;
    }

    /**
     * Overwrites every column of the row with the given values, so callers must pass the full set,
     * not only the changed fields, then rewrites the member groups on the same connection.
     */
    public static int update(int activity_seq,
                             String    type,
                             String    status,
                             String    name,
                             String    lecturer,
                             Timestamp date,
                             Timestamp start_time,
                             Timestamp end_time,
                             Timestamp late_time,
                             Timestamp start_record_time,
                             Timestamp end_record_time,
                             int       venue_seq,
                             String    remark,
                             RecordList member_groups)
    {
        String sql = "update activity set "+
                     "type=?,"+
                     "status=?,"+
                     "name=?,"+
                     "lecturer=?,"+
                     "date=?,"+
                     "start_time=?,"+
                     "end_time=?,"+
                     "late_time=?,"+
                     "start_record_time=?,"+
                     "end_record_time=?,"+
                     "venue_seq=?,"+
                     "remark=?"+
                     " where activity_seq=?";

        DBConn conn = new DBConn();
        // activity_seq comes last here because it fills the where-clause placeholder that follows
        // the twelve set placeholders.
        Object[] pvs = {type,
                        status,
                        name,
                        lecturer,
                        date,
                        start_time,
                        end_time,
                        late_time,
                        start_record_time,
                        end_record_time,
                        venue_seq,
                        remark,
                        new Integer(activity_seq)};
        DBUtil.run(sql, pvs, conn);
        ActivityMemberGroup.update(activity_seq, member_groups, conn);
        conn.commit();
        return conn.isSuccessful() ? activity_seq : -1;
    }

    public static ArrayList search(String name,
                                   String type,
                                   Timestamp start_date,
                                   Timestamp end_date,
                                   ArrayList member_group_seqs) {
        // Each condition is paired by position with the value below it; the date range is ac.date
        // >= start_date and ac.date strictly less than TimeUtil.adjustDate(end_date, 1).
        SQLWhereClause clause = new SQLWhereClause("and",
                      new String[]{"lower(ac.name) like lower(?)",
                                   "ac.type = ?",
                                   "ac.date>=?",
                                   "ac.date<?"},
                      new Object[]{Tools.pad(name),
                                   type,
                                   start_date,
                                   TimeUtil.adjustDate(end_date, 1)});
        // Joining activity_member_group yields one row per matching group, so distinct collapses
        // an activity that belongs to several of the requested groups into one row; results are
        // newest first and capped at 1000 rows.
        String sql =
                "select distinct ac.activity_seq,ac.name,mc.name as type,"+
                "ac.status,ac.date,ac.date as week,"+
                "ac.start_time,ac.end_time,vn.name as venue"+
                " from activity as ac,"+
                      "activity_member_group as amg,"+
                      "master_code as mc,"+
                      "venue vn"+
                " where ac.activity_seq=amg.activity_seq"+
                  " and ac.type=mc.code"+
                  " and ac.venue_seq=vn.venue_seq"+
                  " and amg.member_group_seq in"+
                      DBUtil.getSQLInValues(member_group_seqs)+
                      clause.getConds()+
                " order by ac.date desc"+
                " limit 1000";
        // Only the clause's values are bound, in the same order as its conditions appear in the
        // text.
        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        // The stored codes CP and CL in the status column are replaced by their labels, one call
        // per code; any other code is left as stored.
        r.replaceColValue("status",
                          STATUS__CP,
                          Tools.getStatusName(STATUS_MAP, STATUS__CP));
        r.replaceColValue("status",
                          STATUS__CL,
                          Tools.getStatusName(STATUS_MAP, STATUS__CL));
        return r;
    }
}

package attendance;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;

import member.Member;

import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

/**
 * Attendance records of activities: one row per member and time taken (a member may have several
 * times in one activity). A row without in_time is an absence, or an exempted one when exempt is
 * Y.
 */
public class Attendance
{
    //db column names
    public static String MEMBER_SEQ = "member_seq";
    public static String IN_TIME    = "in_time";
    public static String EXEMPT     = "exempt";
    public static String REMARK     = "remark";

    /**
     * The records of an activity: member_seq, member_id, display_name, in_time, exempt, remark;
     * by member and time.
     */
    public static RecordList getAttendanceList(int activity_seq) {
        String sql = "select atd.member_seq,mb.member_id"+Member.getSelectDisplayNameSQL()+
                     ",atd.in_time,atd.exempt,atd.remark"+
                     " from attendance atd,member mb"+
                     " where atd.member_seq=mb.member_seq"+
                     " and atd.activity_seq=?"+
                     " order by mb.member_id,atd.in_time";
        return DBUtil.run(sql, activity_seq);
    }

    public static boolean existActivityAttendance(int activity_seq) {
        return !DBUtil.run("select 'x' from attendance where activity_seq=? limit 1", activity_seq).isEmpty();
    }

    /**
     * Replaces the records of the activity with items, and the groups' headcounts with those of
     * amgs, in one commit.
     */
    public static void update(int activity_seq, RecordList items, RecordList amgs) {
        DBConn conn = new DBConn();
        DBUtil.run("delete from attendance where activity_seq=?", activity_seq, conn);
        insert(activity_seq, items, conn);
        ActivityMemberGroup.update(activity_seq, amgs, conn);
        conn.commit();
    }

    /**
     * Adds the records checkImport gave to those the activity has.
     */
    public static void insertImport(Activity activity, RecordList records) {
        DBConn conn = new DBConn();
        insert(activity.getActivity_seq(), records, conn);
        conn.commit();
    }

    private static void insert(int activity_seq, RecordList items, DBConn conn) {
        String sql = "insert into attendance(activity_seq,member_seq,in_time,exempt,remark) values(?,?,?,?,?)";
        for (int i=0; i<items.size(); i++) {
            items.setCurrentRow(i);
            Object[] pvs = {activity_seq,
                            items.getI(MEMBER_SEQ),
                            items.getT(IN_TIME),
                            items.getS(EXEMPT),
                            items.getS(REMARK)};
            DBUtil.run(sql, pvs, conn);
        }
    }

    /**
     * The activities a member has records of, newest first: type (name), name, date, week,
     * start_time and in_time (as HH:mm text). An empty type and null dates leave that filter out.
     */
    public static ArrayList getMemberAttendance(int member_seq, String type, Timestamp start_date, Timestamp end_date) {
        SQLWhereClause clause = new SQLWhereClause("and",
                      new String[]{"atd.member_seq=?",
                                   "ac.type=?",
                                   "ac.date>=?",
                                   "ac.date<?"},
                      new Object[]{member_seq,
                                   type,
                                   start_date,
                                   TimeUtil.adjustDate(end_date, 1)});
        String sql = "select mc.name as type,ac.name,ac.date,ac.date as week,ac.start_time,atd.in_time"+
                     " from attendance atd,activity ac,master_code mc"+
                     " where atd.activity_seq=ac.activity_seq"+
                     " and ac.type=mc.code"+
                     clause.getConds()+
                     " order by ac.date desc,atd.in_time";
        RecordList r = DBUtil.run(sql, clause.getPrepValues());
        for (int i=0; i<r.size(); i++) {
            r.setS("start_time", TimeUtil.getStringByTime(r.getT("start_time", i)), i);
            r.setS("in_time", TimeUtil.getStringByTime(r.getT("in_time", i)), i);
        }
        return r;
    }

    /**
     * Checks an attendance file for the activity: a text file (UTF-8) of lines
     * "member_id,dd/MM/yyyy HH:mm". Lines that cannot be read or whose member_id is unknown are
     * left out; a time outside the activity's record time is kept. Every such line is told in the
     * warning.
     *
     * @return {warning text, "" when every line is right; RecordList of the records to import}
     */
    public static Object[] checkImport(File file, Activity activity) {
        StringBuilder msg = new StringBuilder();
        RecordList records = new RecordList(new String[]{MEMBER_SEQ, IN_TIME, EXEMPT, REMARK});
        RecordList members = DBUtil.run("select member_seq,member_id from member");
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            int line_no = 0;
            for (String line; (line = in.readLine()) != null; ) {
                line_no++;
                if (line.trim().equals(""))
                    continue;
                String[] fields = line.split(",");
                String[] date_time = fields.length == 2 ? fields[1].trim().split(" +") : new String[0];
                Timestamp in_time = date_time.length == 2 ? TimeUtil.getDateByString(date_time[0], date_time[1]) : null;
                if (in_time == null) {
                    msg.append(Lang.set("第" + line_no + "行格式錯誤: ")).append(line).append("\n");
                    continue;
                }
                int idx = members.indexOf("member_id", fields[0].trim());
                if (idx == -1) {
                    msg.append(Lang.set("第" + line_no + "行的會眾編號不存在: ")).append(fields[0].trim()).append("\n");
                    continue;
                }
                if (in_time.before(activity.getStart_record_time()) || in_time.after(activity.getEnd_record_time()))
                    msg.append(Lang.set("第" + line_no + "行的時間不在點到時間內: ")).append(line).append("\n");
                records.addItem(new Object[]{members.getI("member_seq", idx), in_time, SystemCode.YN__N, ""});
            }
        } catch (IOException e) {
            Tools.writeError(e);
            msg.append(Lang.set("無法讀取檔案: ")).append(file.getName()).append("\n");
        }
        return new Object[]{msg.toString(), records};
    }
}

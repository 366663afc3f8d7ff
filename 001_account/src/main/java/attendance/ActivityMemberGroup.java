package attendance;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import member.Member;

import util.RecordList;
import util.Tools;

/**
 * The member groups taking part in one activity, each with its headcount: the attendance counted
 * for the group beyond its members' own records.
 */
public class ActivityMemberGroup
{
    public static String HEADCOUNT = "headcount";

    private RecordList g_Items = null;

    /**
     * Reads the groups of the activity: member_group_seq, name, headcount.
     */
    public ActivityMemberGroup(int activity_seq) {
        String sql = "select amg.member_group_seq,mg.name,amg.headcount"+
                     " from activity_member_group amg,member_group mg"+
                     " where amg.member_group_seq=mg.member_group_seq"+
                     " and amg.activity_seq=?"+
                     " order by mg.display_seq,mg.name";
        g_Items = DBUtil.run(sql, activity_seq);
    }

    public RecordList getItems()  { return g_Items; }

    /**
     * Sets every headcount to 0, for an activity copied from this one.
     */
    public void resetHeadcount() {
        for (int i=0; i<g_Items.size(); i++)
            g_Items.setI(HEADCOUNT, 0, i);
    }

    /**
     * Replaces the groups of the activity with member_groups (member_group_seq, headcount). The
     * caller commits conn.
     */
    public static void update(int activity_seq, RecordList member_groups, DBConn conn) {
        DBUtil.run("delete from activity_member_group where activity_seq=?", activity_seq, conn);
        String sql = "insert into activity_member_group(activity_seq,member_group_seq,headcount) values(?,?,?)";
        for (int i=0; i<member_groups.size(); i++) {
            Object[] pvs = {activity_seq,
                            member_groups.getI("member_group_seq", i),
                            member_groups.getI(HEADCOUNT, i)};
            DBUtil.run(sql, pvs, conn);
        }
    }

    /**
     * Members of the activity's groups on the activity date, one row each: member_seq, member_id,
     * display_name. name ("" for all) is looked for in either name; member_group_seq (-1 for all)
     * keeps one of the groups.
     */
    public static RecordList getMemberInAllowedGroup(int activity_seq, String name, int member_group_seq) {
        SQLWhereClause clause = new SQLWhereClause("and",
                      new String[]{"ac.activity_seq=?",
                                   "lower(coalesce(mb.name1,'')||' '||coalesce(mb.name2,'')) like lower(?)",
                                   "mgm.member_group_seq=?"},
                      new Object[]{activity_seq,
                                   Tools.pad(name),
                                   member_group_seq});
        String sql = "select distinct mb.member_seq,mb.member_id"+Member.getSelectDisplayNameSQL()+
                     " from activity ac,activity_member_group amg,member_group_member mgm,member mb"+
                     " where ac.activity_seq=amg.activity_seq"+
                     " and amg.member_group_seq=mgm.member_group_seq"+
                     " and mgm.member_seq=mb.member_seq"+
                     " and mgm.start_date<=ac.date"+
                     " and mgm.end_date>=ac.date"+
                     clause.getConds()+
                     " order by mb.member_id";
        return DBUtil.run(sql, clause.getPrepValues());
    }
}

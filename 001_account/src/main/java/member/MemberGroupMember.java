package member;

import database.DBConn;
import database.DBUtil;

import java.sql.Timestamp;

import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;

/**
 * 群組會眾 (table member_group_member): a member's time in a group, from start_date to end_date.
 * Ended rows are kept; a member has at most one row in a group that has not ended.
 */
public class MemberGroupMember
{
  //db column names
  public static final String MEMBER_GROUP_SEQ = "member_group_seq";
  public static final String MEMBER_SEQ = "member_seq";
  public static final String START_DATE = "start_date";
  public static final String END_DATE = "end_date";
  public static final String REMARK = "remark";

  private RecordList g_Items;

  /**
   * Every row of the group, with the member's display_name, by display name.
   */
  public MemberGroupMember(int member_group_seq)
  {
    String sql = "select mgm.*,mb.member_id" + Member.getSelectDisplayNameSQL()
               + " from member_group_member mgm,member mb"
               + " where mgm.member_seq=mb.member_seq and mgm.member_group_seq=?"
               + Member.getOrderByDisplayNameSQL();
    g_Items = DBUtil.run(sql, member_group_seq);
  }

  public RecordList getItems()
  {
    return g_Items;
  }

  /**
   * Sets "expired" ("Y"/"N") on every row: "Y" when its end date is before today.
   */
  public static void markExpired(RecordList rows)
  {
    Timestamp today = TimeUtil.getCurrentDate();
    for (int i = 0; i < rows.size(); i++)
    {
      Timestamp end_date = rows.getT(END_DATE, i);
      rows.setS("expired", end_date != null && end_date.before(today) ? "Y" : "N", i);
    }
  }

  /**
   * A new row of the group for the member, with an empty remark.
   */
  public static ComparableHashMap createMemberHashMap(int member_group_seq, Integer member_seq, Timestamp start_date,
                                                      Timestamp end_date)
  {
    ComparableHashMap row = new ComparableHashMap();
    row.put(MEMBER_GROUP_SEQ, member_group_seq);
    row.put(MEMBER_SEQ, member_seq);
    row.put(START_DATE, start_date);
    row.put(END_DATE, end_date);
    row.put(REMARK, "");
    return row;
  }

  /**
   * Every group row of the member, with the group's name and "expired".
   */
  public static RecordList getMemberAllGroup(int member_seq)
  {
    String sql = "select mgm.*,mg.name from member_group_member mgm,member_group mg"
               + " where mgm.member_group_seq=mg.member_group_seq and mgm.member_seq=?"
               + " order by mgm.member_group_seq,mgm.start_date";
    RecordList r = DBUtil.run(sql, member_seq);
    markExpired(r);
    return r;
  }

  /**
   * The group's rows (ended ones too) of the members whose id and name contain the texts:
   * member_seq, member_id, display_name, start_date, end_date, selected ("N").
   */
  public static RecordList getMemberInGroup(int member_group_seq, String name, String member_id)
  {
    String sql = "select mgm.member_seq,mb.member_id" + Member.getSelectDisplayNameSQL()
               + ",mgm.start_date,mgm.end_date,'N' as selected"
               + " from member_group_member mgm,member mb"
               + " where mgm.member_seq=mb.member_seq and mgm.member_group_seq=?"
               + " and lower(coalesce(mb.name1,'')||' '||coalesce(mb.name2,'')||' '||coalesce(mb.official_name,'')) like ?"
               + " and coalesce(mb.member_id,'') like ?"
               + Member.getOrderByDisplayNameSQL();
    return DBUtil.run(sql, new Object[]{member_group_seq, "%" + name.toLowerCase() + "%", "%" + member_id + "%"});
  }

  /**
   * The members not ended in the group, and the member member_seq whatever its rows (the one
   * already chosen): member_seq, member_id, official_name, display_name.
   */
  public static RecordList getActiveMembersInGroup(int member_group_seq, int member_seq)
  {
    String sql = "select mb.member_seq,mb.member_id,mb.official_name" + Member.getSelectDisplayNameSQL()
               + " from member mb where mb.member_seq=? or exists (select 'x' from member_group_member mgm"
               + " where mgm.member_seq=mb.member_seq and mgm.member_group_seq=? and mgm.end_date>=curdate())"
               + Member.getOrderByDisplayNameSQL();
    return DBUtil.run(sql, new Object[]{member_seq, member_group_seq});
  }

  /**
   * The number of members in the group; active_only: only those not ended.
   */
  public static int getGroupMemberNum(int member_group_seq, boolean active_only)
  {
    String sql = "select count(distinct member_seq) as num from member_group_member where member_group_seq=?"
               + (active_only ? " and end_date>=curdate()" : "");
    return DBUtil.run(sql, member_group_seq).getI("num", 0);
  }

  /**
   * Replaces the rows of the group with the given rows.
   */
  public static void update(int member_group_seq, RecordList rows)
  {
    DBConn conn = new DBConn();
    DBUtil.run("delete from member_group_member where member_group_seq=?", member_group_seq, conn);
    String sql = "insert into member_group_member(member_group_seq,member_seq,start_date,end_date,remark) values (?,?,?,?,?)";
    for (int i = 0; i < rows.size(); i++)
      DBUtil.run(sql, new Object[]{member_group_seq, rows.getI(MEMBER_SEQ, i), rows.getT(START_DATE, i),
          rows.getT(END_DATE, i), rows.getS(REMARK, i)}, conn);
    conn.commit();
  }
}

package member;

import database.DBUtil;

import java.sql.Timestamp;

import util.ComparableHashMap;
import util.RecordList;

/**
 * 會眾群組 (table member_group): a tree under the root group, which holds all members. A group is
 * active until its end date has passed.
 */
public class MemberGroup
{
  public static final int ROOT_GROUP_SEQ = 1;

  private int g_Member_group_seq = -1;
  private RecordList g_Data; // one row of member_group

  public MemberGroup(int member_group_seq)
  {
    g_Member_group_seq = member_group_seq;
    g_Data = DBUtil.run("select * from member_group where member_group_seq=?", member_group_seq);
    if (g_Data.isEmpty())
      g_Data.add(new ComparableHashMap());
  }

  public int getMember_group_seq()   { return g_Member_group_seq; }
  public int getParent_group_seq()   { return g_Data.getI("parent_group_seq"); }
  public String getName()            { return g_Data.getS("name"); }
  public Timestamp getStart_date()   { return g_Data.getT("start_date"); }
  public Timestamp getEnd_date()     { return g_Data.getT("end_date"); }
  public int getDisplay_seq()        { return g_Data.getI("display_seq"); }

  /**
   * "" for an unknown group.
   */
  public static String getName(int member_group_seq)
  {
    RecordList r = DBUtil.run("select name from member_group where member_group_seq=?", member_group_seq);
    return r.isEmpty() ? "" : r.getS("name", 0);
  }

  /**
   * The names of the groups in the list, joined by ", ".
   */
  public static String getOneNameStringOfGroups(RecordList groups)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < groups.size(); i++)
      sb.append(i == 0 ? "" : ", ").append(getName(groups.getI("member_group_seq", i)));
    return sb.toString();
  }

  /**
   * One row per group of the list, in its order: the seq (from seq_col) and the group's name, under
   * the given column names.
   */
  public static RecordList getGroupNames(RecordList groups, String name_col, String seq_col)
  {
    RecordList r = new RecordList(new String[]{name_col, seq_col});
    for (int i = 0; i < groups.size(); i++)
      r.addItem(new Object[]{getName(groups.getI(seq_col, i)), groups.getI(seq_col, i)});
    return r;
  }

  public static RecordList getRootGroup()
  {
    return DBUtil.run("select member_group_seq,name from member_group where member_group_seq=?", ROOT_GROUP_SEQ);
  }

  public static RecordList getAllGroups()
  {
    return DBUtil.run("select * from member_group order by member_group_seq");
  }

  public static RecordList getAllActiveGroups()
  {
    return getAllActiveGroups(-1);
  }

  /**
   * The active groups, and the given group even if ended (the one already chosen); a group comes
   * before its sub groups.
   */
  public static RecordList getAllActiveGroups(int member_group_seq)
  {
    String sql = "select member_group_seq,parent_group_seq,name from member_group"
               + " where end_date>=curdate() or member_group_seq=? order by member_group_seq";
    return DBUtil.run(sql, member_group_seq);
  }

  /**
   * @return the new member_group_seq
   */
  public static int insert(int parent_group_seq, String name, Timestamp start_date, Timestamp end_date)
  {
    int seq = DBUtil.getNextValueFor("member_group_seq", null);
    String sql = "insert into member_group(member_group_seq,parent_group_seq,name,start_date,end_date,display_seq)"
               + " values (?,?,?,?,?,0)";
    DBUtil.run(sql, new Object[]{seq, parent_group_seq, name, start_date, end_date});
    return seq;
  }

  public static void update(int member_group_seq, String name, Timestamp start_date, Timestamp end_date, int display_seq)
  {
    String sql = "update member_group set name=?,start_date=?,end_date=?,display_seq=? where member_group_seq=?";
    DBUtil.run(sql, new Object[]{name, start_date, end_date, display_seq, member_group_seq});
  }
}

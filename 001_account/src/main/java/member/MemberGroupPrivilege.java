package member;

import database.DBConn;
import database.DBUtil;

import util.RecordList;

/**
 * 群組權限 (table member_group_privilege): the privileges of a group. As a privilege a user holds
 * in a group covers its sub groups (system.User), a group's privileges hold in its sub groups too:
 * a group lists its own rows and those of every group above it. The root's system rows are the
 * user_privilege_base privileges held per member group.
 */
public class MemberGroupPrivilege
{
  //db column names
  public static final String MEMBER_GROUP_PRIVILEGE_SEQ = "member_group_privilege_seq";
  public static final String MEMBER_GROUP_SEQ = "member_group_seq";
  public static final String NAME = "name";
  public static final String CODE = "code";
  public static final String STATUS = "status";
  // not stored: where the row comes from
  public static final String TYPE = "type";
  public static final String TYPE__SYSTEM = "S"; // a privilege of user_privilege_base
  public static final String TYPE__PARENT = "P"; // held by a group above
  public static final String TYPE__DEFINE = "D"; // the group's own

  private RecordList g_Items;

  /**
   * The rows of the groups above first, then the group's own.
   */
  public MemberGroupPrivilege(int member_group_seq)
  {
    String sql = "with recursive up(member_group_seq) as ("
               + " select parent_group_seq from member_group where member_group_seq=?"
               + " union"
               + " select mg.parent_group_seq from member_group mg,up where mg.member_group_seq=up.member_group_seq)"
               + " select mgp.*,case when mgp.member_group_seq=? then '" + TYPE__DEFINE + "' else '" + TYPE__PARENT + "' end as type"
               + " from member_group_privilege mgp"
               + " where mgp.member_group_seq=? or mgp.member_group_seq in (select member_group_seq from up)"
               + " order by type desc,mgp.member_group_privilege_seq";
    g_Items = DBUtil.run(sql, new Object[]{member_group_seq, member_group_seq, member_group_seq});
  }

  public RecordList getItems()
  {
    return g_Items;
  }

  /**
   * The group's own rows whose code is a system privilege become TYPE__SYSTEM.
   */
  public static void markSystemPrivilege(RecordList rows)
  {
    RecordList base = DBUtil.run("select privilege from user_privilege_base where has_member_group='Y'");
    for (int i = 0; i < rows.size(); i++)
      if (rows.getS(TYPE, i).equals(TYPE__DEFINE) && base.indexOf("privilege", rows.getS(CODE, i)) != -1)
        rows.setS(TYPE, TYPE__SYSTEM, i);
  }

  /**
   * Replaces the group's own rows with the given rows: every row of a top group, only the
   * TYPE__DEFINE rows of a sub group (parent_group_seq is its parent), as MGPrivilegePanel gives.
   */
  public static void update(int member_group_seq, int parent_group_seq, RecordList rows)
  {
    DBConn conn = new DBConn();
    DBUtil.run("delete from member_group_privilege where member_group_seq=?", member_group_seq, conn);
    String sql = "insert into member_group_privilege(member_group_privilege_seq,member_group_seq,name,code,status)"
               + " values (next value for member_group_privilege_seq,?,?,?,?)";
    for (int i = 0; i < rows.size(); i++)
      DBUtil.run(sql, new Object[]{member_group_seq, rows.getS(NAME, i), rows.getS(CODE, i), rows.getS(STATUS, i)}, conn);
    conn.commit();
  }
}

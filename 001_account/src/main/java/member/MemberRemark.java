package member;

import database.DBConn;
import database.DBUtil;

import system.MasterCode;
import system.MasterGroup;

import util.RecordList;

/**
 * 會眾備註 (table member_remark): one remark of a member per code of the MEMBER_REMARK master
 * codes.
 */
public class MemberRemark
{
  //db column names
  public static final String MEMBER_REMARK_SEQ = "member_remark_seq"; // -1 on a row not yet saved
  public static final String MEMBER_SEQ = "member_seq";
  public static final String CODE = "code";
  public static final String REMARK = "remark";

  private RecordList g_Items;

  public MemberRemark(int member_seq)
  {
    String sql = "select member_seq,code,remark from member_remark where member_seq=? order by code";
    g_Items = DBUtil.run(sql, member_seq);
  }

  public RecordList getItems()
  {
    return g_Items;
  }

  /**
   * The remark items in use, one a column in reports and the import: code, name.
   */
  public static RecordList getRemarkCols()
  {
    return MasterCode.getCodes(MasterGroup.MEMBER_REMARK);
  }

  // Replaces the member's remarks with the rows (code, remark)
  static void update(int member_seq, RecordList remarks, DBConn conn)
  {
    DBUtil.run("delete from member_remark where member_seq=?", member_seq, conn);
    for (int i = 0; i < remarks.size(); i++)
      DBUtil.run("insert into member_remark(member_seq,code,remark) values (?,?,?)",
          new Object[]{member_seq, remarks.getS(CODE, i), remarks.getS(REMARK, i)}, conn);
  }
}

/*
 * Builds a spreadsheet of the members of one member group, one row per member: 23 fixed columns,
 * then one column for each remark type from MemberRemark.getRemarkCols(). Each constructor runs
 * the whole report at once. genReport loads the remark columns, the members (getMembers) and their
 * remark rows (getRemarks). It then sets widths, header and column titles in an ExcelPrintout,
 * fills one row per member and calls genPrintout to write the file. Both queries read
 * gMemberGroupSeq and getMembers also reads gShowExpiredMember, so these fields must be set before
 * genReport runs.
 */
package member;

import database.DBUtil;

import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;
import util.Tools;

public class MemberReport
{
  /**
   * Count of the fixed columns 0 to 22; remark columns start at this index, so it must match the
   * fixed widths, titles and data cells below.
   */
  private static int gFixedColNum=23; // 固定欄位數目
  
  private int gMemberGroupSeq; // 群組
  private boolean gShowExpiredMember;
  
  /**
   * Runs the report with gMemberGroupSeq left at 0 and gShowExpiredMember left false.
   */
  public MemberReport()
  {
    genReport();
  }
  
  /**
   * 構造子
   * 
   * @param member_group_seq 	會眾群組流水碼
   * 
   */
	public MemberReport(int member_group_seq, boolean show_expired_member)
  {
    gMemberGroupSeq = member_group_seq;
    gShowExpiredMember = show_expired_member;
    genReport();
  }
  
  /**
   * 產生報表
   *
   */
  private void genReport()
  {
    RecordList remark_cols = MemberRemark.getRemarkCols();
    RecordList members = getMembers();
    RecordList remarks = getRemarks();
    
    // 欄位寬度
    int[] widths = new int[gFixedColNum + remark_cols.size()];
    // Each index matches the same column in the title and data loops; ExcelPrintout scales every
    // width by ExcelFormat.MM2COLWIDTH.
    widths[0]=32; /*會眾編號*/    widths[1]=22; /*姓名1*/          widths[2]=22; /*姓名2*/          widths[3]=45; /*官方姓名*/ 
    widths[4]=30; /*身份證號碼*/  widths[5]=12; /*性別*/         widths[6]=25; /*出生日期*/       widths[7]=12; /*歲數*/
    widths[8]=70; /*住址*/        widths[9]=30; /*電話1*/        widths[10]=30; /*電話2*/        widths[11]=60; /*電郵*/ 
    widths[12]=25; /*職業*/       widths[13]=30; /*學歷*/        widths[14]=30; /*興趣*/        widths[15]=20; /*婚姻狀況*/
    widths[16]=25; /*受洗日期*/   widths[17]=25; /*加入教會日期*/ widths[18]=35; /*自定登入編號*/  widths[19]=35; /*密碼*/
    widths[20]=20; /*收據形式*/   widths[21]=25; /*生效日期*/   widths[22]=25; /*終止日期*/    
    // 備註
    for(int i=0; i<remark_cols.size(); i++)
    {
      widths[gFixedColNum + i] = 30; /*備註*/      
    }
    
    // The length of widths also sets how many columns genPrintout writes and how far the title and
    // end line span.
    ExcelPrintout p = new ExcelPrintout(ExcelFormat.PA4R,widths);    
    
    // 添加表頭
    p.addHeader(
      Lang.set("會眾資料報表"), 
      new String[]{
        Lang.set("會眾群組: ") + MemberGroup.getName(gMemberGroupSeq), 
        Lang.set("顯示在群組中失效會眾: " + (gShowExpiredMember?"是":"否"))
      });
    // 添加欄位標題
    int row = p.getRowNumAfterHeader();
    // With no unit name and two conditions, addHeader reports 4 header rows (title, two condition
    // rows, one blank), so titles land on row 4 and the first member on row 5.
    p.addCell(0,row, Lang.set("會眾編號"),		p.TL);
    p.addCell(1,row, Lang.set("姓名1"),				p.TL);
    p.addCell(2,row, Lang.set("姓名2"),				p.TL);
    p.addCell(3,row, Lang.set("官方姓名"),		p.TL);
    p.addCell(4,row, Lang.set("身份證號碼"),	p.TL);
    p.addCell(5,row, Lang.set("性別"),				p.TL);
    p.addCell(6,row, Lang.set("出生日期"),		p.TL);
    p.addCell(7,row, Lang.set("歲數"),				p.TL);
    p.addCell(8,row, Lang.set("住址"),				p.TL);
    p.addCell(9,row, Lang.set("電話1"),				p.TL);    
    p.addCell(10,row, Lang.set("電話2"),			p.TL);
    p.addCell(11,row, Lang.set("電郵"),				p.TL);
    p.addCell(12,row, Lang.set("職業"),				p.TL);
    p.addCell(13,row, Lang.set("學歷"),				p.TL);
    p.addCell(14,row, Lang.set("興趣"),				p.TL);
    p.addCell(15,row, Lang.set("婚姻狀況"),		p.TL);
    p.addCell(16,row, Lang.set("受洗日期"),		p.TL);
    p.addCell(17,row, Lang.set("加入教會日期"),p.TL);
    p.addCell(18,row, Lang.set("自定登入編號"),p.TL);
    p.addCell(19,row, Lang.set("密碼"),				p.TL);
    p.addCell(20,row, Lang.set("收據形式"),		p.TL);
    p.addCell(21,row, Lang.set("生效日期"),		p.TL);
    p.addCell(22,row, Lang.set("終止日期"),		p.TL);
    // 備註
    for(int i=0; i<remark_cols.size(); i++)
    {
      p.addCell(gFixedColNum + i,row, remark_cols.getS("name",i), p.TL);
    }
    // 內容
    for(int i=0; i<members.size(); i++)
    {
      // row is advanced before writing, so members start on the row just under the titles and
      // follow one per row in member_id order.
      members.setCurrentRow(i); row++;      
      p.addCell(0,row, members.getS("member_id"));
      p.addCell(1,row, members.getS("name1"));
      p.addCell(2,row, members.getS("name2"));
      p.addCell(3,row, members.getS("official_name"));
      p.addCell(4,row, members.getS("hkid"));
      p.addCell(5,row, SystemCode.getGender(members.getS("gender")));
      p.addCell(6,row, TimeUtil.getStringByDate(members.getT("dob")));
      // Age is derived from dob by TimeUtil.getAge rather than read from the database.
      p.addCell(7,row, TimeUtil.getAge(members.getT("dob")));
      p.addCell(8,row, members.getS("address"));
      p.addCell(9,row, members.getS("tel1"));
      p.addCell(10,row, members.getS("tel2"));
      p.addCell(11,row, members.getS("email"));
      p.addCell(12,row, members.getS("career"));
      p.addCell(13,row, members.getS("education"));
      p.addCell(14,row, members.getS("hobby"));
      p.addCell(15,row, SystemCode.getMartial_status(members.getS("marital_status")));
      p.addCell(16,row, TimeUtil.getStringByDate(members.getT("baptist_date")));
      p.addCell(17,row, TimeUtil.getStringByDate(members.getT("church_join_date")));
      p.addCell(18,row, members.getS("login_id"));
      // Only whether a password exists is exported: an empty value shows 未設定, anything else 已設定.
      p.addCell(19,row, Lang.set(members.getS("password").equals("")?"未設定":"已設定"));
      p.addCell(20,row, Lang.set(Tools.getStatusName(Member.RECEIPT_TYPE_MAP,members.getS("receipt_type"))));
      p.addCell(21,row, TimeUtil.getStringByDate(members.getT("start_date")));
      p.addCell(22,row, TimeUtil.getStringByDate(members.getT("end_date")));
      // 備註
      RecordList mrs = remarks.getGroupItems("member_seq", members.getI("member_seq")); 
      // mrs holds this member's remark rows, picked from remarks by member_seq; for each remark
      // column the row with the same code is found, and k of -1 leaves an empty cell, so every
      // member row fills all remark columns.
      for(int j=0; j<remark_cols.size(); j++)
      {
        int k = mrs.indexOf("code", remark_cols.getS("code",j));
        String r = (k!=-1)?mrs.getS("remark",k):"";
        p.addCell(gFixedColNum + j,row, r);
      }
    }
    p.genPrintout();
  }
  
  /**
   * 取得會眾資料清單
   * 
   * @return RecordList 指定群組中會眾清單
   */
  private RecordList getMembers()
  {
    // SQL
    StringBuffer sb = new StringBuffer();
    sb.append("select mb.*,mgm.start_date,mgm.end_date from member mb, member_group_member mgm ");
    // Without gShowExpiredMember only memberships whose end_date is today or later by the
    // database's date are kept; with it every membership in the group is returned. start_date and
    // end_date come from the membership row, not the member.
    sb.append("where mgm.member_group_seq=?").append(gShowExpiredMember ? "" : " and mgm.end_date>=curdate()");    
    sb.append(" and mgm.member_seq=mb.member_seq");
    sb.append(" order by mb.member_id");
    // 執行並回傳
    return DBUtil.run(sb.toString(), gMemberGroupSeq);
  }
  
  /**
   * 取得會眾備註資料清單
   * 
   * @return RecordList 指定群組中會眾備註資料清單
   */
  private RecordList getRemarks()
  {
    // Not filtered by end_date, so it can return remarks for members getMembers left out;
    // genReport reads only those of listed members.
    String sql = 
      "select mbr.* from member_remark mbr, member_group_member mgm"+
      " where mgm.member_group_seq=?"+
      " and mgm.member_seq=mbr.member_seq";
    return DBUtil.run(sql, gMemberGroupSeq);    
  }
 
}

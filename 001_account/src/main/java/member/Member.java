/*
 * A Member object loads one member row, with a display name computed in SQL, into a one-row
 * RecordList that its getters read. The static methods search a group's members, insert or update
 * a member together with root-group membership and remarks, check member and login ids for
 * clashes, and import members from the first sheet of an Excel workbook. Display names come from
 * configurable format strings that are turned into SQL expressions over the alias mb. Import is
 * done in two calls: checkImport reports problems, and insertImport then passes each row to
 * insert. Each inserted row gets its own transaction.
 */
package member;

import database.DBConn;
import database.DBUtil;
import database.SQLWhereClause;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jxl.Cell;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;

import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import system.SystemCode;

import util.ComparableHashMap;
import util.RecordList;
import util.TimeUtil;
import util.Tools;

/**
 * 會眾 (table member). Every member is in the root group; the member list is searched through the
 * groups. Passwords are kept as md5.
 */
public class Member
{
  // the display name column given by getSelectDisplayNameSQL
  public static final String DISPLAY_NAME = "display_name";

  // 收據形式
  public static final String RECEIPT_TYPE__PRINT = "P";
  public static final String RECEIPT_TYPE__EMAIL = "E";
  /**
   * Code and label pairs. checkImport looks a code up here through Tools.getStatusName and treats
   * an empty result as an unknown code.
   */
  public static final Object[] RECEIPT_TYPE_MAP = {
    new String[]{RECEIPT_TYPE__PRINT, "列印本"},
    new String[]{RECEIPT_TYPE__EMAIL, "電郵"}};

  /**
   * Stays -1 only for objects that are never constructed. The constructor stores the seq it is
   * given even when no row matches it.
   */
  private int g_Member_seq = -1;
  private RecordList g_Data; // one row: the member's columns and display_name

  /**
   * member_seq -1 (or unknown): every field empty.
   */
  public Member(int member_seq)
  {
    this(member_seq, null);
  }

  public Member(int member_seq, DBConn conn)
  {
    g_Member_seq = member_seq;
    String sql = "select mb.*" + getSelectDisplayNameSQL() + " from member mb where mb.member_seq=?";
    // With a conn, the read joins that transaction. Without one, it runs on its own connection. A
    // failed query also returns an empty list.
    g_Data = DBUtil.run(sql, member_seq, conn);
    // When nothing comes back, an empty map is added so the getters always have row 0 to read.
    if (g_Data.isEmpty())
      g_Data.add(new ComparableHashMap());
  }

  public int getMember_seq()             { return g_Member_seq; }
  public String getMember_id()           { return g_Data.getS("member_id"); }
  public String getName1()               { return g_Data.getS("name1"); }
  public String getName2()               { return g_Data.getS("name2"); }
  public String getOfficial_name()       { return g_Data.getS("official_name"); }
  public String getHkid()                { return g_Data.getS("hkid"); }
  public String getGender()              { return g_Data.getS("gender"); }
  public Timestamp getDob()              { return g_Data.getT("dob"); }
  public String getAddress()             { return g_Data.getS("address"); }
  public String getTel1()                { return g_Data.getS("tel1"); }
  public String getTel2()                { return g_Data.getS("tel2"); }
  public String getEmail()               { return g_Data.getS("email"); }
  public String getCareer()              { return g_Data.getS("career"); }
  public String getEducation()           { return g_Data.getS("education"); }
  public String getHobby()               { return g_Data.getS("hobby"); }
  public String getMarital_status()      { return g_Data.getS("marital_status"); }
  public Timestamp getBaptist_date()     { return g_Data.getT("baptist_date"); }
  public Timestamp getChurch_join_date() { return g_Data.getT("church_join_date"); }
  public String getLogin_id()            { return g_Data.getS("login_id"); }
  public String getPassword()            { return g_Data.getS("password"); }
  public String getReceipt_type()        { return g_Data.getS("receipt_type"); }
  /**
   * The value was computed by SQL when the object was built, so a later change to the format
   * setting does not alter it.
   */
  public String getDisplayName()         { return g_Data.getS(DISPLAY_NAME); }

  //================================================================================
  // 顯示名稱: the displayNameFormat settings, [n1] = name1, [n2] = name2, on the member alias mb
  //================================================================================
  /**
   * ",<expression> as display_name", to follow the other selected columns.
   */
  public static String getSelectDisplayNameSQL()
  {
    // The format setting is read on every call, so each query built here uses the current setting.
    return getDisplayNameSQL(Config.getS(Config.displayNameFormat));
  }

  public static String getSelectDisplayNameShortSQL()
  {
    return getDisplayNameSQL(Config.getS(Config.displayNameShortFormat));
  }

  public static String getOrderByDisplayNameSQL()
  {
    // This orders by the column alias, so the same select must also include
    // getSelectDisplayNameSQL.
    return " order by " + DISPLAY_NAME;
  }

  // "[n1] [n2]" gives trim(''||coalesce(mb.name1,'')||' '||coalesce(mb.name2,'')||'')
  private static String getDisplayNameSQL(String format)
  {
    // Quotes in the format are doubled before the placeholders are replaced; otherwise the quotes
    // that the placeholders insert would be doubled too. coalesce makes a missing name add ''
    // instead of making the whole concatenation null. trim drops a separator left at an edge. For
    // example, name1 "Chan" with a null name2 under "[n1] [n2]" gives "Chan " and then "Chan".
    String s = format.replace("'", "''")
                     .replace("[n1]", "'||coalesce(mb.name1,'')||'")
                     .replace("[n2]", "'||coalesce(mb.name2,'')||'");
    return ",trim('" + s + "') as " + DISPLAY_NAME;
  }

  //================================================================================
  // 搜尋
  //================================================================================
  /**
   * Members in the group, by member id and name (name1, name2 or official name) containing the
   * texts, and by a remark code and/or remark text. Without show_inactive only members whose
   * membership of the group has not ended. Columns: member_seq, member_id, display_name, tel,
   * email, selected ("N").
   */
  public static ArrayList search(String member_id, String name, boolean show_inactive, int member_group_seq,
                                 String remark_code, String remark)
  {
    // The type is "and" because the base query already has its own where. A null or "" value drops
    // its condition, so an empty remark_code adds no exists test. name is lowercased to match the
    // lower() on the joined names, so it must not be null. The text values first pass through
    // Tools.pad.
    SQLWhereClause clause = new SQLWhereClause("and",
        new String[]{"mb.member_id like ?",
                     "lower(coalesce(mb.name1,'')||' '||coalesce(mb.name2,'')||' '||coalesce(mb.official_name,'')) like ?",
                     "exists (select 'x' from member_remark mr where mr.member_seq=mb.member_seq and mr.code=?)",
                     "exists (select 'x' from member_remark mr where mr.member_seq=mb.member_seq and mr.remark like ?)"},
        new Object[]{Tools.pad(member_id), Tools.pad(name.toLowerCase()), remark_code, Tools.pad(remark)});
    // The group's ? is the first placeholder in the SQL, ahead of the clause's conditions. When
    // show_inactive is false, memberships whose end_date is before today are excluded.
    // Constants.LIST_LIMIT follows the order by.
    String sql = "select mb.member_seq,mb.member_id" + getSelectDisplayNameSQL() + ",mb.tel1 as tel,mb.email,'N' as selected"
               + " from member mb"
               + " where exists (select 'x' from member_group_member mgm where mgm.member_seq=mb.member_seq"
               + " and mgm.member_group_seq=?" + (show_inactive ? "" : " and mgm.end_date>=curdate()") + ")"
               + clause.getConds()
               + " order by mb.member_id" + Constants.LIST_LIMIT;
    Object[] conds = clause.getPrepValues();
    // The params follow the order of the placeholders. For example, if the clause keeps two
    // conditions, params is [member_group_seq, v1, v2].
    Object[] params = new Object[conds.length + 1];
    params[0] = member_group_seq;
    System.arraycopy(conds, 0, params, 1, conds.length);
    return DBUtil.run(sql, params);
  }

  //================================================================================
  // 新增/修改
  //================================================================================
  /**
   * Adds the member with its remarks, in the root group from start_date (null: today) to end_date
   * (null: the root group's end). A photo_path is copied to the member's photo.
   *
   * @return the new member_seq
   */
  public static int insert(String member_id, String name1, String name2, String official_name, String hkid,
                           String gender, Timestamp dob, String address, String tel1, String tel2, String email,
                           String career, String education, String hobby, String marital_status,
                           Timestamp baptist_date, Timestamp church_join_date, String photo_path, String login_id,
                           String password, String receipt_type, Timestamp start_date, Timestamp end_date,
                           RecordList remarks)
  {
    // The constructor defaults to stopping on error. After any failed statement the rest are
    // skipped, and commit rolls back the member, its group row and its remarks together.
    DBConn conn = new DBConn();
    // If reading the sequence fails, this returns Constants.NULLNUM and marks conn as failed, so
    // the inserts below are skipped.
    int member_seq = DBUtil.getNextValueFor("member_seq", conn);
    String sql = "insert into member(member_seq,member_id,name1,name2,official_name,hkid,gender,dob,address,tel1,tel2,"
               + "email,career,education,hobby,marital_status,baptist_date,church_join_date,login_id,password,receipt_type)"
               + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    // An empty password is stored as null; otherwise the md5 of the text is stored. password must
    // not be null.
    DBUtil.run(sql, new Object[]{member_seq, member_id, name1, name2, official_name, hkid, gender, dob, address, tel1,
        tel2, email, career, education, hobby, marital_status, baptist_date, church_join_date, login_id,
        password.equals("") ? null : Tools.md5(password), receipt_type}, conn);
    sql = "insert into member_group_member(member_group_seq,member_seq,start_date,end_date,remark) values (?,?,?,?,'')";
    // A null start_date becomes today's date, and a null end_date becomes the root group's end
    // date.
    DBUtil.run(sql, new Object[]{MemberGroup.ROOT_GROUP_SEQ, member_seq,
        start_date != null ? start_date : TimeUtil.getCurrentDate(),
        end_date != null ? end_date : new MemberGroup(MemberGroup.ROOT_GROUP_SEQ).getEnd_date()}, conn);
    MemberRemark.update(member_seq, remarks, conn);
    // The photo copy is a file operation outside the transaction and runs after commit.
    conn.commit();
    savePhoto(member_seq, photo_path);
    return member_seq;
  }

  /**
   * An empty password keeps the stored one; an empty photo_path keeps the photo.
   */
  public static void update(int member_seq, String member_id, String name1, String name2, String official_name,
                            String hkid, String gender, Timestamp dob, String address, String tel1, String tel2,
                            String email, String career, String education, String hobby, String marital_status,
                            Timestamp baptist_date, Timestamp church_join_date, String photo_path, String login_id,
                            String password, String receipt_type, RecordList remarks)
  {
    DBConn conn = new DBConn();
    // password is not in this statement; it changes only through updatePassword below, on the same
    // conn.
    String sql = "update member set member_id=?,name1=?,name2=?,official_name=?,hkid=?,gender=?,dob=?,address=?,"
               + "tel1=?,tel2=?,email=?,career=?,education=?,hobby=?,marital_status=?,baptist_date=?,"
               + "church_join_date=?,login_id=?,receipt_type=? where member_seq=?";
    DBUtil.run(sql, new Object[]{member_id, name1, name2, official_name, hkid, gender, dob, address, tel1, tel2, email,
        career, education, hobby, marital_status, baptist_date, church_join_date, login_id, receipt_type,
        member_seq}, conn);
    // "" keeps the stored hash. A null password would throw here.
    if (!password.equals(""))
      updatePassword(member_seq, password, conn);
    MemberRemark.update(member_seq, remarks, conn);
    conn.commit();
    savePhoto(member_seq, photo_path);
  }

  // the photo MemberInfoDialog shows: image/member_photo/<member_seq>.jpg
  private static void savePhoto(int member_seq, String photo_path)
  {
    // "" leaves the existing photo file in place. Other values are copied to the member's own file
    // name.
    if (!photo_path.equals(""))
      Tools.copyFile(photo_path, "image/member_photo/" + member_seq + ".jpg");
  }

  public static void updatePassword(int member_seq, String password, DBConn conn)
  {
    // The stored value is Tools.md5 of the plain text. isPasswordValid hashes its input the same
    // way before comparing, so the two must stay in step.
    DBUtil.run("update member set password=? where member_seq=?", new Object[]{Tools.md5(password), member_seq}, conn);
  }

  /**
   * The web tool's login: the member's own login id and password.
   */
  public static boolean isPasswordValid(String login_id, String password)
  {
    String sql = "select member_seq from member where login_id=? and password=?";
    // An empty login_id returns false without querying. A member stored with a null password never
    // matches, because password=? is not true for null in SQL.
    return !login_id.equals("") && !DBUtil.run(sql, new Object[]{login_id, Tools.md5(password)}).isEmpty();
  }

  //================================================================================
  // 編號
  //================================================================================
  /**
   * The member ids and login ids of the other members (column "id"): one id may not serve two
   * members, as member id or login id.
   */
  public static RecordList getAllMemberIdLoginIds(int member_seq)
  {
    // The first select's alias names the union's single column "id". union also removes duplicate
    // ids. login_id<>'' leaves out members with an empty or null login id. member_seq -1 includes
    // every member.
    String sql = "select member_id as id from member where member_seq<>?"
               + " union select login_id from member where member_seq<>? and login_id<>''";
    return DBUtil.run(sql, new Object[]{member_seq, member_seq});
  }

  public static boolean isIdAllowed(RecordList ids, String id)
  {
    // The id is allowed only when no row of ids has it in the "id" column.
    return ids.indexOf("id", id) == -1;
  }

  //================================================================================
  // 匯入: the sheet of MemberImportTemplate, from its second row
  //================================================================================
  /**
   * The problems of the file, one a line; "" when every row can be imported.
   */
  public static String checkImport(File file)
  {
    StringBuilder msg = new StringBuilder();
    try
    {
      Workbook wb = Workbook.getWorkbook(file);
      Sheet s = wb.getSheet(0);
      // -1 loads the ids of every existing member. Each row's ids are appended below, so a clash
      // between two rows of the file is also reported. For example, a second row with member id
      // "A1" gets the "already used" line.
      RecordList ids = getAllMemberIdLoginIds(-1);
      boolean check_digit = Config.getS(Config.memberIdCheckDigit).equals(SystemCode.YN__Y);
      int count = 0;
      // r starts at 1 to skip the header row. Rows with an empty column 0 are skipped and not
      // counted.
      for (int r = 1; r < s.getRows(); r++)
      {
        String id = getText(s, 0, r);
        if (id.equals(""))
          continue;
        count++;
        // r is zero-based, so r+1 matches the row number the spreadsheet shows; index 1 gives
        // "第2行".
        String line = "第" + (r + 1) + "行: ";
        if (!isIdAllowed(ids, id))
          msg.append(line).append("會眾編號已被使用\n");
        // The last character must equal Tools.genCheckDigit of the characters before it. For
        // "12345", genCheckDigit("1234") is compared with "5". Ids shorter than 2 characters
        // always fail.
        if (check_digit && (id.length() < 2 || !Tools.genCheckDigit(id.substring(0, id.length() - 1)).equals(id.substring(id.length() - 1))))
          msg.append(line).append("會眾編號的核對位元不正確\n");
        // Writing at index ids.size() puts the id past the last existing row.
        ids.setS("id", id, ids.size());
        // The login id is checked after this row's own member id has been added. A login id equal
        // to the row's member id is therefore reported as used.
        String login_id = getText(s, 17, r);
        if (!login_id.equals(""))
        {
          if (!isIdAllowed(ids, login_id))
            msg.append(line).append("自定登入編號已經被使用\n");
          ids.setS("id", login_id, ids.size());
        }
        // An empty gender is allowed. A non-empty value must give a name from SystemCode.
        if (!getText(s, 5, r).equals("") && SystemCode.getGender(getText(s, 5, r)).equals(""))
          msg.append(line).append("性別代碼不正確\n");
        if (!getText(s, 14, r).equals("") && SystemCode.getMartial_status(getText(s, 14, r)).equals(""))
          msg.append(line).append("婚姻狀況代碼不正確\n");
        String receipt_type = getText(s, 19, r);
        if (!receipt_type.equals("") && Tools.getStatusName(RECEIPT_TYPE_MAP, receipt_type).equals(""))
          msg.append(line).append("收據形式代碼不正確\n");
        // Column 10 is the email that insertImport passes as email.
        if (receipt_type.equals(RECEIPT_TYPE__EMAIL) && getText(s, 10, r).equals(""))
          msg.append(line).append("使用電郵收據必須輸入電郵\n");
        // These are the dob, baptist, church-join, start and end date columns in insertImport's
        // mapping. Non-empty text that getDate cannot read is reported.
        for (int c : new int[]{6, 15, 16, 20, 21})
          if (!getText(s, c, r).equals("") && getDate(s, c, r) == null)
            msg.append(line).append("日期格式不正確 (日/月/年): ").append(getText(s, c, r)).append("\n");
      }
      // A file that has no row with a member id is reported as an error.
      if (count == 0)
        msg.append("檔案中沒有會眾資料\n");
      wb.close();
    }
    catch (Exception e)
    {
      // Any exception, such as a file jxl cannot read, is logged and added as a message, so the
      // result is not "".
      Tools.writeError(e);
      msg.append("無法讀取檔案: ").append(e.getMessage()).append("\n");
    }
    return msg.toString();
  }

  /**
   * Adds every row with a member id, as checkImport passed it. An empty receipt type is print.
   */
  public static void insertImport(File file)
  {
    // Nothing is checked here; checkImport is expected to have passed the file first. Because each
    // insert commits on its own, an exception partway through keeps the earlier rows, stops the
    // rest, and is only logged.
    try
    {
      Workbook wb = Workbook.getWorkbook(file);
      Sheet s = wb.getSheet(0);
      // Remark columns start at MemberImportTemplate.gFixedColNum, in the order of getRemarkCols.
      // Column offset i takes the code from row i.
      RecordList remark_cols = MemberRemark.getRemarkCols();
      for (int r = 1; r < s.getRows(); r++)
      {
        if (getText(s, 0, r).equals(""))
          continue;
        RecordList remarks = new RecordList(new String[]{MemberRemark.CODE, MemberRemark.REMARK});
        for (int i = 0; i < remark_cols.size(); i++)
        {
          String remark = getText(s, MemberImportTemplate.gFixedColNum + i, r);
          if (!remark.equals(""))
            remarks.addItem(new Object[]{remark_cols.getS("code", i), remark});
        }
        String receipt_type = getText(s, 19, r);
        // photo_path is "", so imported members get no photo.
        insert(getText(s, 0, r), getText(s, 1, r), getText(s, 2, r), getText(s, 3, r), getText(s, 4, r),
               getText(s, 5, r), getDate(s, 6, r), getText(s, 7, r), getText(s, 8, r), getText(s, 9, r),
               getText(s, 10, r), getText(s, 11, r), getText(s, 12, r), getText(s, 13, r), getText(s, 14, r),
               getDate(s, 15, r), getDate(s, 16, r), "", getText(s, 17, r), getText(s, 18, r),
               receipt_type.equals("") ? RECEIPT_TYPE__PRINT : receipt_type, getDate(s, 20, r), getDate(s, 21, r),
               remarks);
      }
      wb.close();
    }
    catch (Exception e)
    {
      Tools.writeError(e);
    }
  }

  private static String getText(Sheet s, int col, int row)
  {
    return s.getCell(col, row).getContents().trim();
  }

  // an Excel date cell (kept by jxl as GMT) or "dd/MM/yyyy" text; null for none or bad text
  private static Timestamp getDate(Sheet s, int col, int row)
  {
    Cell cell = s.getCell(col, row);
    if (cell instanceof DateCell)
    {
      // jxl gives the date in GMT, so its fields are read with a GMT calendar to keep the day from
      // shifting by the local offset.
      Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      c.setTime(((DateCell)cell).getDate());
      // The date is rewritten as d/M/yyyy text so that it goes through the same parser as text
      // cells. Calendar.MONTH is zero-based, so index 2 becomes "3".
      return TimeUtil.getDateByString(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
    }
    return TimeUtil.getDateByString(cell.getContents().trim());
  }
}

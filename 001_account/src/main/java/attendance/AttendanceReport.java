/*
 * Builds an Excel attendance report for one activity type over a date range, with one section per
 * member group, all inside the constructor. Three queries load the groups' members, the activities
 * with their participating groups and headcounts, and all attendance entries; the loops then
 * filter these lists in memory by group, member and activity. Each member row gets present,
 * exempt, absent and late counts, a rate, and one cell per activity whose content depends on the
 * show flags. Each section ends with rows of per-activity present, total attendance and late
 * counts.
 */
package attendance;

import database.DBUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import member.Member;
import member.MemberGroup;

import printout.xls.ExcelCellFormat;
import printout.xls.ExcelFormat;
import printout.xls.ExcelPrintout;

import system.Lang;
import system.MasterCode;
import system.SystemCode;

import util.RecordList;
import util.TimeUtil;

public class AttendanceReport {
  // EXCEL 格式
  public ExcelCellFormat FORMAT_LATE_TIME = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.FCR);
  public ExcelCellFormat FORMAT_WFAR      = new ExcelCellFormat(ExcelCellFormat.STRING, String.valueOf(ExcelFormat.WF)+ExcelFormat.AR);
  public ExcelCellFormat FORMAT_BT        = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BT);
  public ExcelCellFormat FORMAT_BD        = new ExcelCellFormat(ExcelCellFormat.STRING, ExcelFormat.BD);
  // 出席/到/缺狀況
  private String ATD__PRESENT        = "O";
  private String ATD__LATE           = "L";
  private String ATD__EXEMPT_PRESENT = "E";
  private String ATD__EXEMPT_LATE    = "LE";
  private String ATD__ABSENT         = "A";


  public AttendanceReport(
    String    activity_type,
    Timestamp start_date,
    Timestamp end_date,
    RecordList member_groups,
    boolean   show_time,
    boolean   show_multi_time_range,
    boolean   show_multi_time_sum,
    boolean   show_remark,
    boolean   show_only_group_incl
  ) {    
    // 若有指定多段式時間, 一併顯示時間
    if (show_multi_time_range) {
      show_time = true;
    }
    
    // 取得所有的資料
    RecordList members = getMembers(member_groups, start_date, end_date);
    RecordList atvs_n_gps = getActivitiesAndGroups(activity_type, start_date, end_date);
    RecordList attendances = getAttendances(activity_type, start_date, end_date);
    
    // 是否只列出群組有參與的聚會
    int atv_col = 0;
    // getMaxActivityCol returns the largest per-group activity count, so every group's columns
    // fit; otherwise each distinct activity gets one column, since the joined rows repeat an
    // activity once per group.
    if (show_only_group_incl) {
      atv_col = getMaxActivityCol(activity_type, start_date, end_date);  // 取出每個群組聚會最多有幾筆
    }
    else {
      atv_col = atvs_n_gps.uniq(new String[]{"activity_seq"}).size();
    }

    // EXCEL 產生表頭
    int prefix_col = 7;
    int[] widths = new int[prefix_col + atv_col];
    widths[0] = 30;
    widths[1] = 50;
    widths[2] = 12;
    widths[3] = 12;
    widths[4] = 12;
    widths[5] = 12;
    widths[6] = 14;
    for (int i = 0; i < atv_col; i++) {
      widths[prefix_col+i] = (!show_multi_time_range) ? 16 : 24;
    }

    ExcelPrintout printout = new ExcelPrintout(ExcelFormat.PA4R, widths);
    printout.addHeader(
      Lang.set("出席記錄報表"),
      new String[] {
        Lang.set("聚會類別: ") + MasterCode.getName(activity_type),
        Lang.set("聚會日期: ")
          + TimeUtil.getStringByDate(start_date) + Lang.set(" 至 ")
          + TimeUtil.getStringByDate(end_date),
        Lang.set("會眾群組: ") + MemberGroup.getOneNameStringOfGroups(member_groups),
        (show_time) ? "" : Lang.set("註解: O:出席,L:遲到,E:豁免出席,LE:豁免遲到,空格:缺席")
      }
    );

    // 印出每個會眾群組
    int row = printout.getRowNumAfterHeader();
    for (int i=0; i<member_groups.size(); i++) {
      member_groups.setCurrentRow(i);
      int mg_seq = member_groups.getI("member_group_seq");
      MemberGroup mg = new MemberGroup(mg_seq);
      RecordList mg_members = members.getGroupItems("member_group_seq", mg_seq);
      // hcs holds this group's activity rows with their headcount, used for the total attendance
      // row below.
      RecordList hcs = atvs_n_gps.getGroupItems("member_group_seq", mg_seq);
      RecordList atvs;
      // In group-only mode the columns are just the activities this group joined; otherwise every
      // activity in the range, so all groups share the same columns.
      if (show_only_group_incl) {
        atvs = atvs_n_gps.getGroupItems("member_group_seq", mg_seq);
      }
      else {
        atvs = atvs_n_gps.uniq(new String[]{"activity_seq"});
      }

      // 印會眾群組的明細
      row += 2;
      printout.addCell(0, row, mg.getName());
      row++;
      printout.addCell(0, row, Lang.set("會眾編號"), printout.TL);
      printout.addCell(1, row, Lang.set("姓名"), printout.TL);
      printout.addCell(2, row, Lang.set("出席"), printout.TL);
      printout.addCell(3, row, Lang.set("出(豁)"), printout.TL);
      printout.addCell(4, row, Lang.set("缺席"), printout.TL);
      printout.addCell(5, row, Lang.set("遲到"), printout.TL);
      printout.addCell(6, row, Lang.set("出席率"), printout.TL);
      for (int atv_idx=0; atv_idx<atvs.size(); atv_idx++) {
        Timestamp date = atvs.getT("date", atv_idx);
        // Column headings show the day and English month abbreviation, e.g. day 5 of March prints
        // as "5 Mar".
        SimpleDateFormat df = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        printout.addCell(prefix_col+atv_idx, row, df.format(date, new StringBuffer(), new FieldPosition(DateFormat.MONTH_FIELD)).toString(), printout.TL);
      }

      // 計算群組總到會人次
      int[] mg_activity_present = new int[atvs.size()];  // 群組各聚會到會人次
      int[] mg_activity_late = new int[atvs.size()];  // 群組各聚會遲到人次
      for (int atv_idx=0; atv_idx<atvs.size(); atv_idx++) {
        mg_activity_present[atv_idx] = 0;
        mg_activity_late[atv_idx] = 0;
      }

      // 印每個會眾的出席記錄
      for (int j=0; j<mg_members.size(); j++) {
        mg_members.setCurrentRow(j);
        int member_seq = mg_members.getI("member_seq");
        String member_id = mg_members.getS("member_id");
        String display_name = mg_members.getS("display_name");
        // Only this member's entries; an activity without any entry leaves its cell empty and
        // counts as absent in the totals.
        RecordList mg_member_atds = attendances.getGroupItems("member_seq", member_seq);  // 此會眾有出席記錄的

        // 資訊
        row++;
        printout.addCell(0, row, member_id);
        printout.addCell(1, row, display_name);

        // 出席總次數
        int present = 0;  // 到會次數
        int exempt_present = 0;  // 豁免出席次數
        int late = 0;  // 遲到次數
        String atd_type = "";  // 出席資料類別

        for (int atv_idx=0; atv_idx<atvs.size(); atv_idx++) {
          int activity_seq = atvs.getI("activity_seq", atv_idx);
          // Can hold several entries when an activity is recorded in more than one time range;
          // they arrive sorted by in_time from getAttendances, and the status below is taken from
          // the first entry.
          RecordList mb_atds = mg_member_atds.getGroupItems(new String[]{"activity_seq", "member_seq"}, new Integer[]{activity_seq, member_seq });  // 此人是否有出席此活動

          // 出席資料存在, 無論是出席/缺席
          if (!mb_atds.isEmpty()) {
            Timestamp in_time = mb_atds.getT("in_time", 0);
            String exempt = mb_atds.getS("exempt", 0);
            String remark = mb_atds.getS("remark", 0);

            // 豁免出席
            if (exempt.equals(SystemCode.YN__Y) && in_time==null) {
              exempt_present++;
              atd_type = ATD__EXEMPT_PRESENT;
            }
            // 到會人次
            else if (in_time != null){
              present++;
              mg_activity_present[atv_idx]++;

              // 遲到
              Timestamp late_time = atvs.getT("late_time", atv_idx);
              if (in_time.after(late_time)) {
                // An exempt late arrival is shown as LE but is not added to the member's or the
                // group's late totals.
                if (exempt.equals(SystemCode.YN__Y))  {
                  atd_type = ATD__EXEMPT_LATE;
                }
                else {
                  late++;
                  mg_activity_late[atv_idx]++;
                  atd_type = ATD__LATE;
                }
              }
              else {
                atd_type = ATD__PRESENT;
              }
            }
            // 缺席
            else {
              atd_type = ATD__ABSENT;
            }
            
            // 若有顯示時間, 遲到會另外加上顏色標記
            ExcelCellFormat cf = printout.FORMAT_STRING;
            if (show_time && atd_type.equals(ATD__LATE)) {
              cf = FORMAT_LATE_TIME;
            }

            // 組裝欲列印出欄位的格式內容
            String cell = "";
            // 備註
            if (show_remark && !remark.equals("")) {
              if (show_multi_time_range) {
                for (int entry_idx=0; entry_idx<mb_atds.size(); entry_idx++) {
                  remark = mb_atds.getS("remark", entry_idx);
                  cell += remark;
                  if (entry_idx!= mb_atds.size()-1) {
                    cell += "\n";
                  }
                }
              }
              else {
                cell = remark;
              }
            }
            else if (show_time) {
              // 若含有上下午兩個時間, 依時間順序 分兩行顯示
              if (show_multi_time_range) {
                for (int entry_idx=0; entry_idx<mb_atds.size(); entry_idx++) {
                  in_time = mb_atds.getT("in_time", entry_idx);
                  cell += TimeUtil.getStringByTime(in_time);
                  if (entry_idx%2 == 0) {
                    cell += "-";
                  }
                  else if (entry_idx%2 == 1 && entry_idx != mb_atds.size()-1) {
                    cell += "\n";
                  }
                }
              }
              else {
                cell = TimeUtil.getStringByTime(in_time);
              }
            }
            else if (show_multi_time_sum){
              long time_sum = 0l;
              for (int entry_idx=0; entry_idx<mb_atds.size(); entry_idx++) {
                // Each odd entry closes the pair opened by the entry before it. Whole minutes are
                // summed and integer division truncates: 09:00 to 10:30 gives 90. An unpaired last
                // entry, or a pair with an entry without time (exempt), adds nothing.
                Timestamp time_a = entry_idx%2 == 1 ? mb_atds.getT("in_time", entry_idx-1) : null;
                Timestamp time_b = mb_atds.getT("in_time", entry_idx);
                if (time_a != null && time_b != null) {
                  long diff = (time_b.getTime() - time_a.getTime()) / (60 * 1000);
                  time_sum = time_sum + diff;
                }
              }
              cell = String.valueOf(time_sum);
            } 
            else {
              // 顯示到/缺
              if (!atd_type.equals(ATD__ABSENT)) {
                cell = atd_type;
              }
            }

            printout.addCell(prefix_col+atv_idx, row, cell, cf);
          }
        }

        // Absent is derived, not counted: activities minus present minus exempt present, so
        // activities without any entry count as absent. E.g. 10 activities, 6 present and 1 exempt
        // give 3 absent.
        printout.addCell(2, row, String.valueOf(present));
        printout.addCell(3, row, String.valueOf(exempt_present));
        printout.addCell(4, row, String.valueOf(atvs.size() - present - exempt_present));  // 把出缺次數印在這個人的資料中
        printout.addCell(5, row, String.valueOf(late));
        // The rate counts only present attendances and uses integer division: 2 of 3 prints 66%;
        // zero activities prints 0% instead of dividing by zero.
        printout.addCell(6, row, String.valueOf((atvs.size()==0) ? 0 : (present*100/atvs.size())) + "%");
      }

      // 印總人數
      row++;
      printout.addCell(0, row, Lang.set("總人數:"), FORMAT_WFAR);
      printout.addCell(1, row, String.valueOf(mg_members.size()));
      printout.addCell(6, row, mg.getName() + Lang.set("點到會眾:"), FORMAT_WFAR);

      // 印群組每次聚會到會人次總計
      for (int atv_idx=0; atv_idx<atvs.size(); atv_idx++) {
        printout.addCell(prefix_col+atv_idx, row, mg_activity_present[atv_idx], FORMAT_BT);
      }

      // 印出席人數
      row++;
      printout.addCell(0, row, Lang.set("聚會總數:"), FORMAT_WFAR);
      printout.addCell(1, row, String.valueOf(atvs.size()));
      printout.addCell(6, row, mg.getName() + Lang.set("出席總數:"), FORMAT_WFAR);

      // 印群組每次聚會總出席人數(到會人次加上群組人數統計)
      for (int atv_idx=0; atv_idx<atvs.size(); atv_idx++) {
        // Total attendance adds the group's recorded headcount for the activity to the counted
        // members; an activity with no headcount row adds 0, e.g. 12 present plus headcount 5
        // prints 17.
        int hc_idx = hcs.indexOf("activity_seq", atvs.getI("activity_seq", atv_idx));
        int hc = (hc_idx==-1) ? 0 : hcs.getI("headcount", hc_idx);
        printout.addCell(prefix_col+atv_idx, row, mg_activity_present[atv_idx]+hc, FORMAT_BD);
      }

      // 印遲到人數
      row++;
      printout.addCell(6, row, Lang.set("遲到會眾:"), FORMAT_WFAR);

      // 印群組每次聚會遲到人數總計
      for (int atv_idx=0; atv_idx<atvs.size(); atv_idx++) {
        printout.addCell(prefix_col+atv_idx, row, mg_activity_late[atv_idx]);
      }
    }

    // Output is generated once, after all group sections are laid out.
    printout.genPrintout();
  }


  // 會眾資料
  private static RecordList getMembers(RecordList member_groups, Timestamp start_date, Timestamp end_date) {
    String sql = "select distinct mgm.member_group_seq,mb.member_seq,mb.member_id,mb.name1,mb.name2"+Member.getSelectDisplayNameSQL()
               +" from "
               +" member mb"
               +",member_group_member mgm"

               +" where"
               +" mb.member_seq=mgm.member_seq"
               +" and mgm.member_group_seq in"+DBUtil.getSQLInValues(member_groups.getCol("member_group_seq"))
               +" and mgm.start_date<=?"
               +" and mgm.end_date>=?"

               +Member.getOrderByDisplayNameSQL();

    Object[] pvs = {end_date, start_date};

    return DBUtil.run(sql, pvs);
  }


  // 聚會與有參與聚會的群組
  private static RecordList getActivitiesAndGroups(String activity_type, Timestamp start_date, Timestamp end_date) {
    String sql = "select atv.activity_seq,atv.date,atv.late_time,amg.member_group_seq,amg.headcount"
               +" from"
               +" activity atv,activity_member_group amg"

               +" where"
               +" atv.activity_seq=amg.activity_seq"
               +" and atv.type=?"
               +" and atv.status=?"
               +" and atv.date>=?"
               +" and atv.date<=?"
               +" order by atv.date,atv.start_time,atv.activity_seq";

    Object[] pvs = {activity_type, Activity.STATUS__CP, start_date, end_date};

    return DBUtil.run(sql, pvs);
  }

  // 各群組中最多的聚會數
  private int getMaxActivityCol(String activity_type, Timestamp start_date, Timestamp end_date) {
    String sql = "select amg.member_group_seq,count(atv.activity_seq) as ttl_atv"
               + " from"
               + " activity atv,activity_member_group amg"

               + " where"
               + " atv.activity_seq=amg.activity_seq"
               + " and atv.type=?"
               + " and atv.status=?"
               + " and atv.date>=?"
               + " and atv.date<=?"
               
               + " group by amg.member_group_seq order by ttl_atv desc" ;

    Object[] pvs = {activity_type, Activity.STATUS__CP, start_date, end_date};

    RecordList r = DBUtil.run(sql, pvs);
    return  (r.isEmpty()) ? 0 : r.getI("ttl_atv", 0);
  }



  // 出席記錄
  private static RecordList getAttendances(String activity_type, Timestamp start_date, Timestamp end_date) {
    String sql = "select atv.activity_seq,atd.member_seq,atd.in_time,atd.exempt,atd.remark"
               +" from"
               +" activity atv,attendance atd"

               +" where"
               +" atv.activity_seq=atd.activity_seq"
               +" and atv.type=?"
               +" and atv.status=?"
               +" and atv.date>=?"
               +" and atv.date<=?"
               +" order by atv.activity_seq,atd.member_seq,atd.in_time";

    Object[] pvs = {activity_type, Activity.STATUS__CP, start_date, end_date};

    return DBUtil.run(sql, pvs);
  }
}

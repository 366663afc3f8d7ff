/*
 * Defines the pages of the member, attendance and venue modules as shared MainMenu.MenuNode
 * objects and groups the labelled ones into one array per module. Each node holds a label passed
 * through Lang.set, a page path in a sibling folder, and a dotted string naming a module action
 * and an operation. Nodes built with an empty label and empty action, such as the login and
 * update-message pages, appear in no menu array and are only reached through their own field.
 * getMenuByModule maps a module code to its array.
 */
package org.beldatec.common;

import org.beldatec.common.html.MainMenu;
import system.Lang;

public class MenuItem
{
  public static MainMenu.MenuNode MEMBER__LOGIN  = new MainMenu.MenuNode("","../member/login.jsp","");
  public static MainMenu.MenuNode MEMBER__INFO  = new MainMenu.MenuNode(Lang.set("個人資料"),"../member/member_info.jsp","member.MemberModuleAction.info.read");
  public static MainMenu.MenuNode MEMBER__ATTENDANCE  = new MainMenu.MenuNode(Lang.set("出席記錄"),"../member/member_attendance.jsp","member.MemberModuleAction.attendance.read");
  public static MainMenu.MenuNode MEMBER__RECEIPT  = new MainMenu.MenuNode(Lang.set("收據記錄"),"../member/member_receipt.jsp","member.MemberModuleAction.receipt.read");
  public static MainMenu.MenuNode MEMBER__PASSWORD  = new MainMenu.MenuNode(Lang.set("更改密碼"),"../member/member_password.jsp","member.MemberModuleAction.password.read");
  public static MainMenu.MenuNode MEMBER__UPDATE_MSG  = new MainMenu.MenuNode("","../member/update_msg.jsp","");
  public static MainMenu.MenuNode MEMBER__RESET_PASSWORD  = new MainMenu.MenuNode("","../member/reset_password.jsp","");
  public static MainMenu.MenuNode MEMBER__RESET_OK  = new MainMenu.MenuNode("","../member/reset_ok.jsp","");

  /**
   * Array order is the order in which these nodes are handed to callers of getMenuByModule.
   */
  public static MainMenu.MenuNode[] MENU__MEMBER = {MEMBER__INFO,MEMBER__ATTENDANCE,MEMBER__RECEIPT,MEMBER__PASSWORD}; 

  public static MainMenu.MenuNode ATTENDANCE__LOGIN  = new MainMenu.MenuNode("","../attendance/login.jsp","");
  public static MainMenu.MenuNode ATTENDANCE__ACTIVITY_SELECT  = new MainMenu.MenuNode("","../attendance/activity_select.jsp","");
  public static MainMenu.MenuNode ATTENDANCE__ACTIVITY_INFO  = new MainMenu.MenuNode(Lang.set("聚會資料"),"../attendance/activity_info.jsp","attendance.AttendanceModuleAction.activity_info.read");
  public static MainMenu.MenuNode ATTENDANCE__TAKE  = new MainMenu.MenuNode(Lang.set("出席點到"),"../attendance/take.jsp","attendance.AttendanceModuleAction.take.load");
  public static MainMenu.MenuNode ATTENDANCE__SEARCH  = new MainMenu.MenuNode(Lang.set("會眾搜尋"),"../attendance/search.jsp","attendance.AttendanceModuleAction.search.load");
  
  public static MainMenu.MenuNode[] MENU__ATTENDANCE = {ATTENDANCE__ACTIVITY_INFO,ATTENDANCE__TAKE,ATTENDANCE__SEARCH};
  
  public static MainMenu.MenuNode VENUE__LOGIN  = new MainMenu.MenuNode("","../venue/login.jsp","");
  public static MainMenu.MenuNode VENUE__REQUEST_LIST  = new MainMenu.MenuNode(Lang.set("場地現況"),"../venue/request_list.jsp","venue.VenueModuleAction.request_list.read");
  public static MainMenu.MenuNode VENUE__REQUEST  = new MainMenu.MenuNode(Lang.set("提出申請"),"../venue/request.jsp","venue.VenueModuleAction.request.init");
  public static MainMenu.MenuNode VENUE__REQUEST_RECORD  = new MainMenu.MenuNode(Lang.set("申請記錄"),"../venue/request_record.jsp","venue.VenueModuleAction.request_record.read");
  public static MainMenu.MenuNode VENUE__UPDATE_MSG = new MainMenu.MenuNode("","../venue/update_msg.jsp","");
  
  public static MainMenu.MenuNode[] MENU__VENUE = {VENUE__REQUEST_LIST,VENUE__REQUEST,VENUE__REQUEST_RECORD};
  
  /**
   * Module codes that getMenuByModule compares with equals; they are public and not final, so
   * reassigning one changes which string selects that menu.
   */
  public static String MODULE__MEMBER = "MEMBER";
  public static String MODULE__ATTENDANCE = "ATTENDANCE";
  public static String MODULE__VENUE = "VENUE";
  
  /**
   * Returns the shared array itself, not a copy, so a change a caller makes to it is seen by every
   * later caller. An unknown code returns null, and a null module throws NullPointerException at
   * the first equals.
   */
  public static MainMenu.MenuNode[] getMenuByModule(String module)
  {
    if(module.equals(MODULE__MEMBER))
      return MENU__MEMBER;
    else if(module.equals(MODULE__ATTENDANCE))
      return MENU__ATTENDANCE;
    else if(module.equals(MODULE__VENUE))
      return MENU__VENUE;
    else
      return null;
  }
}

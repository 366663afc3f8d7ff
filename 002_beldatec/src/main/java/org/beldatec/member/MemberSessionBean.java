/*
 * Holds a logged-in member's seq, the current module and page field values as strings, and its
 * getters turn missing values into "" or -1. Values come from request parameters or one at a time.
 * initLogin reads the stored login_id, so that value must be set before initLogin runs.
 */
package org.beldatec.member;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.beldatec.common.Constants;
import database.DBUtil;

/**
 * 會員登入後存在 Session 的資料: 會員序號, 模組, 和各頁面的欄位值 (以字串存放)
 */
public class MemberSessionBean
{
  public static final String BEAN_NAME = "msbean";

  private int g_Member_seq = -1;
  private String g_Module = "";
  private HashMap<String, String> g_Data = new HashMap<String, String>();

  public int getMember_seq()
  {
    return g_Member_seq;
  }

  public String getModule()
  {
    return g_Module;
  }

  public void setModule(String module)
  {
    g_Module = module;
  }

  /**
   * 以登入時輸入的 login_id 設定會員序號
   */
  public void initLogin()
  {
    g_Member_seq = DBUtil.run("select member_seq from member where login_id=?", getSData("login_id")).getI("member_seq", 0);
  }

  /**
   * 存入 request 的所有參數
   */
  public void setData(HttpServletRequest request)
  {
    // Keeps only the first value of a repeated parameter. Existing keys are overwritten and other
    // keys are left alone, so values build up across requests until clearData.
    for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet())
      g_Data.put(e.getKey(), e.getValue()[0]);
  }

  public void setData(String name, Object value)
  {
    g_Data.put(name, Objects.toString(value, ""));
  }

  /**
   * 沒有的欄位為 ""
   */
  public String getSData(String name)
  {
    return Objects.toString(g_Data.get(name), "");
  }

  /**
   * 沒有或非數字的欄位為 Constants.NULLNUM (-1)
   */
  public int getIData(String name)
  {
    try
    {
      // An empty or missing value fails parseInt and falls through to the catch.
      return Integer.parseInt(getSData(name));
    }
    catch (NumberFormatException e)
    {
      return Constants.NULLNUM;
    }
  }

  public void clearData()
  {
    g_Data.clear();
  }
}

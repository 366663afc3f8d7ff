package org.beldatec.controller;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beldatec.member.MemberSessionBean;

/**
 * 模組 Action 的基本類別: 以 op 參數執行 process, 再轉到 g_Redirect_url 的頁面.
 * Action 對應 /action/模組.類別 (例: /action/venue.VenueModuleAction), 所以相對的頁面路徑
 * "../venue/request_list.jsp" 指向 /venue/request_list.jsp
 */
public abstract class ActionBase extends HttpServlet
{
  protected String g_Redirect_url = "";

  public abstract void process(HttpServletRequest request, String op);

  // g_Redirect_url 為共用的欄位, 所以一次只處理一個要求
  protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    request.setCharacterEncoding("UTF-8");
    String op = request.getParameter("op");
    //未登入或 Session 已過期時, 除登入外不執行, 回到登入頁 (web.xml 的 welcome-file)
    if (!"login".equals(op) && request.getSession(true).getAttribute(MemberSessionBean.BEAN_NAME) == null)
      g_Redirect_url = request.getContextPath() + "/";
    else
      process(request, op);
    response.sendRedirect(g_Redirect_url);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    doGet(request, response);
  }
}

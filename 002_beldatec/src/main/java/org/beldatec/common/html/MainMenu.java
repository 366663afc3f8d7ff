package org.beldatec.common.html;

import org.beldatec.common.MenuItem;

/**
 * 網頁模組的主選單
 */
public class MainMenu
{
  /**
   * 選單的項目: 標題, 頁面, 和 action (例: "venue.VenueModuleAction.request_list.read" 即
   * action venue.VenueModuleAction 的 op request_list.read)
   */
  public static class MenuNode
  {
    private String g_Label;
    private String g_Page;
    private String g_Action;

    public MenuNode(String label, String page, String action)
    {
      g_Label = label;
      g_Page = page;
      g_Action = action;
    }

    public String getLabel()
    {
      return g_Label;
    }

    public String getPage()
    {
      return g_Page;
    }

    /**
     * 由模組頁面 (例: ../venue/x.jsp) 連到 action 的網址, action 對應 /action/venue.VenueModuleAction
     */
    public String getUrl()
    {
      int i = g_Action.indexOf('.', g_Action.indexOf('.') + 1);
      return "../action/" + g_Action.substring(0, i) + "?op=" + g_Action.substring(i + 1);
    }
  }

  /**
   * 模組選單的 HTML 連結
   */
  public static String getHtml(String module)
  {
    StringBuilder sb = new StringBuilder();
    for (MenuNode node : MenuItem.getMenuByModule(module))
      sb.append("<a href=\"").append(node.getUrl()).append("\">").append(node.getLabel()).append("</a> | ");
    return sb.toString();
  }
}

/*
 * Runs a TimerTask repeatedly on a daemon timer and, at web application start, starts one job per
 * servlet init parameter.
 */
package org.beldatec.common;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServlet;

/**
 * 定時工作: 每 interval 秒執行 run() 一次
 */
public abstract class CronJob extends TimerTask
{
  private int g_Interval;

  public CronJob(int interval)
  {
    g_Interval = interval;
  }

  public void start()
  {
    // Each start creates its own daemon Timer and runs the job at once. The long multiply keeps
    // large intervals from overflowing int.
    new Timer(true).schedule(this, 0, g_Interval * 1000L);
  }

  /**
   * 網站啟動時 (在 Constants 之後) 開始 web.xml 所列的工作: 參數名為類別, 值為 interval 秒數
   */
  public static class Starter extends HttpServlet
  {
    public void init()
    {
      for (Enumeration<String> e = getInitParameterNames(); e.hasMoreElements();)
      {
        String name = e.nextElement();
        // Each class needs a public int constructor. A bad name, constructor or number is logged,
        // and the remaining jobs still start.
        try
        {
          ((CronJob)Class.forName(name).getConstructor(int.class).newInstance(Integer.parseInt(getInitParameter(name)))).start();
        }
        catch (Exception ex)
        {
          util.Tools.writeError(ex);
        }
      }
    }
  }
}

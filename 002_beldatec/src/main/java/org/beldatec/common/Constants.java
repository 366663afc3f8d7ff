package org.beldatec.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import util.Tools;

/**
 * Constants are the system widely constants that do not change after deploy.
 */
public class Constants extends HttpServlet
{
  public static String VERSION = "1.2.2";
  // Shown after VERSION in the desktop's about box
  public static String VERSION_DESC = "";
  public static String CONFIG= "";
  public static String ERRORLOG= "";
  public static String DB_PATH= "";
  public static String DB_TYPE= "";
  public static String IMG_PATH = "";
  public static String DEFAULT_FONT_PATH = "";
  public static String FONT_PATH = "";
  public static String FONT_INDEX = "";
  // Desktop only: a non-empty login_id logs in without the login form
  public static String LOGIN_ID = "";
  public static String PASSWORD = "";
  
  /**
   * SQL suffix with a leading space so it can be appended to a query. Keep the number in step with
   * LIST_LIMIT_SIZE.
   */
  public static final String LIST_LIMIT = " limit 1000";
  public static final int LIST_LIMIT_SIZE = 1000;
  public static final int MIN_MEMBER_LOGIN_ID_LENGTH = 3;
  public static final int MAX_MEMBER_LOGIN_ID_LENGTH = 20;
  
  /**
   * Sentinel returned by Config.getI, Config.getD and loadInt when there is no value.
   */
  public static final int NULLNUM = -1;
  
  /**
   * CONFIG must be set before any load call, because every load reads the file at CONFIG. These
   * statics stay "" until this init has run.
   */
  public void init(ServletConfig config) throws ServletException
  {  
    // The webapp folder with its separator: some hosts (Jetty) give getRealPath("/") without one.
    String root = new File(config.getServletContext().getRealPath("/")).getPath() + File.separator;
    CONFIG= root + "acts.conf";
    ERRORLOG= root + "error.log";
    
    Constants.DB_PATH = Constants.load("db_path",true);
    Constants.DB_TYPE = Constants.load("db_type",true);
    Constants.IMG_PATH = root + "image/";
    Constants.DEFAULT_FONT_PATH = root + "font/";
    // Optional setting. It goes through loadPath, so a path that is not an existing file is logged
    // but still returned.
    Constants.FONT_PATH = loadPath("font_path",false);
    Constants.FONT_INDEX = Constants.load("font_index",false);
  }

  /**
   * The desktop's counterpart of init: fills the constants from its config file (MainFrame.CONFIG),
   * relative to the working directory like the desktop's other folders.
   */
  public static void initDesktop(String pConfig)
  {
    CONFIG = pConfig;
    DB_PATH = load("db_path",true);
    DB_TYPE = load("db_type",true);
    LOGIN_ID = load("login_id",false);
    PASSWORD = load("password",false);
    FONT_PATH = loadPath("font_path",false);
    FONT_INDEX = load("font_index",false);
  }

  /**
   * Rereads the whole file on each call. A missing or empty required value is only logged and
   * comes back as "". A read failure also returns "".
   */
  private static String load(String param, boolean required)
  {
    Properties config = new Properties();
    String temp;

    try (FileInputStream in = new FileInputStream(CONFIG))
    {
      config.load(in);

      //read the parameters
      temp = config.getProperty(param);

      //make sure that,if is required, parameters does exist in config file.
      boolean error = false;

      if (temp == null)
      {
        if (required)
        {
          error = true;
        }
      }
      else if (temp.equals(""))
      {
        if (required)
        {
          error = true;
        }
      }

      if(error)
        Tools.writeError("Constants.load(): " + param + " is required.");  // Recording error message in error.log
    }
    catch(IOException e)
    {
      Tools.writeError("Constants.load(): " + param + " " + e.getMessage());
      return "";
    }

    return (temp == null)?"":temp;
  }
  
  /**
   * An empty value makes Integer.parseInt throw. The throw is caught here, so "" and non-numeric
   * text like "abc" both yield NULLNUM (-1).
   */
  private static int loadInt(String param, boolean required)
  {
    Properties config = new Properties();

    try (FileInputStream in = new FileInputStream(CONFIG))
    {
      config.load(in);

      //read the parameters
      String temp = config.getProperty(param);

      boolean error = false;

      if (temp == null)
      {
        if (required)
        {
          error = true;
        }
      }
      else if (temp.equals(""))
      {
        if (required)
        {
          error = true;
        }
      }

      if(error)
        Tools.writeError("Constants.loadInt(): " + param + " is required."); // Recording error message in error.log

      return (temp == null)?Constants.NULLNUM:Integer.parseInt(temp);
    }
    catch(Exception ex)
    {
    	Tools.writeError("Constants.loadInt(): " + param + " " + ex.getMessage());
    	return Constants.NULLNUM;
    }
  }
  
  // Like load(), but also checks that the configured path is an existing file
  private static String loadPath(String param, boolean required)
  {
    Properties config = new Properties();
    String temp;

    try (FileInputStream in = new FileInputStream(CONFIG))
    {
      config.load(in);

      //read the parameters
      temp = config.getProperty(param);

      //make sure that,if is required, parameters does exist in config file.
      boolean error = false;

      if (temp == null)
      {
        if (required)
        {
          error = true;
        }
      }
      else if (temp.equals(""))
      {
        if (required)
        {
          error = true;
        }
      }
      else if(!new File(temp).isFile())
      {
        // A directory also fails isFile(). The value is still returned after logging.
        Tools.writeError("Constants.loadPath(): " + param + "=" + temp + " doesn't exist.");
      }

      if(error)
        Tools.writeError("Constants.loadPath(): " + param + " is required.");// Recording error message in error.log
    }
    catch(IOException e)
    {
      Tools.writeError("Constants.loadPath(): " + param + " " + e.getMessage());
      return "";
    }

    return (temp == null)?"":temp;
  }
}

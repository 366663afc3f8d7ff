package database;

import java.sql.Connection;

import util.Tools;

/**
 * One transaction on its own connection. Statements are run on it through DBUtil and kept or
 * dropped together by commit().
 */
public class DBConn
{
  private Connection gConn;
  // true: after a failed statement the rest are skipped and commit rolls back everything.
  // false: every statement runs on its own, and commit keeps those that succeeded.
  private boolean gStopOnError;
  private boolean gFailed = false;
  private boolean gSuccessful = false;

  public DBConn()
  {
    this(true);
  }

  public DBConn(boolean pStopOnError)
  {
    gStopOnError = pStopOnError;
    try
    {
      gConn = DBUtil.getConnection();
      gConn.setAutoCommit(false);
    }
    catch(Exception e)
    {
      Tools.writeError(e);
      gFailed = true;
    }
  }

  Connection getConnection()
  {
    return gConn;
  }

  // Called by DBUtil when a statement on this connection fails
  void setFailed()
  {
    gFailed = true;
  }

  // Whether DBUtil still runs statements on this connection
  boolean canRun()
  {
    return gConn != null && (!gFailed || !gStopOnError);
  }

  /**
   * true while no statement has failed (and the connection opened).
   */
  public boolean isRunnable()
  {
    return !gFailed;
  }

  /**
   * Ends the transaction and closes the connection. isSuccessful() is true only when every
   * statement succeeded and the commit went through; with the flag false a failed statement still
   * makes it false, though the others are kept.
   */
  public void commit()
  {
    if(gConn == null)
      return;
    try
    {
      if(gFailed && gStopOnError)
        gConn.rollback();
      else
        gConn.commit();
      gSuccessful = !gFailed;
    }
    catch(Exception e)
    {
      Tools.writeError(e);
      gFailed = true;
    }
    finally
    {
      try { gConn.close(); } catch(Exception e) { Tools.writeError(e); }
      gConn = null;
    }
  }

  public boolean isSuccessful()
  {
    return gSuccessful;
  }
}

package database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

import org.beldatec.common.Constants;

import util.RecordList;
import util.Tools;

/**
 * Runs SQL on the database Constants.DB_PATH names. Without a DBConn each call uses its own
 * connection and is committed at once; with one it joins that DBConn's transaction. Errors are
 * logged and give an empty RecordList.
 */
public class DBUtil
{
  static Connection getConnection() throws SQLException
  {
    return DriverManager.getConnection(Constants.DB_PATH, "SA", "");
  }

  public static boolean isDBConnectable()
  {
    try(Connection conn = getConnection())
    {
      return true;
    }
    catch(SQLException e)
    {
      Tools.writeError(e);
      return false;
    }
  }

  public static RecordList run(String sql)
  {
    return runSQL(sql, null, null, false);
  }

  public static RecordList run(String sql, Object param)
  {
    return runSQL(sql, new Object[]{param}, null, false);
  }

  public static RecordList run(String sql, Object[] params)
  {
    return runSQL(sql, params, null, false);
  }

  public static RecordList run(String sql, DBConn conn)
  {
    return runSQL(sql, null, conn, false);
  }

  public static RecordList run(String sql, Object param, DBConn conn)
  {
    return runSQL(sql, new Object[]{param}, conn, false);
  }

  public static RecordList run(String sql, Object[] params, DBConn conn)
  {
    return runSQL(sql, params, conn, false);
  }

  /**
   * Runs one statement with its ? values (params may be null). A query gives its rows, other
   * statements an empty RecordList. pShowError also shows a failure's message to the user.
   * On a DBConn that stopped after a failure nothing is run.
   */
  public static RecordList runSQL(String sql, Object[] params, DBConn conn, boolean pShowError)
  {
    RecordList rl = new RecordList();
    if(conn != null && !conn.canRun())
      return rl;
    Connection c = null;
    try
    {
      c = (conn == null) ? getConnection() : conn.getConnection();
      try(PreparedStatement ps = c.prepareStatement(sql))
      {
        for(int i = 0; params != null && i < params.length; i++)
          ps.setObject(i + 1, params[i]);
        if(ps.execute())
        {
          ResultSet rs = ps.getResultSet();
          ResultSetMetaData md = rs.getMetaData();
          String[] cols = new String[md.getColumnCount()];
          for(int i = 0; i < cols.length; i++)
            cols[i] = md.getColumnLabel(i + 1);
          rl = new RecordList(cols);
          while(rs.next())
          {
            Object[] row = new Object[cols.length];
            for(int i = 0; i < cols.length; i++)
              row[i] = rs.getObject(i + 1);
            rl.addItem(row);
          }
        }
      }
    }
    catch(SQLException e)
    {
      Tools.writeError(e.getMessage() + ": " + sql);
      if(conn != null)
        conn.setFailed();
      if(pShowError)
        JOptionPane.showMessageDialog(null, e.getMessage() + "\n" + sql);
    }
    finally
    {
      if(conn == null && c != null)
        try { c.close(); } catch(SQLException e) { Tools.writeError(e); }
    }
    return rl;
  }

  // The older form: rows of the named columns; the types are left to the driver.
  public static ArrayList select(String[] cols, int[] colTypes, String sql)
  {
    return run(sql);
  }

  public static ArrayList select(String[] cols, int[] colTypes, Object[] params, int[] paramTypes, String sql)
  {
    return run(sql, params);
  }

  public static ArrayList select(String[] cols, int[] colTypes, Object[] params, int[] paramTypes, String sql, DBConn conn)
  {
    return run(sql, params, conn);
  }

  public static void update(Object[] params, int[] paramTypes, String sql, DBConn conn)
  {
    run(sql, params, conn);
  }

  public static int getNextValueFor(String seq, DBConn conn)
  {
    RecordList rl = run("select next value for " + seq + " as nv from (values(0))", conn);
    return rl.isEmpty() ? Constants.NULLNUM : rl.getI("nv", 0);
  }

  // The value the next getNextValueFor will give
  public static int getCurValueFor(String seq, DBConn conn)
  {
    RecordList rl = run("select cast(next_value as int) as cv from information_schema.sequences where sequence_name=?", seq.toUpperCase(), conn);
    return rl.isEmpty() ? Constants.NULLNUM : rl.getI("cv", 0);
  }

  // Makes val the value the next getNextValueFor gives
  public static void setValueFor(String seq, int val, DBConn conn)
  {
    run("alter sequence " + seq + " restart with " + val, conn);
  }

  /**
   * "(v1,v2,...)" for an in-clause: numbers as they are, other values quoted. An empty list gives
   * "(null)", which matches nothing.
   */
  public static String getSQLInValues(Collection values)
  {
    StringBuilder sb = new StringBuilder("(");
    for(Object v : values)
    {
      if(sb.length() > 1)
        sb.append(",");
      sb.append(v instanceof Number ? v.toString() : "'" + String.valueOf(v).replace("'", "''") + "'");
    }
    return sb.append(values.isEmpty() ? "null)" : ")").toString();
  }
}

package testutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.beldatec.common.Constants;

/**
 * Points Constants.DB_PATH at a fresh in-memory HSQLDB built from /schema.sql; errors are
 * logged to a temporary file.
 */
public class TestDB
{
  private static int gCount = 0;

  public static void init() throws Exception
  {
    Constants.DB_PATH = "jdbc:hsqldb:mem:test" + (++gCount);
    Constants.DB_TYPE = "hsqldb";
    Constants.ERRORLOG = System.getProperty("java.io.tmpdir") + "/test-error.log";
    try (Connection conn = DriverManager.getConnection(Constants.DB_PATH, "SA", "");
         Statement st = conn.createStatement();
         BufferedReader in = new BufferedReader(new InputStreamReader(
             TestDB.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8)))
    {
      // statements end with ";" at a line end; "--" lines are comments
      StringBuilder sql = new StringBuilder();
      for (String line; (line = in.readLine()) != null; )
      {
        if (line.trim().startsWith("--"))
          continue;
        sql.append(line).append('\n');
        if (line.trim().endsWith(";"))
        {
          st.execute(sql.toString());
          sql.setLength(0);
        }
      }
    }
  }
}

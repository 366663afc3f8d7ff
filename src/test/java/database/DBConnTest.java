/*
 * Checks DBConn transactions on the test database. A failing statement leaves the connection not
 * runnable and not successful; new DBConn() then drops every statement of the transaction, while
 * new DBConn(false) keeps the ones that worked. The last test shows a row is visible on the same
 * connection before commit and to plain DBUtil.run after it.
 */
package database;

import static org.junit.jupiter.api.Assertions.*;

import org.beldatec.common.Config;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testutil.TestDB;

class DBConnTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
  }

  // 'a' succeeds, the duplicate key 'lang' fails, then 'b'
  private DBConn runWithFailure(DBConn conn)
  {
    String sql = "insert into config(name,s) values (?,'x')";
    DBUtil.run(sql, "a", conn);
    DBUtil.run(sql, "lang", conn);
    DBUtil.run(sql, "b", conn);
    // After the failure the connection is no longer runnable, yet commit is still called so the
    // result can be checked.
    assertFalse(conn.isRunnable());
    conn.commit();
    return conn;
  }

  @Test
  void failureRollsBackWholeTransaction()
  {
    assertFalse(runWithFailure(new DBConn()).isSuccessful());
    assertFalse(Config.exist("a"));
    assertFalse(Config.exist("b"));
  }

  @Test
  void failureWithFlagFalseKeepsOtherStatements()
  {
    assertFalse(runWithFailure(new DBConn(false)).isSuccessful());
    assertTrue(Config.exist("a"));
    assertTrue(Config.exist("b"));
  }

  @Test
  void statementsAreVisibleInsideTransactionAndCommitted()
  {
    DBConn conn = new DBConn();
    // The sequence value is taken on the same connection as the insert that uses it.
    int seq = DBUtil.getNextValueFor("receipt_seq", conn);
    DBUtil.run("insert into receipt(receipt_seq,id) values (?,?)", new Object[]{seq, "R1"}, conn);
    // The select on the same connection sees the row before commit.
    assertEquals("R1", DBUtil.run("select id from receipt where receipt_seq=?", seq, conn).getS("id", 0));
    conn.commit();
    assertTrue(conn.isSuccessful());
    // Without a connection argument the query sees the committed row.
    assertEquals(1, DBUtil.run("select id from receipt").size());
  }
}

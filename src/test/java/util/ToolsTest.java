/*
 * Checks Tools' ID generation from format patterns, the format validators, the check digit and
 * where errors are logged. getNextID takes a pattern, then either a table and column whose stored
 * ID it continues, or a sequence name with an empty column. Each ID test starts from its own fresh
 * database.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.beldatec.common.Constants;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;

class ToolsTest
{
  @Test
  void getNextID() throws Exception
  {
    TestDB.init();
    String yyyy = new SimpleDateFormat("yyyy").format(new Date());
    // A pattern with no bracketed parts comes back unchanged.
    assertEquals("FIXED", Tools.getNextID("FIXED", "receipt", "id"));
    // [yyyy] becomes the current year and [#5] a five-digit counter. With no receipts stored, the
    // counter starts at 00001, and text after the brackets is kept.
    assertEquals("R" + yyyy + "00001-X", Tools.getNextID("R[yyyy][#5]-X", "receipt", "id"));
    DBUtil.run("insert into receipt(receipt_seq,id) values (1,?)", "R" + yyyy + "00041");
    // With R<year>00041 stored, the counter continues from 41 to 42.
    assertEquals("R" + yyyy + "00042", Tools.getNextID("R[yyyy][#5]", "receipt", "id"));
    // member ids take the sequence's next value, which the config dialog reads and sets
    assertEquals("M00001", Tools.getNextID("M[#5]", "member_id_seq", ""));
    // The first call used value 1, so the sequence now reads 2. Setting it to 50 makes the next ID
    // M00050.
    assertEquals(2, DBUtil.getCurValueFor("member_id_seq", null));
    DBUtil.setValueFor("member_id_seq", 50, null);
    assertEquals("M00050", Tools.getNextID("M[#5]", "member_id_seq", ""));
  }

  // a receipt format set to begin with its number
  @Test
  void getNextIDWithoutPrefix() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into receipt(receipt_seq,id) values (1,?)", "00041");
    // With no prefix, the counter is read from the start of the ID, so 00041 becomes 00042.
    assertEquals("00042", Tools.getNextID("[#5]", "receipt", "id"));
  }

  @Test
  void idFormatRules()
  {
    assertTrue(Tools.validateIdFormat("M[yy][#6]"));
    // A [#] with no width, the unknown [dd] and an unclosed bracket are each refused.
    assertFalse(Tools.validateIdFormat("M[#]"));
    assertFalse(Tools.validateIdFormat("M[dd]"));
    assertFalse(Tools.validateIdFormat("M[#6"));
    // check digits need letters/digits only and at most 10 characters
    assertTrue(Tools.validateMemberIdFormat("M[yy][#7]"));
    // M plus [yy] plus [#7] is 10 characters; [#8] makes 11, over the limit, and "-" is neither a
    // letter nor a digit.
    assertFalse(Tools.validateMemberIdFormat("M[yy][#8]"));
    assertFalse(Tools.validateMemberIdFormat("M-[#5]"));
  }

  @Test
  void checkDigit()
  {
    assertEquals("6", Tools.genCheckDigit("123"));
    assertEquals("0", Tools.genCheckDigit("6"));
    assertEquals("A", Tools.genCheckDigit("0"));
    // An 11-character input gives an empty check digit, and a digit can be a letter, as "0" gives
    // "A".
    assertEquals("", Tools.genCheckDigit("12345678901"));
  }

  // the desktop sets no ERRORLOG: its log is error.txt in the working directory, as SystemUpdate's message says
  @Test
  void desktopLogIsErrorTxt() throws Exception
  {
    // Keeps ERRORLOG and whether error.txt already existed, so finally can restore the setting and
    // delete only a log this test created.
    String errorlog = Constants.ERRORLOG;
    Path log = Paths.get("error.txt");
    boolean existed = Files.exists(log);
    String msg = "update failed " + System.nanoTime();
    Constants.ERRORLOG = "";
    try {
      Tools.writeError(msg);
      assertTrue(Files.readString(log).contains(msg));
    } finally {
      Constants.ERRORLOG = errorlog;
      if (!existed) Files.delete(log);
    }
  }
}

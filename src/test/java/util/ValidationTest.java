/*
 * Runs one Validation check at a time on the field label X. It reads the private g_ErrMsg by
 * reflection to compare the exact message each rule list produces.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class ValidationTest
{
  // the message one check adds ("" when the value passes)
  private static String err(String value, String validator) throws Exception
  {
    // A new Validation for each call, so messages from earlier checks do not build up in g_ErrMsg.
    Validation v = new Validation();
    v.check(value, "X", validator);
    Field f = Validation.class.getDeclaredField("g_ErrMsg");
    f.setAccessible(true);
    return f.get(v).toString();
  }

  @Test
  void rules() throws Exception
  {
    assertEquals("請輸入X\n", err("", "R,I"));
    assertEquals("", err("", "I"));
    assertEquals("X不是一個正確的整數\n", err("1.5", "R,I,GTZ"));
    assertEquals("X必須大於零\n", err("0", "R,I,GTZ"));
    assertEquals("", err("0", "GEZ"));
    assertEquals("X不可少於零\n", err("-1", "F,GEZ"));
    assertEquals("X不是一個正確的點數\n", err("abc", "F"));
    assertEquals("X\n", err("false", "RT"));
    assertEquals("", err("true", "RT"));
    // CBNVIR treats 0 as missing and reports it with the same message as R.
    assertEquals("請輸入X\n", err("0", "CBNVIR"));
    assertEquals("X的電郵地址格式不正確\n", err("a@b", "EMAIL"));
    assertEquals("", err("a.b@c.org", "EMAIL"));
    assertEquals("X必須相同\n", err("0.01", "EQ"));
  }
}

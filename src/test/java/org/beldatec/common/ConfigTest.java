/*
 * Checks Config reads and writes on the test database. A name with no config row reads as "",
 * NULLNUM or null, and setS does not create it.
 */
package org.beldatec.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testutil.TestDB;

class ConfigTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
  }

  @Test
  void getAndSet()
  {
    assertEquals(3025, Config.getI(Config.emailPort));
    Config.setS(Config.churchName, "恩典堂");
    assertEquals("恩典堂", Config.getS(Config.churchName));
  }

  @Test
  void missingName()
  {
    assertEquals("", Config.getS("noSuchName"));
    assertEquals(Constants.NULLNUM, Config.getI("noSuchName"));
    assertNull(Config.getT("noSuchName"));
    Config.setS("noSuchName", "x");
    assertFalse(Config.exist("noSuchName"));
  }
}

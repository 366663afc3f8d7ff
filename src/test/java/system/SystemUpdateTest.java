package system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SystemUpdateTest
{
  // true if the first version is the same as or newer than the second
  @Test
  void isUpdate()
  {
    assertTrue(SystemUpdate.isUpdate("1.2.2", "1.2.2"));
    assertTrue(SystemUpdate.isUpdate("2.0.0", "1.9.9"));
    assertFalse(SystemUpdate.isUpdate("1.1.9", "1.2.0"));
    assertFalse(SystemUpdate.isUpdate("1.2.1", "1.2.2"));
    // an unreadable version counts as newer
    assertTrue(SystemUpdate.isUpdate("1.2", "1.2.2"));
  }
}

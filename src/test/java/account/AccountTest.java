package account;

import static account.AcTestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import jxl.Sheet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import system.SystemCode;
import testutil.TestDB;
import util.RecordList;

// Accounts: add, edit, list and the account report.
class AccountTest
{
  @TempDir Path gDir;
  private String gTmp;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    gTmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator); // the report appends its file name directly
  }

  @AfterEach
  void tearDown() { System.setProperty("java.io.tmpdir", gTmp); }

  @Test
  void addEditListAndReport() throws Exception
  {
    int assets = account("1000", "資產", "A", "Y", -1);
    int cash = account("1100", "現金", "A", "N", assets);
    account("3000", "保留盈餘", "C", "N", -1);
    // the info dialog's duplicate-id and has-children checks
    assertEquals(cash, Account.getAc_seq("1100"));
    assertEquals(-1, Account.getAc_seq("1200"));
    assertTrue(Account.existChild(assets));
    assertFalse(Account.existChild(cash));
    assertFalse(Account.existChild(-1)); // a new account, though top-level ones hold -1 as parent

    Account.update(cash, "1101", "N", "零用現金", assets, "A", "D", "備用");
    Account a = new Account(cash);
    assertEquals("1101 零用現金 A D 備用 " + assets,
        a.getId() + " " + a.getName() + " " + a.getType() + " " + a.getStatus() + " " + a.getRemark() + " " + a.getParent_ac_seq());

    // the list shows type and status names
    RecordList r = Account.search("11", "");
    assertEquals(1, r.size());
    assertEquals(SystemCode.getAccount("A") + " " + SystemCode.getStatus("D"), r.getS("type", 0) + " " + r.getS("status", 0));
    assertEquals(3, Account.search("", "").size());
    // only leaf capital accounts in use can take a year's profit
    assertEquals("3000 保留盈餘", Account.getAccountsOfPLRetainedGroup().getS("name", 0));
    assertEquals(1, Account.getAccountsOfPLRetainedGroup().size());

    new AccountReport();
    Sheet s = sheet(gDir.toFile());
    int row = row(s, 1, "1101");
    assertEquals(row(s, 1, "1000") + 1, row); // a child follows its parent
    assertEquals("  1101 零用現金", s.getCell(0, row).getContents());
    assertEquals("1000 資產", s.getCell(4, row).getContents());
    assertEquals(SystemCode.getStatus("D"), s.getCell(6, row).getContents());
  }
}

/*
 * Posts accounting months and a year over a small fixed ledger and checks the figures in the Excel
 * reports built from them. Each test starts from a fresh database with five accounts and four
 * vouchers. Reports go to a per-test temporary folder that sheet reads and empties, so each report
 * call must be followed by exactly one sheet read.
 */
package account;

import static account.AcTestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;

import jxl.Sheet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.TestDB;
import util.TimeUtil;

// Month and year posting, and the statements and ledger report read from them.
class AccountPostingTest
{
  @TempDir Path gDir;
  private String gTmp;
  /**
   * gV2 is kept so that a test can change that voucher after posting.
   */
  private int gCash, gRetained, gIncome, gExpense, gV2;

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    gTmp = System.getProperty("java.io.tmpdir");
    System.setProperty("java.io.tmpdir", gDir + File.separator); // the reports append their file name directly
    int assets = account("1000", "資產", "A", "Y", -1);
    gCash = account("1100", "現金", "A", "N", assets);
    gRetained = account("3000", "保留盈餘", "C", "N", -1);
    gIncome = account("4000", "奉獻", "R", "N", -1);
    gExpense = account("5000", "雜費", "E", "N", -1);
    voucher("V1", "2025-01-10", Voucher.STATUS__CP, new Object[] {gCash, 1000, 0, "奉獻"}, new Object[] {gIncome, 0, 1000, "奉獻"});
    gV2 = voucher("V2", "2025-01-31", Voucher.STATUS__CP, new Object[] {gExpense, 300, 0, "電費"}, new Object[] {gCash, 0, 300, "電費"});
    // V3's 50 appears in no expected figure, so its status keeps it out of the posted totals.
    voucher("V3", "2025-01-25", Voucher.STATUS__IP, new Object[] {gCash, 50, 0, "未確定"}, new Object[] {gIncome, 0, 50, "未確定"});
    // V4 falls in February, outside January's figures.
    voucher("V4", "2025-02-05", Voucher.STATUS__CP, new Object[] {gExpense, 100, 0, "文具"}, new Object[] {gCash, 0, 100, "文具"});
  }

  /**
   * Restores the system temp folder changed in setUp, for later tests.
   */
  @AfterEach
  void tearDown() { System.setProperty("java.io.tmpdir", gTmp); }

  // the next month, as the posting dialog works it out (the first one from startAcPeriod 2025-01-01)
  private static int postNextMonth()
  {
    // On the first call, 2025-01-01 plus one month is 2025-02-01, and one day back gives the end
    // date 2025-01-31 checked below.
    Timestamp start = AccountMonth.getNextMonthStartDate();
    return AccountMonth.insert(start, TimeUtil.adjustDate(TimeUtil.adjustMonth(start, 1), -1));
  }

  private Sheet trialBalance(int start, int end) throws Exception
  {
    // Writes one trial balance file to gDir, which is read back at once.
    new TrialBalance(start, end, true, true, true);
    return sheet(gDir.toFile());
  }

  @Test
  void monthPostingAndStatements() throws Exception
  {
    int jan = postNextMonth();
    assertEquals(t("2025-01-31"), new AccountMonth(jan).getEnd_date());

    Sheet s = trialBalance(jan, jan);
    // Cash is 1000 from V1 less 300 from V2; V3 and February's V4 are left out.
    assertEquals(700.0, num(s, 3, row(s, 0, "1100 現金")));
    assertEquals(700.0, num(s, 3, row(s, 0, "1000 資產"))); // group total
    assertEquals(1000.0, num(s, 4, row(s, 0, "4000 奉獻")));
    int total = row(s, 0, "總額(HK$)");
    // Both totals are checked in one string so a failure shows them together: debits are 700 cash
    // plus 300 expense, and credits are 1000 income.
    assertEquals("1000.0 1000.0", num(s, 3, total) + " " + num(s, 4, total));

    new IncomeStatement(jan, jan, true, false, false);
    s = sheet(gDir.toFile());
    assertEquals(1000.0, num(s, 2, row(s, 0, "4000 奉獻")));
    assertEquals(300.0, num(s, 2, row(s, 0, "5000 雜費")));
    // 1000 income less 300 expense.
    assertEquals(700.0, num(s, 2, row(s, 0, "總損益:")));

    new BalanceSheet(jan, jan, true, false, false);
    s = sheet(gDir.toFile());
    // With no capital or liability entries, the 700 of assets is balanced only by the period's
    // profit.
    assertEquals(700.0, num(s, 2, row(s, 0, "總資產:")));
    assertEquals(700.0, num(s, 2, row(s, 0, "本期損益")));
    assertEquals(700.0, num(s, 2, row(s, 0, "總資本及負債:")));

    // the ledger report: posted data is the month as posted, raw data includes later vouchers
    voucher("V5", "2025-01-28", Voucher.STATUS__CP, new Object[] {gCash, 10, 0, "遲來"}, new Object[] {gIncome, 0, 10, "遲來"});
    new AccountActivityReport("", "", "1100", t("2025-01-01"), t("2025-01-31"), true, false);
    s = sheet(gDir.toFile());
    // Only the cash lines of V1 and V2, because January was posted before V5 was entered.
    assertEquals("2", s.getCell(3, row(s, 2, "項目總項:")).getContents());
    new AccountActivityReport("", "", "1100", t("2025-01-01"), t("2025-01-31"), false, false);
    s = sheet(gDir.toFile());
    // V5 is now included; V3 is still excluded.
    assertEquals("3", s.getCell(3, row(s, 2, "項目總項:")).getContents());
    // brought forward into February from the posted January
    new AccountActivityReport("", "", "1100", t("2025-02-01"), t("2025-02-28"), true, true);
    s = sheet(gDir.toFile());
    // The balance is 700, not 710, because it comes from the posted January, without V5's 10.
    assertEquals(700.0, num(s, 1, row(s, 0, "承上結餘:")));
  }

  @Test
  void monthRepostedAfterVouchersChange() throws Exception
  {
    int jan = postNextMonth();
    Voucher.update(gV2, "V2", t("2025-01-31"), Voucher.STATUS__CP,
        items(new Object[] {gExpense, 350, 0, "電費"}, new Object[] {gCash, 0, 350, "電費"}));
    Sheet s = trialBalance(jan, jan);
    assertEquals(300.0, num(s, 3, row(s, 0, "5000 雜費"))); // as posted
    // Reposting the month reads the changed voucher, so cash becomes 1000 less 350.
    AccountMonth.update(jan);
    s = trialBalance(jan, jan);
    assertEquals(350.0, num(s, 3, row(s, 0, "5000 雜費")));
    assertEquals(650.0, num(s, 3, row(s, 0, "1100 現金")));
  }

  @Test
  void yearPostingAndItsUndoing() throws Exception
  {
    postNextMonth();
    int feb = postNextMonth(), mar = postNextMonth();
    Timestamp jan1 = t("2025-01-01"), feb1 = t("2025-02-01"), mar1 = t("2025-03-01");
    // The year runs from January's start to February's start, with February as its closing month
    // and the retained earnings account receiving the profit.
    int year = AccountYear.insert("2025", jan1, feb1, feb, gRetained);
    assertTrue(AccountYear.isPosted(jan1, feb1));
    assertEquals(year, AccountYear.getMonth_posted_ac_year_seq(jan1, feb1));
    assertEquals("", AccountYear.checkPostConsistence(jan1, feb1));
    // A range that runs past the year's months into March gives this message; a range short of the
    // closing month gives the next one.
    assertEquals("以上月份存在多個年結", AccountYear.checkPostConsistence(jan1, mar1));
    assertEquals("選取年結月份不齊全", AccountYear.checkPostConsistence(jan1, jan1));

    // the year's profit (1000 - 400) is brought into March on retained earnings, income and expense start at 0
    Sheet s = trialBalance(mar, mar);
    assertEquals(600.0, num(s, 2, row(s, 0, "3000 保留盈餘")));
    assertEquals(0.0, num(s, 2, row(s, 0, "4000 奉獻")) + num(s, 1, row(s, 0, "5000 雜費")));
    // reposting the year does not add to it; the year's own statement still shows its profit
    AccountYear.update(year, "2025", jan1, feb1, feb, gRetained);
    s = trialBalance(mar, mar);
    assertEquals(600.0, num(s, 2, row(s, 0, "3000 保留盈餘")));
    new IncomeStatement(AccountMonth.getAc_month_seq(jan1), feb, true, false, false);
    s = sheet(gDir.toFile());
    assertEquals(600.0, num(s, 2, row(s, 0, "總損益:")));

    AccountYear.unpost(year, feb);
    assertFalse(AccountYear.isPosted(jan1, feb1));
    // January is no longer year-posted, so a range starting in February has an unposted month
    // before it.
    assertEquals("在以上月份之前還有未年結的月份", AccountYear.checkPostConsistence(feb1, feb1));
    s = trialBalance(mar, mar);
    // Without the year posting, nothing is carried to retained earnings, and March shows the
    // running income of 1000 and expense of 300 plus 100.
    assertEquals(0.0, num(s, 2, row(s, 0, "3000 保留盈餘")));
    assertEquals(1000.0, num(s, 2, row(s, 0, "4000 奉獻")));
    assertEquals(400.0, num(s, 1, row(s, 0, "5000 雜費")));
  }
}

/*
 * Exercises Receipt and ReceiptItem storage against a freshly initialised database: insert, update
 * with item merging, list search, id checks and the email status that follows a receipt's status
 * and the email setting. Member 1 has an email address and the email receipt type, which is what
 * lets a confirmed receipt be queued for mailing. items builds item rows in the column order the
 * receipt dialog uses, and the dialog and report tests build their receipts with it too.
 */
package account;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.beldatec.common.Config;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import member.Member;
import testutil.TestDB;
import util.RecordList;

class ReceiptTest
{
  static final Timestamp JAN = Timestamp.valueOf("2024-01-10 00:00:00");

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    // The S1 code, so lists can show the sub type by name.
    DBUtil.run("insert into master_code(code,code_group,name,display_order,status) values ('S1','RECEIPT_SUB_TYPE','十一奉獻',1,'A')");
    DBUtil.run("insert into member(member_seq,official_name,email,receipt_type) values (1,'陳大文','a@x.org',?)", Member.RECEIPT_TYPE__EMAIL);
  }

  // item rows as the receipt dialog holds them; seq -1 is a row not yet stored
  static RecordList items(Object[]... rows)
  {
    // Each Object[] is positional in this order: sequence, type, sub type, target date, note,
    // amount.
    RecordList r = new RecordList(new String[] {ReceiptItem.RECEIPT_ITEM_SEQ, ReceiptItem.TYPE, ReceiptItem.SUB_TYPE,
        ReceiptItem.TARGET_DATE, ReceiptItem.NOTE, ReceiptItem.AMOUNT});
    for (Object[] row : rows)
      r.addItem(row);
    return r;
  }

  @Test
  void addEditListReadBack()
  {
    // Two new items, 100.5 and 50, the second with a target date.
    int seq = Receipt.insert("R001", JAN, Receipt.STATUS__WA, "陳大文", "CASH", "", 1, "年費", "Y",
        items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 100.5},
              new Object[] {-1, Receipt.TYPE__CHARGE, "S1", JAN, "營費", 50}));
    Receipt r = new Receipt(seq);
    assertEquals("R001", r.getId());
    assertEquals(JAN, r.getDate());
    assertEquals(1, r.getMember_seq());
    assertEquals("Y", r.getRequire_receipt());
    RecordList it = new ReceiptItem(seq).getItems();
    assertEquals(2, it.size());
    assertEquals(100.5, it.getD(ReceiptItem.AMOUNT, 0));
    assertEquals(JAN, it.getT(ReceiptItem.TARGET_DATE, 1));

    // edit: the first item is dropped, the second kept with its seq, a new one added
    int kept = it.getI(ReceiptItem.RECEIPT_ITEM_SEQ, 1);
    // Removing row 0 shifts the kept item to row 0, where the later check expects its sequence.
    it.remove(0);
    it.addItem(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "感恩", 20});
    // update gives back the receipt's own sequence.
    assertEquals(seq, Receipt.update(seq, "R001", JAN, Receipt.STATUS__WA, "陳大文", "CHQ", "123", 1, "改", "Y", it));
    assertEquals("123", new Receipt(seq).getCheque_no());
    it = new ReceiptItem(seq).getItems();
    assertEquals(2, it.size());
    // The kept row still has its stored sequence, so rows carrying one are updated in place, and
    // the new row follows it.
    assertEquals(kept, it.getI(ReceiptItem.RECEIPT_ITEM_SEQ, 0));
    assertEquals("感恩", it.getS(ReceiptItem.NOTE, 1));
    // Sequence -1 has no stored items, giving an empty list.
    assertEquals(0, new ReceiptItem(-1).getItems().size());

    // the list: totals per receipt, status names, remark matching an item note; an id is taken
    // unless it is the receipt's own
    RecordList l = Receipt.search("", null, null, "", "", "", true);
    // 70 is the kept 50 plus the new 20; the removed 100.5 no longer counts.
    assertEquals(70.0, l.getD("total", 0));
    assertEquals(1, Receipt.search("陳", null, null, "", "", "感恩", true).size());
    // No receipt matches the removed item's note any more.
    assertEquals(0, Receipt.search("", null, null, "", "", "十一", true).size());
    assertEquals("待批核", l.getS("status", 0));
    assertTrue(Receipt.existID("R001", -1));
    assertFalse(Receipt.existID("R001", seq));
  }

  @Test
  void approveQueuesEmailAndCancelClearsIt()
  {
    // Email on, so a confirmed receipt that needs one is queued.
    Config.setS(Config.enableEmail, "Y");
    RecordList one = items(new Object[] {-1, Receipt.TYPE__OFFERING, "S1", null, "十一", 100});
    int seq = Receipt.insert("R001", JAN, Receipt.STATUS__WA, "陳大文", "CASH", "", 1, "", "Y", one);
    assertEquals(Receipt.EMAIL_STATUS__NA, new Receipt(seq).getEmail_status());
    // the member tab lists confirmed receipts only
    assertEquals(0, Receipt.getMemberReceipts(1, "", null, null).size());

    // approve: the web tool's mailer picks it up with its items
    Receipt.update(seq, "R001", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", 1, "", "Y", new ReceiptItem(seq).getItems());
    assertEquals(Receipt.EMAIL_STATUS__TBS, new Receipt(seq).getEmail_status());
    // A different class with the same simple name, hence the full package; it sees one queued
    // receipt with its one item.
    assertEquals(1, org.beldatec.account.Receipt.getEmailReceipts().size());
    assertEquals(1, org.beldatec.account.Receipt.getEmailReceiptItems().size());
    // The S1 filter still finds the receipt, and type and sub type come back as names.
    RecordList m = Receipt.getMemberReceipts(1, "S1", null, null);
    assertEquals("十一奉獻", m.getS("sub_type", 0));
    assertEquals("奉獻", m.getS("type", 0));

    // once sent, a later save does not queue it again
    org.beldatec.account.Receipt.updateEmailStatus(seq);
    Receipt.update(seq, "R001", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", 1, "x", "Y", new ReceiptItem(seq).getItems());
    assertEquals(Receipt.EMAIL_STATUS__SENT, new Receipt(seq).getEmail_status());
    // The send time is set when the status becomes SENT.
    assertNotNull(new Receipt(seq).getEmail_time());

    // cancel
    Receipt.update(seq, "R001", JAN, Receipt.STATUS__CL, "陳大文", "CASH", "", 1, "", "Y", new ReceiptItem(seq).getItems());
    Receipt r = new Receipt(seq);
    assertEquals(Receipt.STATUS__CL, r.getStatus());
    assertEquals(Receipt.EMAIL_STATUS__NA, r.getEmail_status());
    // Cancelling clears both the queue status and the send time.
    assertNull(r.getEmail_time());

    // a confirmed receipt needing none, or any receipt while email is off, is not mailed
    int seq2 = Receipt.insert("R002", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", 1, "", "N", one);
    assertEquals(Receipt.EMAIL_STATUS__NA, new Receipt(seq2).getEmail_status());
    int seq3 = Receipt.insert("R003", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", 1, "", "Y", one);
    assertEquals(Receipt.EMAIL_STATUS__TBS, new Receipt(seq3).getEmail_status());
    Config.setS(Config.enableEmail, "N");
    Receipt.update(seq3, "R003", JAN, Receipt.STATUS__CP, "陳大文", "CASH", "", 1, "", "Y", one);
    // Resaving with email off takes the earlier TBS back to NA.
    assertEquals(Receipt.EMAIL_STATUS__NA, new Receipt(seq3).getEmail_status());
  }
}

/*
 * Runs ReceiptMailer against a GreenMail SMTP server and the test database. The database holds one
 * receipt for member 7 with require_receipt Y and email status TBS. The tests check that the
 * receipt is mailed with its PDF and marked sent. A failed printout or an empty sender address
 * sends nothing, and these cases and a failed send leave the status at TBS. Setup points the image
 * and font paths at the webapp's files and turns email on with a sender address.
 */
package org.beldatec.account;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;


import org.beldatec.common.Config;
import org.beldatec.common.Constants;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import database.DBUtil;
import jakarta.mail.Multipart;
import testutil.TestDB;

class ReceiptMailerTest
{
  // SMTP on port 3025, the emailPort of the schema
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    // the web tool's shipped logo and chop, and the CJK font
    Constants.IMG_PATH = "002_beldatec/src/main/webapp/image/";
    Constants.FONT_PATH = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
    Config.setS(Config.enableEmail, "Y");
    Config.setS(Config.receiptEmail, "account@church.example");
    DBUtil.run("insert into member(member_seq,name1,email) values (7,'陳大文','amy@example.org')");
    DBUtil.run("insert into receipt(receipt_seq,id,date,status,offer_from,member_seq,require_receipt,email_status)"
        + " values (4,'R2030001','2030-06-01 00:00:00','CP','陳大文',7,'Y','TBS')");
    DBUtil.run("insert into receipt_item(receipt_item_seq,receipt_seq,type,note,amount) values (1,4,'OF','',100)");
  }

  @Test
  void receiptIsMailedAsPdfAndMarked() throws Exception
  {
    new ReceiptMailer(60).run();
    assertEquals(1, mail.getReceivedMessages().length);
    // The attachment is body part 1 and is named from the receipt id R2030001.
    assertEquals("R2030001.pdf", ((Multipart)mail.getReceivedMessages()[0].getContent()).getBodyPart(1).getFileName());
    assertEquals(Receipt.EMAIL_STATUS__SENT, new Receipt(4).getEmail_status());
  }

  @Test
  void failedPrintoutIsNotMailed()
  {
    // With no readable font the PDF cannot be made, so the receipt is neither mailed nor marked.
    Constants.FONT_PATH = "/nonexistent.ttf";
    new ReceiptMailer(60).run();
    assertEquals(0, mail.getReceivedMessages().length);
    assertEquals(Receipt.EMAIL_STATUS__TBS, new Receipt(4).getEmail_status());
  }

  @Test
  void pdfIsWrittenInTheTempFolder(@TempDir Path dir)
  {
    String tmp = System.getProperty("java.io.tmpdir");
    // The property is JVM-wide, so the finally block puts it back for the other tests, and the
    // check is that genFile's file lands directly in the set folder.
    System.setProperty("java.io.tmpdir", dir.toString()); // without a trailing separator, as on Unix
    try { assertEquals(dir.toFile(), new File(new ReceiptPrintout(Receipt.getEmailReceipts(), Receipt.getEmailReceiptItems()).genFile()).getParentFile()); }
    finally { System.setProperty("java.io.tmpdir", tmp); }
  }

  @Test
  void failedSendStaysToBeSent()
  {
    // Nothing on the SMTP server uses port 1, so the send fails.
    Config.setI(Config.emailPort, 1);
    new ReceiptMailer(60).run();
    assertEquals(Receipt.EMAIL_STATUS__TBS, new Receipt(4).getEmail_status());
  }

  @Test
  void noSenderSendsNothing()
  {
    Config.setS(Config.receiptEmail, "");
    new ReceiptMailer(60).run();
    assertEquals(0, mail.getReceivedMessages().length);
    assertEquals(Receipt.EMAIL_STATUS__TBS, new Receipt(4).getEmail_status());
  }
}

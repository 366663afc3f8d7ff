/*
 * Runs VenueRequestMailer against a GreenMail SMTP server, with email turned on and one approved
 * request of member 7 whose email status is TBS. A successful run mails the member and marks the
 * request sent. With emailPort set to 1, the send fails and the status stays TBS.
 */
package org.beldatec.venue;

import static org.junit.jupiter.api.Assertions.*;

import org.beldatec.common.Config;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import database.DBUtil;
import testutil.TestDB;

class VenueRequestMailerTest
{
  // SMTP on port 3025, the emailPort of the schema
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP);

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    Config.setS(Config.enableEmail, "Y");
    Config.setS(Config.venueRequestEmail, "venue@church.example");
    DBUtil.run("insert into member(member_seq,name1,email) values (7,'陳大文','amy@example.org')");
    DBUtil.run("insert into venue(venue_seq,name,status,overlap) values (3,'禮堂','A','N')");
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('P1','VENUE_REQUEST_PURPOSE','崇拜','A')");
    DBUtil.run("insert into venue_request(venue_request_seq,venue_seq,status,member_seq,start_time,end_time,member_group_seq,purpose,remark,user_num,email_status)"
        + " values (9,3,'AP',7,'2030-06-01 10:00:00','2030-06-01 12:00:00',1,'P1','',30,'TBS')");
  }

  @Test
  void mailIsSentAndMarked() throws Exception
  {
    new VenueRequestMailer(60).run();
    assertEquals(1, mail.getReceivedMessages().length);
    // The recipient is the email of the request's member, not the venueRequestEmail address.
    assertEquals("amy@example.org", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
    assertEquals(VenueRequest.EMAIL_STATUS__SENT, new VenueRequest(9).getEmail_status());
  }

  @Test
  void failedSendStaysToBeSent()
  {
    // Port 1 is not the SMTP server's port, so the send fails.
    Config.setI(Config.emailPort, 1);
    new VenueRequestMailer(60).run();
    assertEquals(VenueRequest.EMAIL_STATUS__TBS, new VenueRequest(9).getEmail_status());
  }
}

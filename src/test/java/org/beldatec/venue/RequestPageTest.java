/*
 * Starts the webapp in an embedded Jetty server with JSP support, logs in as member 7 over HTTP
 * and checks the HTML of the venue request page. Setup seeds a venue that may be requested from 2
 * to 10 days ahead, a furthest request date 5 days ahead and opening hours from 09:00 to 18:00.
 * The page should therefore offer dates from day 2 to day 5 and hours 9 to 18. One HttpClient
 * keeps the login's session for the later requests.
 */
package org.beldatec.venue;

import static org.junit.jupiter.api.Assertions.*;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.util.List;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.TimeUtil;
import util.Tools;

// The request page as a member's browser gets it from the web tool's webapp, served by Jetty.
class RequestPageTest
{
  private Server gServer;
  /**
   * The cookie manager carries the session cookie from the login to the tests' requests, and
   * redirects are followed so go returns the final page's body.
   */
  private final HttpClient gClient = HttpClient.newBuilder().cookieHandler(new CookieManager())
      .followRedirects(HttpClient.Redirect.NORMAL).build();

  @BeforeEach
  void setUp() throws Exception
  {
    // Port 0 lets the system choose a free port, which go reads back from the first connector.
    gServer = new Server(0);
    WebAppContext ctx = new WebAppContext("002_beldatec/src/main/webapp", "/");
    // Registers Jasper's initializer and an instance manager so the webapp's JSPs can be compiled
    // and served.
    ctx.setAttribute("org.eclipse.jetty.containerInitializers", List.of(new ContainerInitializer(new JettyJasperInitializer(), null)));
    ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
    gServer.setHandler(ctx);
    gServer.start();
    // after the webapp read acts.conf
    TestDB.init();
    DBUtil.run("insert into member(member_seq,login_id,password) values (7,'amy',?)", Tools.md5("pw"));
    DBUtil.run("insert into venue(venue_seq,name,status,request_before,request_upto,overlap) values (3,'禮堂','A',2,10,'Y')");
    // The furthest request date is 5 days from today, which cuts the venue's 10-day window short.
    DBUtil.run("update config set t=? where name='venueRequestMaxDate'", TimeUtil.adjustDate(TimeUtil.getCurrentDate(), 5));
    DBUtil.run("update config set t='2000-01-01 09:00:00' where name='venueStartTime'");
    DBUtil.run("update config set t='2000-01-01 18:00:00' where name='venueEndTime'");
    go("op=login&login_id=amy&password=pw");
  }

  @AfterEach
  void tearDown() throws Exception { gServer.stop(); }

  private String go(String query) throws Exception
  {
    // Read on every call, because the port is only known once the server has started.
    int port = ((ServerConnector)gServer.getConnectors()[0]).getLocalPort();
    return gClient.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/action/venue.VenueModuleAction?" + query)).build(),
        HttpResponse.BodyHandlers.ofString()).body();
  }

  /**
   * Formats a date the given number of days from today in the same form as the page's date option
   * values.
   */
  private static String day(int days) { return TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), days)); }

  @Test
  void offersOnlyTheVenuesDatesAndOpeningHours() throws Exception
  {
    String page = go("op=request.init");
    // Day 1 is closer than the venue's request_before of 2 days, so it is not offered.
    assertFalse(page.contains("\"" + day(1) + "\""));
    assertTrue(page.contains("<option value=\"" + day(2) + "\">"));
    assertTrue(page.contains("<option value=\"" + day(5) + "\">"));
    // 可申請期 runs to day 10, but the furthest date is day 5
    assertFalse(page.contains("\"" + day(6) + "\""));
    // For a new request the start hour defaults to the first opening hour, 9.
    assertTrue(page.contains("<option value=\"9\" selected>09</option>"));
    assertTrue(page.contains("<option value=\"18\">18</option>"));
    assertFalse(page.contains("<option value=\"8\">"));
    assertFalse(page.contains("<option value=\"19\">"));
    assertTrue(page.contains("type=\"number\" name=\"r_user_num\""));

    // a request being edited keeps its own date and times
    DBUtil.run("insert into venue_request(venue_request_seq,venue_seq,status,member_seq,start_time,end_time) values (1,3,'WA',7,?,?)",
        new Object[]{Timestamp.valueOf("2030-01-01 07:10:00"), Timestamp.valueOf("2030-01-01 20:00:00")});
    // The request being edited runs from 07:10 to 20:00 on 01/01/2030. Its date, start hour 7,
    // start minute 10 and end hour 20 are offered and selected even though they fall outside what
    // a new request may pick.
    page = go("op=request_record.updateRequest&rr_op_vr_seq=1");
    assertTrue(page.contains("<option value=\"01/01/2030\" selected>"));
    assertTrue(page.contains("<option value=\"7\" selected>07</option>"));
    assertTrue(page.contains("<option value=\"10\" selected>10</option>"));
    assertTrue(page.contains("<option value=\"20\" selected>20</option>"));
  }
}

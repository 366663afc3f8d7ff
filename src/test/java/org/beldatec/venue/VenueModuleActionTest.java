package org.beldatec.venue;

import static org.junit.jupiter.api.Assertions.*;

import javax.servlet.http.HttpSession;

import org.beldatec.common.MenuItem;
import org.beldatec.member.MemberSessionBean;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import testutil.Web;
import util.Tools;

class VenueModuleActionTest
{
  // process() with the page it sends the browser to
  static class Action extends VenueModuleAction
  {
    /**
     * Builds a request from the session and the name/value pairs, runs the op, and returns the
     * redirect URL that process left in g_Redirect_url.
     */
    String go(HttpSession s, String op, String... params)
    {
      process(Web.request(s, params), op);
      return g_Redirect_url;
    }
  }

  Action action = new Action();
  HttpSession session = Web.session();

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into member(member_seq,name1,email,login_id,password) values (7,'陳大文','amy@example.org','amy',?)", Tools.md5("pw"));
    DBUtil.run("insert into venue(venue_seq,name,status,user_capacity,overlap) values (3,'禮堂','A',100,'N')");
    DBUtil.run("insert into venue_equipment(venue_equipment_seq,venue_seq,name,qty,unit,status) values (5,3,'咪',4,'支','A')");
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('P1','VENUE_REQUEST_PURPOSE','崇拜','A')");
  }

  String login()
  {
    return action.go(session, "login", "login_id", "amy", "password", "pw");
  }

  // a 10:00-12:00 request on the venue with one equipment item
  String save()
  {
    // Asks for 2 units of equipment 5 and 30 users, so a second call asks for exactly the same
    // slot.
    return action.go(session, "request.update", "r_venue_seq", "3", "r_start_date", "01/06/2030",
        "r_start_hour", "10", "r_start_minute", "00", "r_end_hour", "12", "r_end_minute", "00",
        "r_member_group_seq", "1", "r_purpose", "P1", "r_remark", "", "r_user_num", "30", "r_is_update", "false",
        "r_item_index", "0", "r_vnre_seq0", "-1", "r_vne_seq0", "5", "r_vne_qty0", "2");
  }

  @Test
  void loginRightKeepsTheMemberInTheSession()
  {
    assertEquals(MenuItem.VENUE__REQUEST_LIST.getPage(), login());
    assertEquals(7, ((MemberSessionBean)session.getAttribute(MemberSessionBean.BEAN_NAME)).getMember_seq());
  }

  @Test
  void loginWrongGoesBackToTheLoginPage()
  {
    // A wrong password sends the browser back to the login page with the login id filled in, and
    // no bean is stored.
    assertEquals("../venue/login.jsp?login_id=amy", action.go(session, "login", "login_id", "amy", "password", "x"));
    assertNull(session.getAttribute(MemberSessionBean.BEAN_NAME));
  }

  @Test
  void requestIsSavedWithItsEquipment()
  {
    login();
    assertEquals(MenuItem.VENUE__UPDATE_MSG.getPage(), save());
    assertEquals(7, DBUtil.run("select member_seq from venue_request where venue_seq=3 and status='WA'").getI("member_seq", 0));
    assertEquals(2, DBUtil.run("select qty from venue_request_equipment where venue_equipment_seq=5").getI("qty", 0));
  }

  @Test
  void clashIsRefused()
  {
    login();
    save();
    // The second identical request clashes with the first. The browser goes back to the request
    // page, no second row is saved, and the session's clash message names the first request's
    // purpose.
    assertEquals(MenuItem.VENUE__REQUEST.getPage(), save());
    assertEquals(1, DBUtil.run("select venue_request_seq from venue_request").size());
    MemberSessionBean msbean = (MemberSessionBean)session.getAttribute(MemberSessionBean.BEAN_NAME);
    assertTrue(msbean.getSData("r_overlap_msg").contains("崇拜"));
  }

  @Test
  void clashShowsThePurposeAsText()
  {
    // A purpose name with < and > shows that the clash message escapes < as &lt; while > is left
    // as it is.
    DBUtil.run("update master_code set name='崇拜<早堂>' where code='P1'");
    login();
    save();
    save();
    assertTrue(((MemberSessionBean)session.getAttribute(MemberSessionBean.BEAN_NAME)).getSData("r_overlap_msg").contains("崇拜&lt;早堂>"));
  }

  @Test
  void cancelFreesTheSlot()
  {
    login();
    save();
    int seq = DBUtil.run("select venue_request_seq from venue_request").getI("venue_request_seq", 0);
    assertEquals(MenuItem.VENUE__UPDATE_MSG.getPage(), action.go(session, "request_record.cancelRequest", "rr_op_vr_seq", String.valueOf(seq)));
    assertEquals(VenueRequest.STATUS__CL, new VenueRequest(seq).getStatus());
    // Once cancelled, the same 10:00-12:00 slot can be saved again.
    assertEquals(MenuItem.VENUE__UPDATE_MSG.getPage(), save());
  }

  @Test
  void anotherMembersRequestIsNotCancelled()
  {
    login();
    save();
    int seq = DBUtil.run("select venue_request_seq from venue_request").getI("venue_request_seq", 0);
    // Member 8 logs in through its own session and tries to cancel member 7's request, which stays
    // waiting.
    DBUtil.run("insert into member(member_seq,name1,email,login_id,password) values (8,'李小明','ben@example.org','ben',?)", Tools.md5("pw"));
    HttpSession other = Web.session();
    action.go(other, "login", "login_id", "ben", "password", "pw");
    action.go(other, "request_record.cancelRequest", "rr_op_vr_seq", String.valueOf(seq));
    assertEquals(VenueRequest.STATUS__WA, new VenueRequest(seq).getStatus());
  }
}

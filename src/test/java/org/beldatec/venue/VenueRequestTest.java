/*
 * Tests the venue and venue request records on the test database: replacing a venue's equipment
 * list, inserting, updating and cancelling requests, finding clashing requests, and working out
 * how much equipment is left over several days. Setup creates member 7, purpose P1 and venue
 * gVenue with overlap N and two equipment items of 10 and 2 units. request inserts with the same
 * member, entry date, group, purpose and user count every time, so the tests vary only the status,
 * times and equipment.
 */
package org.beldatec.venue;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.DBUtil;
import testutil.TestDB;
import util.RecordList;

class VenueRequestTest
{
  /**
   * Seq of the venue made in setUp, static so the static helpers can reach it.
   */
  static int gVenue;
  static Timestamp t(String s) { return Timestamp.valueOf(s); }

  // equipment items: venue_equipment_seq, qty, ...; the venue's equipment are 1 (10 支) and 2 (2 張)
  static RecordList items(int... v)
  {
    RecordList r = new RecordList(new String[]{VenueRequestEquipment.VENUE_EQUIPMENT_SEQ, VenueRequestEquipment.QTY});
    // Reads the arguments in pairs, so an odd count makes v[i+1] run past the end. items(1, 2)
    // gives one row of 2 units of equipment 1, and items() an empty list.
    for (int i = 0; i < v.length; i += 2)
      r.addItem(new Object[]{v[i], new BigDecimal(v[i+1])});
    return r;
  }

  static int request(String status, String day, String from, String to, RecordList eqs)
  {
    return VenueRequest.insert(gVenue, status, 7, t("2030-05-01 00:00:00"), t(day + " " + from + ":00"), t(day + " " + to + ":00"),
        1, "P1", "", 30, eqs);
  }

  @BeforeEach
  void setUp() throws Exception
  {
    TestDB.init();
    DBUtil.run("insert into member(member_seq,member_id,name1) values (7,'M001','大文')");
    DBUtil.run("insert into master_code(code,code_group,name,status) values ('P1','VENUE_REQUEST_PURPOSE','崇拜','A')");
    RecordList eq = new RecordList(new String[]{"venue_equipment_seq", "name", "desc", "qty", "unit", "status"});
    eq.addItem(new Object[]{-1, "咪", "", new BigDecimal(10), "支", "A"});
    eq.addItem(new Object[]{-1, "枱", "", new BigDecimal(2), "張", "A"});
    gVenue = Venue.insert("禮堂", "", "A", 100, 0, 30, "N", eq);
  }

  @Test
  void venueEquipmentIsReplacedKeepingSeqs()
  {
    Venue v = new Venue(gVenue);
    assertEquals("N", v.getOverlap());
    RecordList eq = new VenueEquipment(gVenue).getItems();
    int kept = eq.getI(VenueEquipment.VENUE_EQUIPMENT_SEQ, 0);
    // Dropping the second row and renaming the first, then updating, deletes the dropped item and
    // keeps the first item's seq.
    eq.remove(1);
    eq.setS(VenueEquipment.NAME, "無線咪", 0);
    Venue.update(gVenue, "大堂", "", "A", 120, 0, 30, "Y", eq);
    eq = new VenueEquipment(gVenue).getItems();
    assertEquals(1, eq.size());
    assertEquals(kept, eq.getI(VenueEquipment.VENUE_EQUIPMENT_SEQ, 0));
    assertEquals("無線咪", eq.getS(VenueEquipment.NAME, 0));
    assertEquals(120, new Venue(gVenue).getUser_capacity());

    RecordList free = new RecordList(new String[]{"venue_equipment_seq", "name", "desc", "qty", "unit", "status"});
    free.addItem(new Object[]{-1, "投影機", "", new BigDecimal(1), "部", "A"});
    Venue.updateFreeEquipment(free);
    // The venue's one remaining item and the one free item make 2.
    assertEquals(2, VenueRequest.getVenueEquipments(gVenue).size());
  }

  @Test
  void requestIsInsertedUpdatedAndCancelled()
  {
    int seq = request(VenueRequest.STATUS__WA, "2030-06-01", "10:00", "12:00", items(1, 2));
    VenueRequest vr = new VenueRequest(seq);
    assertEquals(VenueRequest.STATUS__WA, vr.getStatus());
    assertEquals(2, new VenueRequestEquipment(seq).getItems().getI(VenueRequestEquipment.QTY, 0));

    // approve, with other equipment
    assertEquals(seq, VenueRequest.update(seq, gVenue, VenueRequest.STATUS__AP, 7, vr.getEntry_date(), vr.getStart_time(), vr.getEnd_time(),
        1, "P1", "改", 40, items(2, 1)));
    RecordList eqs = new VenueRequestEquipment(seq).getItems();
    assertEquals(1, eqs.size());
    assertEquals("枱", eqs.getS("name", 0));
    assertEquals(VenueRequest.STATUS__AP, new VenueRequest(seq).getStatus());

    VenueRequest.cancel(seq);
    assertEquals(VenueRequest.STATUS__CL, new VenueRequest(seq).getStatus());
    // the desktop list: all venues and members, cancelled ones only when asked for
    assertEquals(0, VenueRequest.search(-1, t("2030-06-01 00:00:00"), null, -1, false).size());
    RecordList r = VenueRequest.search(-1, t("2030-06-01 00:00:00"), null, -1, true);
    assertEquals(1, r.size());
    assertEquals("已取消", r.getS("status", 0));
  }

  @Test
  void clashingRequestsAreFoundButNotBackToBackOrCancelledOnes()
  {
    int seq = request(VenueRequest.STATUS__AP, "2030-06-01", "10:00", "12:00", items());
    request(VenueRequest.STATUS__CL, "2030-06-01", "13:00", "15:00", items());
    // 11:00-13:30 overlaps the approved 10:00-12:00 request, while the 13:00-15:00 one is
    // cancelled and so not returned.
    RecordList r = VenueRequest.getOverlappedRequests(-1, gVenue, t("2030-06-01 11:00:00"), t("2030-06-01 13:30:00"));
    assertEquals(1, r.size());
    assertEquals("崇拜", r.getS("purpose", 0));
    // Requests that only touch at 12:00 or 13:00 do not clash.
    assertTrue(VenueRequest.getOverlappedRequests(-1, gVenue, t("2030-06-01 12:00:00"), t("2030-06-01 13:00:00")).isEmpty());
    // a request does not clash with itself
    assertTrue(VenueRequest.getOverlappedRequests(seq, gVenue, t("2030-06-01 10:00:00"), t("2030-06-01 12:00:00")).isEmpty());
  }

  @Test
  void equipmentLeftIsTheLeastOfTheDays()
  {
    request(VenueRequest.STATUS__AP, "2030-06-01", "10:00", "12:00", items(1, 3));
    request(VenueRequest.STATUS__WA, "2030-06-02", "09:00", "11:00", items(1, 6));
    request(VenueRequest.STATUS__RJ, "2030-06-03", "09:00", "11:00", items(1, 9));
    ArrayList<String> days = new ArrayList<>(List.of("01/06/2030", "02/06/2030", "03/06/2030"));
    // Each day's free stock of equipment 1 is 10 minus what requests overlapping 10:30-11:30 hold.
    // Day 1 (approved) holds 3, leaving 7; day 2 (waiting) holds 6, leaving 4; day 3 (rejected)
    // holds none, leaving 10. The least of these is 4.
    assertEquals(4, VenueRequest.getMaxEqAvailQtyOfDays(-1, 1, days, "10:30", "11:30"));
    assertEquals(7, VenueRequest.getMaxEqAvailQtyOfDays(-1, 1, new ArrayList<>(days.subList(0, 1)), "10:30", "11:30"));
    // outside the booked times, and with no dates, the whole stock
    assertEquals(10, VenueRequest.getMaxEqAvailQtyOfDays(-1, 1, days, "14:00", "15:00"));
    assertEquals(10, VenueRequest.getMaxEqAvailQtyOfDays(-1, 1, new ArrayList<>(), "10:30", "11:30"));
  }
}

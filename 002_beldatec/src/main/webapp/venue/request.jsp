<%@ include file="header.jspf" %>
<%@ page import="org.beldatec.common.Config" %>
<%!
  // 時或分的選項 (未有時加入), 顯示兩位數
  static void addNum(RecordList rl, int n) {
    if (rl.indexOf("n", n) == -1) rl.addItem(new Object[]{n, String.format("%02d", n)});
  }
%>
<%
  int vr_seq = msbean.getIData("r_venue_request_seq");
  RecordList venues = Venue.getVenueNames();
  //新申請時預設第一個場地
  int venue_seq = msbean.getIData("r_venue_seq") == -1 && !venues.isEmpty() ? venues.getI("venue_seq", 0) : msbean.getIData("r_venue_seq");
  Timestamp start = TimeUtil.getDateByString(msbean.getSData("r_start_date"), msbean.getSData("r_start_hour") + ":" + msbean.getSData("r_start_minute"));
  Timestamp end = TimeUtil.getDateByString(msbean.getSData("r_start_date"), msbean.getSData("r_end_hour") + ":" + msbean.getSData("r_end_minute"));
  //已取消或不批准的申請只可查看
  VenueRequest vr = new VenueRequest(vr_seq);
  String status = vr.getStatus();
  boolean editable = vr_seq == -1 || status.equals(VenueRequest.STATUS__WA) || status.equals(VenueRequest.STATUS__AP);
  //可選的日期: 場地的可申請期內, 不超過可申請最遠日期; 可選的時間: 場地開放時間內 (只有Webtool受此限制)
  //已有的申請保留原本的日期和時間
  Venue venue = new Venue(venue_seq);
  Timestamp today = TimeUtil.getCurrentDate();
  RecordList dates = new RecordList(new String[]{"t", "date"});
  for (Timestamp d = TimeUtil.adjustDate(today, venue.getRequest_before());
       !d.after(TimeUtil.adjustDate(today, venue.getRequest_upto())) && !d.after(Config.getT(Config.venueRequestMaxDate));
       d = TimeUtil.adjustDate(d, 1))
    dates.addItem(new Object[]{d, TimeUtil.getStringByDate(d)});
  RecordList hours = new RecordList(new String[]{"n", "name"});
  for (int i = TimeUtil.getHour(Config.getT(Config.venueStartTime)); i <= TimeUtil.getHour(Config.getT(Config.venueEndTime)); i++)
    addNum(hours, i);
  RecordList minutes = new RecordList(new String[]{"n", "name"});
  for (int i = 0; i < 60; i += 15)
    addNum(minutes, i);
  if (vr_seq != -1) {
    Timestamp own = TimeUtil.getDateByString(TimeUtil.getStringByDate(vr.getStart_time()));
    if (dates.indexOf("t", own) == -1) dates.addItem(new Object[]{own, TimeUtil.getStringByDate(own)});
    for (Timestamp t : new Timestamp[]{vr.getStart_time(), vr.getEnd_time()}) {
      addNum(hours, TimeUtil.getHour(t));
      addNum(minutes, TimeUtil.getMinute(t));
    }
    dates.sort("t");
    hours.sort("n");
    minutes.sort("n");
  }
%>
<h3><%= vr_seq == -1 ? Lang.set("提出申請") : editable ? Lang.set("修改申請") : Lang.set("申請記錄") %></h3>
<%= msbean.getSData("r_overlap_msg") %>
<form method="post" action="../action/venue.VenueModuleAction">
<input type="hidden" name="r_is_update" value="<%= vr_seq != -1 %>">
<table>
<tr><td><%= Lang.set("使用日期") %></td><td><select name="r_start_date" required><%= options(dates, "date", "date", msbean.getSData("r_start_date")) %></select>
<select name="r_start_hour"><%= options(hours, "n", "name", String.valueOf(msbean.getIData("r_start_hour"))) %></select>:<select name="r_start_minute"><%= options(minutes, "n", "name", String.valueOf(msbean.getIData("r_start_minute"))) %></select>
<%= Lang.set("至") %> <select name="r_end_hour"><%= options(hours, "n", "name", String.valueOf(msbean.getIData("r_end_hour"))) %></select>:<select name="r_end_minute"><%= options(minutes, "n", "name", String.valueOf(msbean.getIData("r_end_minute"))) %></select>
<button name="op" value="request.refreshEquipmentsMaxAvailQty" formnovalidate><%= Lang.set("更新可用數量") %></button></td></tr>
<tr><td><%= Lang.set("場地") %></td><td><select name="r_venue_seq"><%= options(venues, "venue_seq", "name", String.valueOf(venue_seq)) %></select>
<button name="op" value="request.changeVenue" formnovalidate><%= Lang.set("更換場地") %></button></td></tr>
<tr><td><%= Lang.set("使用群組") %></td><td><select name="r_member_group_seq">
<%= options(MemberGroup.getGroupNames(MemberGroup.getAllActiveGroups(msbean.getIData("r_member_group_seq")), "name", "member_group_seq"), "member_group_seq", "name", msbean.getSData("r_member_group_seq")) %></select></td></tr>
<tr><td><%= Lang.set("用途") %></td><td><select name="r_purpose"><%= options(MasterCode.getCodes(MasterGroup.VENUE_REQUEST_PURPOSE), "code", "name", msbean.getSData("r_purpose")) %></select></td></tr>
<tr><td><%= Lang.set("使用人數") %></td><td><input type="number" name="r_user_num" value="<%= h(msbean.getSData("r_user_num")) %>" required></td></tr>
<tr><td><%= Lang.set("備註") %></td><td><input name="r_remark" value="<%= h(msbean.getSData("r_remark")) %>" size="40"></td></tr>
</table>
<table border="1">
<tr><th><%= Lang.set("設備") %></th><th><%= Lang.set("數量") %></th><th><%= Lang.set("可用數量") %></th><th></th></tr>
<% for (int i = 0; i <= msbean.getIData("r_item_index"); i++) {
     int vne_seq = msbean.getIData("r_vne_seq" + i);
     RecordList eq = VenueEquipment.getEquipment(vne_seq); %>
<tr><td><input type="hidden" name="r_vnre_seq<%= i %>" value="<%= h(msbean.getSData("r_vnre_seq" + i)) %>">
<input type="hidden" name="r_vne_seq<%= i %>" value="<%= vne_seq %>"><%= h(eq.getS("name", 0)) %></td>
<td><input type="number" step="any" name="r_vne_qty<%= i %>" value="<%= h(msbean.getSData("r_vne_qty" + i)) %>" required> <%= h(eq.getS("unit", 0)) %></td>
<td><%= VenueRequest.getEquipmentAvailQty(vr_seq, vne_seq, start, end) %></td>
<td><button name="r_item_del" value="<%= i %>" formaction="../action/venue.VenueModuleAction?op=request.delItem" formnovalidate><%= Lang.set("刪除") %></button></td></tr>
<% } %>
</table>
<%
  //可加入的設備: 未在申請項目中的 (每項設備只可申請一次)
  RecordList eqs = VenueRequest.getVenueEquipments(venue_seq);
  StringBuilder eqOptions = new StringBuilder();
  for (int i = 0; i < eqs.size(); i++) {
    boolean added = false;
    for (int j = 0; j <= msbean.getIData("r_item_index"); j++)
      added |= msbean.getIData("r_vne_seq" + j) == eqs.getI("venue_equipment_seq", i);
    if (!added)
      eqOptions.append("<option value=\"").append(eqs.getI("venue_equipment_seq", i)).append("\">").append(h(eqs.getS("name", i))).append("</option>");
  }
  if (eqOptions.length() > 0) { %>
<select name="r_vne_seq"><%= eqOptions %></select>
<button name="op" value="request.addItem" formnovalidate><%= Lang.set("加入設備") %></button>
<% } %>
<% if (editable) { %><p><button name="op" value="request.update"><%= Lang.set("確定") %></button></p><% } %>
</form>
</body></html>

<%@ include file="header.jspf" %>
<h3><%= Lang.set("申請記錄") %></h3>
<form method="post" action="../action/venue.VenueModuleAction">
<input type="hidden" name="op" value="request_record.read">
<select name="rr_venue_seq"><option value="-1"><%= Lang.set("全部場地") %></option>
<%= options(Venue.getVenueNames(), "venue_seq", "name", msbean.getSData("rr_venue_seq")) %></select>
<input name="rr_start_date" value="<%= h(msbean.getSData("rr_start_date")) %>" size="10"> -
<input name="rr_end_date" value="<%= h(msbean.getSData("rr_end_date")) %>" size="10">
<input type="submit" value="<%= Lang.set("查詢") %>">
</form>
<table border="1">
<tr><th><%= Lang.set("場地") %></th><th><%= Lang.set("日期") %></th><th><%= Lang.set("時間") %></th><th><%= Lang.set("群組") %></th>
<th><%= Lang.set("用途") %></th><th><%= Lang.set("人數") %></th><th><%= Lang.set("狀況") %></th><th></th></tr>
<%
  //本會員在期間內的申請, 逐個場地查詢
  Timestamp start = TimeUtil.getDateByString(msbean.getSData("rr_start_date"));
  Timestamp end = TimeUtil.getDateByString(msbean.getSData("rr_end_date"));
  RecordList venues = Venue.getVenueNames();
  for (int v = 0; v < venues.size(); v++) {
    int venue_seq = venues.getI("venue_seq", v);
    if (msbean.getIData("rr_venue_seq") != -1 && msbean.getIData("rr_venue_seq") != venue_seq)
      continue;
    RecordList r = VenueRequest.search(venue_seq, start, end, msbean.getMember_seq(), true);
    for (int i = 0; i < r.size(); i++) {
      r.setCurrentRow(i);
      String code = r.getS("status_code");
%>
<tr><td><%= h(r.getS("venue_name")) %></td><td><%= TimeUtil.getStringByDate(r.getT("date")) %></td>
<td><%= r.getS("start_time") %>-<%= r.getS("end_time") %></td><td><%= h(r.getS("member_group_name")) %></td>
<td><%= h(r.getS("purpose")) %></td><td><%= r.getI("user_num") %></td><td><%= r.getS("status") %></td>
<td><form method="post" action="../action/venue.VenueModuleAction">
<input type="hidden" name="rr_op_vr_seq" value="<%= r.getI("venue_request_seq") %>">
<button name="op" value="request_record.readRequest"><%= Lang.set("查看") %></button>
<button name="op" value="request_record.copyRequest"><%= Lang.set("複製") %></button>
<% if (code.equals(VenueRequest.STATUS__WA) || code.equals(VenueRequest.STATUS__AP)) { %>
<button name="op" value="request_record.updateRequest"><%= Lang.set("修改") %></button>
<button name="op" value="request_record.cancelRequest"><%= Lang.set("取消") %></button>
<% } %>
</form></td></tr>
<% } } %>
</table>
</body></html>

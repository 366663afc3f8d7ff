<%@ include file="header.jspf" %>
<h3><%= Lang.set("場地現況") %></h3>
<form method="post" action="../action/venue.VenueModuleAction">
<input type="hidden" name="op" value="request_list.read">
<select name="rl_venue_seq"><option value="-1"><%= Lang.set("全部場地") %></option>
<%= options(Venue.getVenueNames(), "venue_seq", "name", msbean.getSData("rl_venue_seq")) %></select>
<input name="rl_start_date" value="<%= h(msbean.getSData("rl_start_date")) %>" size="10"> -
<input name="rl_end_date" value="<%= h(msbean.getSData("rl_end_date")) %>" size="10">
<input type="submit" value="<%= Lang.set("查詢") %>">
</form>
<%
  //各場地在期間內的申請 (不含已取消及不批准的)
  Timestamp start = TimeUtil.getDateByString(msbean.getSData("rl_start_date"));
  Timestamp end = TimeUtil.adjustDate(TimeUtil.getDateByString(msbean.getSData("rl_end_date")), 1);
  RecordList venues = Venue.getVenueNames();
  for (int v = 0; v < venues.size(); v++) {
    int venue_seq = venues.getI("venue_seq", v);
    if (msbean.getIData("rl_venue_seq") != -1 && msbean.getIData("rl_venue_seq") != venue_seq)
      continue;
    RecordList r = VenueRequest.getOverlappedRequests(-1, venue_seq, start, end);
    r.sort("start_time");
%>
<h4><%= h(venues.getS("name", v)) %></h4>
<table border="1">
<tr><th><%= Lang.set("日期") %></th><th><%= Lang.set("時間") %></th><th><%= Lang.set("用途") %></th><th><%= Lang.set("人數") %></th><th><%= Lang.set("申請人") %></th></tr>
<% for (int i = 0; i < r.size(); i++) { r.setCurrentRow(i); %>
<tr><td><%= TimeUtil.getStringByDate(r.getT("start_time")) %></td>
<td><%= TimeUtil.getStringByTime(r.getT("start_time")) %>-<%= TimeUtil.getStringByTime(r.getT("end_time")) %></td>
<td><%= h(r.getS("purpose")) %></td><td><%= r.getI("user_num") %></td><td><%= h(r.getS("display_name")) %></td></tr>
<% } %>
</table>
<% } %>
</body></html>

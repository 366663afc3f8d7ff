<%@ page contentType="text/html; charset=UTF-8" import="system.Lang"%>
<% String login_id = request.getParameter("login_id"); %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= Lang.set("場地預定") %></title></head><body>
<h3><%= Lang.set("場地預定登入") %></h3>
<% if (login_id != null) { %><p><%= Lang.set("登入名稱或密碼錯誤") %></p><% } %>
<form method="post" action="../action/venue.VenueModuleAction">
<input type="hidden" name="op" value="login">
<%= Lang.set("登入名稱") %> <input name="login_id" value="<%= login_id == null ? "" : login_id.replace("&", "&amp;").replace("\"", "&quot;") %>"><br>
<%= Lang.set("密碼") %> <input type="password" name="password"><br>
<input type="submit" value="<%= Lang.set("登入") %>">
</form>
</body></html>

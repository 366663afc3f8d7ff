<%@ include file="header.jspf" %>
<p><%= Lang.set("場地申請已更新。") %></p>
</body></html>

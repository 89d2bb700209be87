<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<table id="users"><tr><th>Name</th><th>Status</th></tr><c:forEach var="u" items="${requestScope.users}">
  <tr><td><c:out value="${u.name}"/></td><td>${u.active == 1 ? 'active' : 'inactive'}</td></tr>
</c:forEach></table>
<form method="post" action="${ctx}/admin/updateStatus.do">
  <p>User's name <input name="username"/> <select name="status"><option>active</option><option>inactive</option></select>
    <input type="submit" value="Change"/></p>
</form>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<table id="repositories"><tr><th>Name</th><th>Short name</th><th>Host</th><th>Port</th></tr><c:forEach var="r" items="${requestScope.repositories}">
  <tr><td><c:out value="${r.serviceName}"/></td><td><c:out value="${r.serviceShortName}"/></td>
    <td><c:out value="${r.preferences.host}"/></td><td><c:out value="${r.preferences.port}"/></td></tr>
</c:forEach></table>
<p><a href="${ctx}/admin/manageZ3950.do">Add a Z39.50 target</a></p>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<table id="properties"><c:forEach var="property" items="${requestScope.SystemProperties}">
  <tr><td><c:out value="${property.key}"/></td><td><c:out value="${property.value}"/></td></tr>
</c:forEach></table>

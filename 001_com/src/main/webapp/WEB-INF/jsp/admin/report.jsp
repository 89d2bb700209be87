<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<ul id="places"><c:forEach var="place" items="${requestScope.places}">
  <li><c:out value="${place.normalisedPlaceName}"/></li>
</c:forEach></ul>

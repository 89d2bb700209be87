<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:forEach var="record" items="${requestScope.resultspage.records}">
  <div id="record">${record.content}</div>
</c:forEach>

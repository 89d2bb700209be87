<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<table id="analysis">
  <tr><th>Code</th><th>Category</th><th>Resources</th></tr>
  <c:forEach var="row" items="${requestScope.AnalysisResults}">
  <tr><td><c:out value="${row.authorityCode}"/></td><td><c:out value="${row.name}"/></td><td>${row.resourceCount}</td></tr>
  </c:forEach>
</table>

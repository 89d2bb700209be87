<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<c:set var="results" value="${requestScope.resultspage}"/>
<p><c:out value="${sessionScope.HRQUERY}"/>: <span id="hits">${results.hitCount}</span> found.</p>
<ol id="records" start="${results.firstRecord}"><c:forEach var="record" items="${results.records}">
  <li>${record.content}</li>
</c:forEach></ol>
<p><c:if test="${results.pageno > 1}"><a href="${ctx}/searchResultsPage.do?pageno=${results.pageno-1}">Previous</a></c:if>
  <c:if test="${results.count > 0 && results.firstRecord+results.count <= results.hitCount}"><a id="next" href="${ctx}/searchResultsPage.do?pageno=${results.pageno+1}">Next</a></c:if></p>

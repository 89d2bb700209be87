<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="results" value="${requestScope.resultspage}"/>
<c:set var="query" value="query=${results.properties.query}&amp;query_type=${results.properties.query_type}&amp;landscape=${results.properties.landscape}&amp;result_set_id=${results.resultSetId}"/>
<p><span id="hits">${results.hitCount}</span> found.</p>
<c:forEach var="failure" items="${results.failures}"><p class="failure">Not searched: <c:out value="${failure}"/></p></c:forEach>
<ol id="records" start="${results.firstRecord}"><c:forEach var="record" items="${results.records}">
  <li>${record.content} <a href="${ctx}/detailedResult.do?record=${record.position}&amp;${query}">Full record</a></li>
</c:forEach></ol>
<p><c:if test="${param.pageno > 1}"><a href="${ctx}/sru.do?operation=searchRetrieve&amp;${query}&amp;pageno=${param.pageno-1}">Previous</a></c:if>
  <c:if test="${results.firstRecord+fn:length(results.records) <= results.hitCount}"><a id="next" href="${ctx}/sru.do?operation=searchRetrieve&amp;${query}&amp;pageno=${param.pageno+1}">Next</a></c:if></p>

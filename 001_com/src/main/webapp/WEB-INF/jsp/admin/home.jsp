<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<p><c:choose>
  <c:when test="${empty sessionScope.help_activated}"><a href="${ctx}/admin/activateHelp.do">Show help</a></c:when>
  <c:otherwise><a href="${ctx}/admin/deactivateHelp.do">Hide help</a></c:otherwise>
</c:choose></p>
<ul>
  <li><a href="${ctx}/admin/manageUsers.do">Manage Users</a></li>
  <li><a href="${ctx}/admin/manageCollections.do">Manage Collections</a></li>
  <li><a href="${ctx}/admin/manageOAIFeeds.do">Manage OAI Feeds</a></li>
  <li><a href="${ctx}/admin/manageResources.do">Search Local Repository</a></li>
  <li><a href="${ctx}/admin/manageSearch.do">Configure Searchable Repositories</a></li>
  <li><a href="${ctx}/admin/manageAuthorities.do">Manage Classification Schemes</a></li>
  <li><a href="${ctx}/admin/systemProperties.do">System properties</a></li>
  <li><a href="${ctx}/admin/report.do?repid=MissingSpatialDescriptors">Report: missing spatial descriptors</a></li>
</ul>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="res" value="${requestScope.controller.resource}"/>
<%-- The applet fills term_names and term_ids of the page's first form with the terms picked. --%>
<form method="post" action="${ctx}/catalog/processCategoryPostings.do">
  <input type="hidden" name="oid" value="${res['class'].name}:${res.id}"/>
  <p>Categories <input name="term_names" size="60" readonly="readonly"/><input type="hidden" name="term_ids"/></p>
  <p>Posted as <select name="posting_type"><option>Subject</option><option>Audience</option><option>Place</option></select>
    <input type="submit" value="Post"/></p>
</form>
<applet code="com.galmetro.ia.web_admin.applets.CategoryViewerApplet" width="400" height="300">
  <param name="service_url" value="${pageContext.request.scheme}://${pageContext.request.serverName}:${pageContext.request.serverPort}${ctx}/getTermLinks.do"/>
</applet>
<h3 id="title"><c:out value="${res.title}"/></h3>
<table id="postings"><c:forEach var="posting" items="${res.categoryPostings}">
  <tr><td><c:out value="${posting.category.name}"/></td><td><c:out value="${posting.postingType.authorityCode}"/></td>
    <td><a href="${ctx}/catalog/unlinkResource.do?class=${res['class'].name}&amp;resource_id=${res.id}&amp;id=${res.id}&amp;term_id=${posting.category.id}">Unlink</a></td></tr>
</c:forEach></table>

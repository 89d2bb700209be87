<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<h2>Add a resource</h2>
<form method="post" action="${ctx}/catalog/addResource.do">
  <p>URL <input name="url" size="60" value="<c:out value='${requestScope.url}'/>"/> <input type="submit" value="Add"/></p>
</form>
<h2>Find a resource</h2>
<form method="get" action="${ctx}/catalog/localSearch.do">
  <p>Title words <input name="text"/> <input type="submit" value="Search"/></p>
</form>
<p><a href="${ctx}/secure/search.do?qm_code=resources&amp;bct=reset">Search page</a></p>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<form method="get" action="${ctx}/catalog/localSearch.do">
  <p>Title words <input name="text" value="<c:out value='${param.text}'/>"/> <input type="submit" value="Search"/></p>
</form>
<ul id="records"><c:forEach var="res" items="${requestScope.records}">
  <li><a href="${ctx}/catalog/editResource.do?class=${res['class'].name}&amp;id=${res.id}"><c:out value="${res.title}"/></a>
    (<a href="${ctx}/catalog/edit.do?oid=${res['class'].name}:${res.id}&amp;sf=INodeSessionFactory&amp;bct=reset">edit the description</a>)</li>
</c:forEach></ul>

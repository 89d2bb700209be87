<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<form method="get" action="${ctx}/catalog/localSearch.do">
  <p>Title words <input name="text"/> <input type="submit" value="Search"/></p>
</form>
<form method="post" action="${ctx}/catalog/addResource.do">
  <p>URL <input name="url" size="60"/> <input type="submit" value="Add a resource"/></p>
</form>

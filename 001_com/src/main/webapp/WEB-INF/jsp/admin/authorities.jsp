<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<ul id="authorities"><c:forEach var="auth" items="${requestScope.authorities}">
  <li><a href="${ctx}/admin/showAuthority.do?auth_id=${auth.id}"><c:out value="${auth.name}"/></a></li>
</c:forEach></ul>
<h2>Open a scheme</h2>
<form method="get" action="${ctx}/admin/showAuthority.do">
  <p>Scheme number <input name="auth_id"/> <input type="submit" value="Open"/></p>
</form>
<h2>New scheme</h2>
<form method="post" action="${ctx}/admin/newAuthority.do">
  <p>Name <input name="AuthId"/> Description <input name="Desc"/> <input type="submit" value="Create"/></p>
</form>
<h2>Remove a collection instance</h2>
<form method="post" action="${ctx}/admin/removeCollectionInstance.do">
  <p>Instance <input name="inst"/> <input name="desc"/> Scheme <input name="AuthId"/> <input name="Desc"/>
    <input type="submit" value="Remove"/></p>
</form>

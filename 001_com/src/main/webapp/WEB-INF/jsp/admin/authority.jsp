<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="auth_id" value="${sessionScope.authority_id}"/>
<h2 id="authority"><c:out value="${sessionScope.authority_name}"/></h2>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<h3>Top-level categories</h3>
<ul id="categories"><c:forEach var="cat" items="${requestScope.categories}">
  <li><a href="${ctx}/admin/browseCategory.do?term_id=${cat.id}"><c:out value="${cat.name}"/></a></li>
</c:forEach></ul>
<form method="post" action="${ctx}/admin/addTopLevelCategory.do">
  <input type="hidden" name="auth_id" value="${auth_id}"/>
  <p>New top-level category <input name="NewCatName"/> Description <input name="NewCatDescription"/>
    <input type="submit" value="Add"/></p>
</form>
<p><a href="${ctx}/admin/analyseCategory.do?auth_id=${auth_id}">Count the resources of each category</a></p>

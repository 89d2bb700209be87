<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<ul id="categories"><c:forEach var="cat" items="${requestScope.categories}">
  <li><a href="${pageContext.request.contextPath}/browseCategory.do?category_id=${cat.id}"><c:out value="${cat.name}"/></a></li>
</c:forEach></ul>
<form method="get" action="${pageContext.request.contextPath}/browseCategory.do">
  <p>Category number <input name="category_id"/> <input type="submit" value="Show"/></p>
</form>

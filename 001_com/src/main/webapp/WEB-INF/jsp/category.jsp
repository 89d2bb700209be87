<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="cat" value="${requestScope.CATINFO}"/>
<c:if test="${!empty cat}">
  <h2 id="category"><c:out value="${cat.categoryName}"/> (${cat.resourceCount})</h2>
  <p><a href="${ctx}/rss.do?type=category&amp;id=${cat.categoryId}">RSS feed</a></p>
  <h3>Narrower categories</h3>
  <ul id="narrower"><c:forEach var="child" items="${cat.children}">
    <li><a href="${ctx}/browseCategory.do?category_id=${child.categoryId}"><c:out value="${child.categoryName}"/></a> (${child.resourceCount})</li>
  </c:forEach></ul>
  <h3>Resources</h3>
  <ul id="resources"><c:forEach var="res" items="${cat.resources}">
    <li><a href="<c:out value="${res.defaultLocatorString}"/>"><c:out value="${res.title}"/></a></li>
  </c:forEach></ul>
</c:if>

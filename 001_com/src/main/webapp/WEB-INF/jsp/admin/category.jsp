<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<c:set var="cat" value="${requestScope.category}"/>
<h2 id="category"><c:out value="${cat.name}"/></h2>
<p><c:out value="${cat.description}"/></p>
<h3>Links</h3>
<table id="links"><c:forEach var="link" items="${cat.linksFromThisCategory}">
  <tr><td>${link.relation}</td>
    <td><a href="${ctx}/admin/browseCategory.do?term_id=${link.to.id}"><c:out value="${link.to.name}"/></a></td>
    <td><form method="post" action="${ctx}/admin/removeLink.do">
      <input type="hidden" name="term_id" value="${cat.id}"/><input type="hidden" name="to" value="${link.to.id}"/>
      <input type="hidden" name="rel" value="${link.relation}"/><input type="submit" value="Remove"/></form></td></tr>
</c:forEach></table>
<form method="post" action="${ctx}/admin/addCategoryLink.do">
  <input type="hidden" name="term_id" value="${cat.id}"/>
  <p>Add link <select name="LinkType"><option>NT</option><option>BT</option><option>USE</option><option>SYN</option>
    <option>EQU</option><option>ISA</option><option>NPT</option><option>PT</option></select>
    to category ([scheme:]name) <input name="NewCatName"/> Description <input name="NewCatDescription"/>
    <input type="submit" value="Add"/></p>
</form>
<form method="post" action="${ctx}/admin/deleteCategory.do">
  <input type="hidden" name="cat" value="${cat.id}"/><p><input type="submit" value="Delete this category"/></p>
</form>

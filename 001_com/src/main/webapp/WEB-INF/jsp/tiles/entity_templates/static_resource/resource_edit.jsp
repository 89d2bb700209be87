<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="../resource_edit.jspf" %>
<h3>Where it is</h3>
<ul id="locators"><c:forEach var="locator" items="${res.resourceLocators}">
  <li><c:out value="${locator.URL}"/></li>
</c:forEach></ul>

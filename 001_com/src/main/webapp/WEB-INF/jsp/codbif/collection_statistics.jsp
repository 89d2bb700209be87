<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/admin/processEditRecord.do">
  <c:set var="coll" value="${requestScope.codbif_object}"/>
  <p>Resources <span id="resources">${coll.resources}</span></p>
  <table id="statistics"><c:forEach var="stat" items="${coll.statistics}">
    <tr><td><c:out value="${stat.key}"/></td><td><c:out value="${stat.value}"/></td></tr>
  </c:forEach></table>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

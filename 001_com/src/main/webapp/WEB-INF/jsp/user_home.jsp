<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<p>Welcome, <span id="user">${sessionScope.USER_NAME}</span>.</p>
<c:choose>
  <c:when test="${requestScope.new_user == 'true'}"><p id="new_user">Welcome to your new home page: your interests and local information start here.</p></c:when>
  <c:otherwise><p id="last_login">You last signed in on ${sessionScope.LastLoginDate}.</p></c:otherwise>
</c:choose>
<p>Show:
  <a href="${ctx}/user/selectWorkspaceComponent.do?index=0">My Interests</a> |
  <a href="${ctx}/user/selectWorkspaceComponent.do?index=1">My Local Information</a>
  (showing <span id="component">${empty sessionScope.SWC ? 0 : sessionScope.SWC}</span>)</p>

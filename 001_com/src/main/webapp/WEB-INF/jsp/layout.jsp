<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="skin"><tiles:getAsString name="skin"/></c:set>
<c:if test="${!empty pageContext.request.userPrincipal && !empty sessionScope.USER_OBJECT.activeCSS}"><c:set var="skin" value="${sessionScope.USER_OBJECT.activeCSS}"/></c:if>
<html>
<head>
  <title><tiles:getAsString name="title"/></title>
  <link rel="stylesheet" type="text/css" href="${fn:startsWith(skin, '/') ? ctx : ''}${skin}"/>
</head>
<body>
<div id="header">
  <img src="${ctx}/header_image" alt="iNode"/>
  <a href="${ctx}/home.do">Home</a> |
  <a href="${ctx}/user/home.do">My home</a> |
  <a href="${ctx}/activateHelp.do">Help</a> |
  <c:choose>
    <c:when test="${empty pageContext.request.userPrincipal}"><a href="${ctx}/register.do">Register</a></c:when>
    <c:otherwise>${pageContext.request.userPrincipal.name} <a href="${ctx}/logout.do">Sign out</a></c:otherwise>
  </c:choose>
</div>
<div id="trail">
  <c:forEach var="entry" items="${sessionScope.BCT.iterator()}" varStatus="s"><c:if test="${!s.first}"> &gt; </c:if><a href="${fn:startsWith(entry.URL, '/') && !fn:startsWith(entry.URL.concat('/'), ctx.concat('/')) ? ctx : ''}${entry.URL}">${entry.text}</a></c:forEach>
</div>
<c:if test="${!empty sessionScope.help_activated}">
  <div id="help">Help is on: each page says what it is for. <a href="${ctx}/activateHelp.do">Turn help off</a></div>
</c:if>
<h1><tiles:getAsString name="title"/></h1>
<div id="body"><tiles:insert attribute="body"/></div>
</body>
</html>

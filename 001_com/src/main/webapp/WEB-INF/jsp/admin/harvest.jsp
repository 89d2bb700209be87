<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<p id="harvest"><c:out value="${requestScope.name}"/> <c:out value="${requestScope.message}"/></p>
<p><a href="${ctx}/admin/manageOAIFeeds.do">Manage OAI Feeds</a></p>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<p>Collection <span id="collection"><c:out value="${requestScope.id}"/></span>:
  <span id="message"><c:out value="${empty requestScope.message ? 'Done' : requestScope.message}"/></span></p>
<p><a href="${ctx}/admin/manageCollections.do">Manage Collections</a></p>

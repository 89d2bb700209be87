<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<ul>
  <li><a href="${ctx}/admin/manageZ3950.do">Configure Z39.50 Target Details</a></li>
  <li><a href="${ctx}/admin/manageZ3950Repositories.do">Configure Z39.50 Repositories</a></li>
  <li><a href="${ctx}/secure/search.do?qm_code=resources&amp;bct=add">Search page</a></li>
</ul>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<form method="post" action="${ctx}/catalog/createResourceDescription.do">
  <p id="new_url"><c:out value="${requestScope.url}"/> is not catalogued yet.</p>
  <input type="hidden" name="url" value="<c:out value='${requestScope.url}'/>"/>
  <p><input type="submit" value="Describe it"/></p>
</form>

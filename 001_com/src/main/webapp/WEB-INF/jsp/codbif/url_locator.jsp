<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <p>URL <input name="URL" size="60" value="<c:out value='${requestScope.codbif_object.URL}'/>"/></p>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <c:set var="res" value="${requestScope.codbif_object}"/>
  <p>Title <codbif:textArea property="title" rows="2" cols="60"/></p>
  <p>URL <input name="URL" size="60" value="<c:out value='${res.URL}'/>"/></p>
  <p>Description <codbif:textArea property="description" rows="6" cols="60"/></p>
  <p>Rights <codbif:textArea property="rights" rows="2" cols="60"/></p>
  <%@ include file="buttons.jspf" %>
  <p><codbif:actionForward action="/catalog/editResource.do?class=${res['class'].name}&id=${res.id}" label="Resource page"/></p>
</codbif:dbform>

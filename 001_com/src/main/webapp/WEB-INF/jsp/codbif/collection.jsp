<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/admin/processEditRecord.do">
  <p>Name <input name="name" value="<c:out value='${requestScope.codbif_object.name}'/>"/></p>
  <p>Analysed <codbif:dateTimeSelector property="date_of_analysis"/></p>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

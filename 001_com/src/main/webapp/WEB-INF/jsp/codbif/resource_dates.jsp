<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <p>Added <codbif:dateTimeSelector property="dateAdded" editable="true" from_year="2000" to_year="2030"/></p>
  <p>Expires <codbif:dateSelector property="expiryDate" from_year="2000" to_year="2030"/></p>
  <p>Last changed <codbif:dateString property="lastModified"/></p>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

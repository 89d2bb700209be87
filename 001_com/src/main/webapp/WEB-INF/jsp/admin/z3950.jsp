<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<form method="post" action="${ctx}/admin/populateRepository.do">
  <p>Name <input name="serviceName"/> Short name <input name="serviceShortName"/></p>
  <p>Host <input name="host"/> Port <input name="port"/></p>
  <p>Element set <input name="defaultElementSetName"/> Small set element set <input name="smallSetElementSetName"/></p>
  <p>Record syntax <input name="defaultRecordSyntax"/> Character set <input name="charsetEncoding"/>
    Reference ids <input name="useReferenceId"/></p>
  <p><input type="submit" value="Add the target"/></p>
</form>

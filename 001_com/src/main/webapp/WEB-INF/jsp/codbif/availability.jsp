<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <c:set var="avail" value="${requestScope.codbif_object}"/>
  <p>Contact <input name="contactName" value="<c:out value='${avail.contactName}'/>"/>
    Phone <input name="contactPhone" value="<c:out value='${avail.contactPhone}'/>"/>
    E-mail <input name="contactEmail" value="<c:out value='${avail.contactEmail}'/>"/></p>
  <p>Times <codbif:textArea property="availabilityTimes" rows="3" cols="60"/></p>
  <p>Access <codbif:textArea property="accessRestrictions" rows="3" cols="60"/></p>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

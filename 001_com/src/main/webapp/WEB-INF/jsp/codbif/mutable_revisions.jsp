<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <codbif:childContext contextAttribute="liveRevision" classOptions="com.galmetro.ia.resources.RevisionHDO">
    <p>Live revision <span id="live_revision">${requestScope.codbif_object.liveRevision.id}</span></p>
  </codbif:childContext>
  <h3>Revisions</h3>
  <codbif:recordSet set_name="revisions" set_member_field="id" columnHeadings="Revision"/>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

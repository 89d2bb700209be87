<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <p>Text <codbif:textArea property="text" rows="10" cols="60"/></p>
  <h3>Attachments</h3>
  <codbif:selectList name="attachments" classNames="com.galmetro.ia.resources.URLLocatorHDO" textAttr="URL"
    additionPage="url_locator" recip="" display="Add an attachment"/>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="../resource_edit.jspf" %>
<h3>Text</h3>
<p id="text"><c:out value="${res.text}"/></p>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="../resource_edit.jspf" %>
<h3>Revisions</h3>
<p>Live revision <span id="live_revision">${res.liveRevision.id}</span></p>

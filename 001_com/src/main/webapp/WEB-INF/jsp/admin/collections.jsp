<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<form method="post" action="${ctx}/admin/analyseCollection.do">
  <p>Collection number <input name="collection_id"/> <input type="submit" value="Analyse and edit"/></p>
</form>
<form method="post" action="${ctx}/admin/deleteResources.do">
  <p>Collection number <input name="collection_id"/> <input type="submit" value="Delete its resources"/></p>
</form>
<form method="post" action="${ctx}/admin/deleteCollection.do">
  <p>Collection number <input name="collection_id"/> <input type="submit" value="Delete the collection"/></p>
</form>

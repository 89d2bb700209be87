<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<h2 id="controller"><c:out value="${requestScope.controller.name}"/></h2>
<jsp:include page="${requestScope.controller.activePage}"/>

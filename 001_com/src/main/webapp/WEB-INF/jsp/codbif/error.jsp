<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<p id="error">The record could not be shown or saved.
  <c:out value="${requestScope.Exception}"/></p>

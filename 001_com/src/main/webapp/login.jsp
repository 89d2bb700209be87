<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<head><title>Sign in</title><link rel="stylesheet" type="text/css" href="${pageContext.request.contextPath}/skins/default/site.css"/></head>
<body>
<h1>Sign in</h1>
<c:if test="${!empty param.error}"><p class="error">The user name or password is not right.</p></c:if>
<form method="post" action="j_security_check">
  <p>User name <input name="j_username"/></p>
  <p>Password <input type="password" name="j_password"/></p>
  <p><input type="submit" value="Sign in"/></p>
</form>
<p><a href="${pageContext.request.contextPath}/forgottenPassword.do">Forgotten your password?</a></p>
</body>
</html>

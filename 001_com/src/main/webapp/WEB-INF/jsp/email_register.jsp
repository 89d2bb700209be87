<%@ page contentType="text/html; charset=UTF-8" %>
<form method="post" action="${pageContext.request.contextPath}/processEmailRegistration.do">
  <p>E-mail <input name="email1"/></p>
  <p>Password <input type="password" name="password"/></p>
  <p><input type="submit" value="Register"/></p>
</form>

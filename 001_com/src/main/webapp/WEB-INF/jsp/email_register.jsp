<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html:messages id="m" property="org.apache.struts.action.GLOBAL_MESSAGE" message="true"><p class="error">${m}</p></html:messages>
<form method="post" action="${pageContext.request.contextPath}/processEmailRegistration.do">
  <p>E-mail <input name="email1"/></p>
  <p>Password <input type="password" name="password"/></p>
  <p><input type="submit" value="Register"/></p>
</form>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html:messages id="m" property="org.apache.struts.action.GLOBAL_MESSAGE" message="true"><p class="error">${m}</p></html:messages>
<form method="post" action="${pageContext.request.contextPath}/processRegistration.do">
  <p>User name <input name="username" value="${param.username}"/>
    <html:messages id="m" property="username" message="true"><span class="error">${m}</span></html:messages></p>
  <p>Password <input type="password" name="password"/>
    <html:messages id="m" property="password" message="true"><span class="error">${m}</span></html:messages></p>
  <p>Password again <input type="password" name="confirmPassword"/>
    <html:messages id="m" property="confirmPassword" message="true"><span class="error">${m}</span></html:messages></p>
  <p>Postcode <input name="postcode" value="${param.postcode}"/>
    <html:messages id="m" property="postcode" message="true"><span class="error">${m}</span></html:messages></p>
  <p>E-mail <input name="email" value="${param.email}"/></p>
  <p><input type="submit" value="Register"/></p>
</form>

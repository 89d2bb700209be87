<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<form method="post" action="${pageContext.request.contextPath}/processForgottenPassword.do">
  <p>The e-mail address you registered with <input name="mailAddress"/>
    <html:messages id="m" property="mailAddress" message="true"><span class="error">${m}</span></html:messages></p>
  <p><input type="submit" value="Send my password"/></p>
</form>

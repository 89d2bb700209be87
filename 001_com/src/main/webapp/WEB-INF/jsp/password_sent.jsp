<%@ page contentType="text/html; charset=UTF-8" %>
<p>Your password is on its way to your e-mail address.</p>

<%@ page contentType="text/html; charset=UTF-8" %>
<p>You are registered. <a href="${pageContext.request.contextPath}/user/home.do">Sign in</a> to your home page.</p>

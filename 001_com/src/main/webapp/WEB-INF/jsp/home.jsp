<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<p>Find clubs, groups, services and information near you.</p>
<ul>
  <li><a href="${ctx}/browse.do">Browse the categories</a></li>
  <li><a href="${ctx}/search.do">Search</a></li>
  <li><a href="${ctx}/user/home.do">Sign in to your home page</a></li>
  <li><a href="${ctx}/register.do">Register</a> or <a href="${ctx}/emailRegister.do">register with your e-mail address</a></li>
  <li><a href="${ctx}/forgottenPassword.do">Forgotten your password?</a></li>
</ul>
<p>Look: <a href="${ctx}/selectBrand.do?brand=default">standard</a> | <a href="${ctx}/selectBrand.do?brand=highcontrast">high contrast</a></p>

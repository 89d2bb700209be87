<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<c:set var="user" value="${sessionScope.USER_OBJECT}"/>
<h2>My details</h2>
<form method="post" action="${ctx}/user/saveUserDetails.do">
  <p>Name <input name="user_name" value="${user.name}"/></p>
  <p>Postcode <input name="postcode" value="${user.postcode}"/></p>
  <p>E-mail <input name="email" value="${user.primaryEmail}"/></p>
  <p>Skin (a stylesheet, such as /skins/highcontrast/site.css) <input name="skin_css" value="${user.activeCSS}"/></p>
  <p><input type="submit" value="Save"/></p>
</form>
<h2>What my home page shows</h2>
<form method="post" action="${ctx}/user/savePreferences.do">
  <p>Content item numbers <input name="selected_content"/> <input name="selected_content"/> <input name="selected_content"/></p>
  <p><input type="submit" value="Save"/></p>
</form>
<h2>My researcher</h2>
<form method="post" action="${ctx}/user/updateResearcherCriteria.do">
  <p>Researcher number <input name="ResearcherId"/> criteria <input name="ResearcherCriteria"/></p>
  <p><input type="submit" value="Save"/></p>
</form>
<p><a href="${ctx}/user/newProfile.do">Start a new interest profile</a></p>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:if test="${!empty requestScope.message}"><p id="message"><c:out value="${requestScope.message}"/></p></c:if>
<c:set var="id" value="${empty requestScope.profile_id ? param.profile_id : requestScope.profile_id}"/>
<p>Profile <span id="profile">${id}</span>
  (<a href="${ctx}/rss.do?type=profile&amp;id=${id}">RSS feed of its interests</a>)</p>
<form method="post" action="${ctx}/user/saveProfile.do">
  <input type="hidden" name="profile_id" value="${id}"/><input type="hidden" name="act" value="SaveDetails"/>
  <p>Name <input name="ProfileName"/> Notes <input name="ProfileNotes"/> Place <input name="PlaceFilter"/>
    <input type="submit" value="Save"/></p>
</form>
<form method="post" action="${ctx}/user/saveProfile.do">
  <input type="hidden" name="profile_id" value="${id}"/>
  <p>Category number <input name="cat"/>
    <button type="submit" name="act" value="subscribe">Add to my interests</button>
    <button type="submit" name="act" value="unsubscribe">Take out of my interests</button></p>
</form>
<form method="post" action="${ctx}/user/deleteSubscribedCategory.do">
  <input type="hidden" name="profile_id" value="${id}"/>
  <p>Category number <input name="cat"/> <input type="submit" value="Delete from this profile"/></p>
</form>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<form method="post" action="${ctx}/processSearchForm.do">
  <p>Search <select name="query.Landscape"><c:forEach var="landscape" items="${requestScope.landscapes}">
    <option><c:out value="${landscape.value}"/></option></c:forEach></select></p>
  <p>Title <input name="query.title" value="<c:out value='${sessionScope.QueryValues["query.title"]}'/>"/>
    Subject <input name="query.subject" value="<c:out value='${sessionScope.QueryValues["query.subject"]}'/>"/>
    Anywhere <input name="query.anywhere" value="<c:out value='${sessionScope.QueryValues["query.anywhere"]}'/>"/></p>
  <p><input type="submit" value="Search"/>
    <input type="submit" value="Search and keep the results" onclick="this.form.action='${ctx}/startSearch.do'"/></p>
</form>
<form method="post" action="${ctx}/quickSearch.do">
  <p>Prefix query <input name="criteria" size="60"/> <input type="submit" value="Search"/></p>
</form>
<form method="post" action="${ctx}/saveSearchPreferences.do">
  <p>Results per page <select name="per_page"><c:forEach var="n" items="10,20,50">
    <option<c:if test="${sessionScope.hpp == n}"> selected="selected"</c:if>>${n}</option></c:forEach></select>
    Links open <select name="link_style"><option value="same">here</option><option value="new">in a new window</option></select>
    <input type="submit" value="Keep"/></p>
</form>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<h2 id="search"><c:out value="${requestScope['qm.title']}"/></h2>
<codbif:dbsearch id="search">
  <form method="post" action="${ctx}/processSearchForm.do">
    <c:forEach var="field" items="${requestScope.QueryDescriptor.fields}">
      <p><c:out value="${field.label}"/> <input name="<c:out value='${field.name}'/>"/></p>
    </c:forEach>
    <p><input type="submit" value="Search"/></p>
  </form>
</codbif:dbsearch>
<form method="post" action="${ctx}/secure/search.do">
  <input type="hidden" name="qm_code" value="<c:out value='${param.qm_code}'/>"/>
  <input type="hidden" name="qm_id" value="<c:out value='${param.qm_id}'/>"/>
  <input type="hidden" name="showDescriptor" value="<c:out value='${requestScope.showDescriptor}'/>"/>
  <c:choose>
    <c:when test="${requestScope.showDescriptor == 'true'}">
      <p><textarea name="DescriptorTxt" rows="8" cols="80"><c:out value="${requestScope.descriptorTxt}"/></textarea></p>
      <p><input type="submit" name="DescriptorAction" value="Test"/> <input type="submit" name="DescriptorAction" value="Save"/>
        <input type="submit" name="DescriptorAction" value="Hide"/></p>
    </c:when>
    <c:otherwise><p><input type="submit" name="DescriptorAction" value="Show Descriptor"/></p></c:otherwise>
  </c:choose>
</form>

<%@ page contentType="text/html; charset=UTF-8" import="com.galmetro.codbif.webapp.taglib.dbform.QueryOptionsListHelper" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <c:set var="res" value="${requestScope.codbif_object}"/>
  <p>Collection <codbif:relatedObjectCombo property="collection"
    helper="<%= new QueryOptionsListHelper(\"select c, c.name from c in class com.galmetro.ia.resources.CollectionHDO order by c.name\") %>"/></p>
  <h3>Categories</h3>
  <codbif:manyToManyList propertyName="categoryPostings" columnHeadings="Category,Posting type"
    columnPropertyNames="category.name,postingType.authorityCode"/>
  <p>Add the category named <codbif:qbeLookup id="category_lookup"
    lookupHelper="com.galmetro.ia.web_admin.util.CategoryPostingLookup" lookupHelperParam1="Subject"
    foundAction="add:categoryPostings" notFoundAction="add" notFoundActionParam1="categoryPostings"
    notFoundActionParam2="com.galmetro.codbif.webapp.action.dbform.NewRecordInContextHandler"/></p>
  <%@ include file="buttons.jspf" %>
  <p><codbif:actionForward action="/catalog/selectCategories.do?class=${res['class'].name}&id=${res.id}" label="Pick categories"/></p>
</codbif:dbform>

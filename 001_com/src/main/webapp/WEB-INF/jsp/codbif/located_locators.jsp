<%@ page contentType="text/html; charset=UTF-8" import="com.galmetro.codbif.webapp.taglib.dbform.QueryOptionsListHelper" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <codbif:recordSet set_name="resourceLocators" set_member_field="URL" columnHeadings="Where it is" edit="true"
    class_name="com.galmetro.ia.resources.URLLocatorHDO" add_button_text="Add a locator" add_button_url="url_locator"/>
  <p>Locators of this resource <codbif:manyToManyCheckboxList property="resourceLocators"
    helper="<%= new QueryOptionsListHelper(\"select l, l.URL from l in class com.galmetro.ia.resources.URLLocatorHDO order by l.id\") %>"/></p>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<h2>Harvest a collection again</h2>
<form method="post" action="${ctx}/admin/beginHarvest.do">
  <p>Collection number <input name="collection_id"/> name <input name="collection_name"/>
    <input type="checkbox" name="pre_delete" value="yes"/> delete its resources first
    <input type="checkbox" name="harvest_all" value="yes"/> harvest everything <input type="submit" value="Harvest"/></p>
</form>
<form method="post" action="${ctx}/admin/reHarvest.do">
  <p>Collection number <input name="collection_id"/> name <input name="collection_name"/>
    <input type="submit" value="Harvest from the start"/></p>
</form>
<form method="post" action="${ctx}/admin/executeSyncTask.do">
  <p>Task number <input name="id"/> <input type="submit" value="Run now"/></p>
</form>
<h2>Crawl a web site</h2>
<form method="post" action="${ctx}/admin/addHarvestInstruction.do">
  <p>Start at <input name="BaseURL" size="60"/> depth <input name="Depth" value="1"/></p>
  <p>Stay within the domain <input name="StayWithinDomain"/> URLs starting <input name="StartsWith"/></p>
  <p>Into collection number <input name="TargetCollectionID" value="-1"/> (-1: a new collection named <input name="NewCollectionName"/>)</p>
  <p>Task script (its functions preIndex and postIndex choose the pages to index)<br/>
    <textarea name="instruction_conditions" rows="12" cols="80"><c:out value="<%= com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO.default_task_script %>"/></textarea></p>
  <p>Subject scheme of the terms <input name="def_subj_auth"/></p>
  <p>Publisher <input name="def_publisher"/></p>
  <p>Subject <input name="def_subj_headings"/> scheme <input name="def_subj_headings_scheme"/></p>
  <p>Language <input name="def_lang"/> scheme <input name="def_lang_scheme"/></p>
  <p>Rights <input name="def_rights"/> scheme <input name="def_rights_scheme"/></p>
  <p>Type <input name="def_res_type"/> scheme <input name="def_res_type_scheme"/></p>
  <p>Post town <input name="def_post_town"/> scheme <input name="def_post_town_scheme"/></p>
  <p>Postcode <input name="def_post_code"/> scheme <input name="def_post_code_scheme"/></p>
  <c:forEach var="n" begin="1" end="4">
    <p>Element <input name="additional_name_${n}"/> scheme <input name="additional_scheme_${n}"/> value <input name="additional_value_${n}"/></p>
  </c:forEach>
  <p><input type="submit" value="Add the task"/></p>
</form>

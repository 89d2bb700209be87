<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://galmetro.com/codbif" prefix="codbif" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<codbif:dbform id="dbform" action="${ctx}/catalog/processEditRecord.do">
  <codbif:recordSet set_name="availability" set_member_field="contactName,contactEmail,availabilityTimes"
    columnHeadings="Contact,E-mail,Times" edit="true" delete="true" class_name="com.galmetro.ia.resources.AvailabilityHDO"
    add_button_text="Add availability" add_button_url="availability" reciprical_pointer="resource"/>
  <%@ include file="buttons.jspf" %>
</codbif:dbform>
<h3>Add a venue</h3>
<form method="post" action="${ctx}/catalog/resourceAddAvailability.do">
  <input type="hidden" name="oid" value="<c:out value='${param.oid}'/>"/>
  <p>Place <input name="AVAIL_VENUE_PLACE"/> Area served <input name="AVAIL_AREA_SERVED"/></p>
  <p>Contact <input name="AVAIL_CONTACT_NAME"/> Phone <input name="AVAIL_CONTACT_PHONE"/>
    E-mail <input name="AVAIL_CONTACT_EMAIL"/> Fax <input name="AVAIL_CONTACT_FAX"/></p>
  <p>Times <input name="AVAIL_VENUE_TIMES"/></p>
  <p>Venue <input name="AVAIL_VENUE_NAME"/> Number <input name="AVAIL_VENUE_NUMBER"/> Street <input name="AVAIL_VENUE_STREET"/>
    Town <input name="AVAIL_VENUE_POSTTOWN"/> County <input name="AVAIL_VENUE_COUNTY"/> Country <input name="AVAIL_VENUE_COUNTRY"/>
    Postcode <input name="AVAIL_VENUE_POSTCODE"/> Notes <input name="AVAIL_VENUE_NOTES"/></p>
  <p><input type="submit" value="Add"/></p>
</form>

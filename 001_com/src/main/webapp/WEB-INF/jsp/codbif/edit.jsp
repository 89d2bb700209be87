<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<script type="text/javascript">
  // The remove links of a list post the list member's removal.
  function removeListItem(form, list, index) {
    form.dbform_action.value = 'DeleteListMember';
    form.action_control.value = list;
    form.action_params.value = index;
    form.submit();
  }
</script>
<tiles:insert attribute="active_content"/>

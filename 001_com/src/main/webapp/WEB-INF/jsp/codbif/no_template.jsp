<%@ page contentType="text/html; charset=UTF-8" %>
<p id="no_template">There is no page for this record.</p>

<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="oai.jspf" %>
<% if ( "ListSets".equalsIgnoreCase(verb) ) { %>
<error code="noSetHierarchy">This repository has no sets</error>
<% } else { %>
<error code="badVerb">Unknown verb <%= escape(verb) %></error>
<% } %>
</OAI-PMH>

<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="oai.jspf" %>
<Identify>
  <repositoryName><%= escape(request.getAttribute("dbname")) %></repositoryName>
  <baseURL><%= escape(base_url) %></baseURL>
  <protocolVersion>2.0</protocolVersion>
  <adminEmail>admin@<%= escape(request.getServerName()) %></adminEmail>
  <earliestDatestamp>1970-01-01T00:00:00Z</earliestDatestamp>
  <deletedRecord>no</deletedRecord>
  <granularity>YYYY-MM-DDThh:mm:ssZ</granularity>
</Identify>
</OAI-PMH>

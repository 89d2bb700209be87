<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="oai.jspf" %>
<%
  // The mail address the product sends from, and the oldest datestamp that OAIHelper gives
  SessionFactory factory = (SessionFactory) WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBean("INodeSessionFactory");
  Session sess = factory.openSession();
  String admin_email = null;
  Date earliest = new Date();
  try {
    admin_email = com.galmetro.ia.util.DataHelper.getSystemProperty(sess, "email_from_name", "sender@mail.example");
    for ( Iterator i = OAIHelper.fetch(null, null, null, Integer.MAX_VALUE, sess).getRecords().iterator(); i.hasNext(); ) {
      Date timestamp = ((OAIItemHeaderInfo) i.next()).getTimestamp();
      if ( timestamp.before(earliest) ) earliest = timestamp;
    }
  }
  finally {
    sess.close();
  }
%>
<Identify>
  <repositoryName><%= escape(request.getAttribute("dbname")) %></repositoryName>
  <baseURL><%= escape(base_url) %></baseURL>
  <protocolVersion>2.0</protocolVersion>
  <adminEmail><%= escape(admin_email) %></adminEmail>
  <earliestDatestamp><%= datestamp(earliest) %></earliestDatestamp>
  <deletedRecord>no</deletedRecord>
  <granularity>YYYY-MM-DDThh:mm:ssZ</granularity>
</Identify>
</OAI-PMH>

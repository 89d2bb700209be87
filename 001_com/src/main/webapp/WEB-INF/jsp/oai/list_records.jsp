<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="oai.jspf" %>
<%
  // ListRecords and ListIdentifiers: the records changed between from and until, as OAIHelper finds them
  String metadata_prefix = request.getParameter("metadataPrefix");
  if ( request.getParameter("resumptionToken") != null ) {
    out.write("<error code=\"badResumptionToken\">This repository gives no resumption tokens</error>");
  }
  else if ( metadata_prefix == null ) {
    out.write("<error code=\"badArgument\">metadataPrefix is required</error>");
  }
  else if ( !metadata_prefix.equals("oai_dc") ) {
    out.write("<error code=\"cannotDisseminateFormat\">Only oai_dc is given</error>");
  }
  else if ( request.getParameter("set") != null ) {
    out.write("<error code=\"noSetHierarchy\">This repository has no sets</error>");
  }
  else {
    SessionFactory factory = (SessionFactory) WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBean("INodeSessionFactory");
    Session sess = factory.openSession();
    try {
      List headers = OAIHelper.fetch(parse(request.getParameter("from"), false), parse(request.getParameter("until"), true), null, 1000, sess).getRecords();
      if ( headers.isEmpty() ) {
        out.write("<error code=\"noRecordsMatch\">No records changed in that time</error>");
      }
      else {
        String element = verb.equalsIgnoreCase("ListRecords") ? "ListRecords" : "ListIdentifiers";
        out.write("<"+element+">");
        for ( Iterator i = headers.iterator(); i.hasNext(); ) {
          OAIItemHeaderInfo header = (OAIItemHeaderInfo) i.next();
          record(out, prefix, header.getClassName(), header.getId(), header.getTimestamp(), sess, element.equals("ListRecords"));
        }
        out.write("</"+element+">");
      }
    }
    finally {
      sess.close();
    }
  }
%>
</OAI-PMH>

<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="oai.jspf" %>
<%
  // ListRecords and ListIdentifiers: the records changed between from and until, as OAIHelper finds them,
  // a thousand at a time; OAIHelper's resumption token gives the range and the position to go on from
  String token = request.getParameter("resumptionToken");
  String metadata_prefix = token == null ? request.getParameter("metadataPrefix") : "oai_dc";
  String[] resume = token == null ? null : token.split("-", -1);
  if ( token != null && !token.matches("[0-9]*-[0-9]*-[0-9]+") ) {
    out.write("<error code=\"badResumptionToken\">This is not a resumption token of this repository</error>");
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
      int start = resume == null ? 0 : Integer.parseInt(resume[2]);
      Date from = resume == null ? parse(request.getParameter("from"), false) : resume[0].length() == 0 ? null : new Date(Long.parseLong(resume[0]));
      Date until = resume == null ? parse(request.getParameter("until"), true) : resume[1].length() == 0 ? null : new Date(Long.parseLong(resume[1]));
      OAIFetchResult result = OAIHelper.fetch(from, until, null, start+1000, sess);
      List headers = result.getRecords().subList(Math.min(start, result.getRecords().size()), result.getRecords().size());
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
        if ( result.getResumptionToken() != null ) {
          out.write("<resumptionToken>"+escape(result.getResumptionToken())+"</resumptionToken>");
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

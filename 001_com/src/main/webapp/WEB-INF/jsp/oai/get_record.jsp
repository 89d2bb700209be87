<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ include file="oai.jspf" %>
<%
  String identifier = request.getParameter("identifier");
  if ( !"oai_dc".equals(request.getParameter("metadataPrefix")) ) {
    out.write("<error code=\"cannotDisseminateFormat\">Only oai_dc is given</error>");
  }
  else {
    SessionFactory factory = (SessionFactory) WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBean("INodeSessionFactory");
    Session sess = factory.openSession();
    try {
      // The identifier is oai:<database>:<class>:<id>, and the record is that of a live OAI item
      OAIResourceItemHDO item = null;
      if ( identifier != null && identifier.startsWith(prefix) && identifier.matches(".*:[0-9]+") ) {
        List items = sess.find("select i from com.galmetro.ia.oai.OAIResourceItemHDO i where i.itemStatus = 0 and i.resource.id = ?",
                               Long.valueOf(identifier.substring(identifier.lastIndexOf(':')+1)), net.sf.hibernate.Hibernate.LONG);
        item = items.isEmpty() ? null : (OAIResourceItemHDO) items.get(0);
      }
      if ( item == null ) {
        out.write("<error code=\"idDoesNotExist\">No record "+escape(identifier)+"</error>");
      }
      else {
        out.write("<GetRecord>");
        record(out, prefix, item.getReferant().getClass().getName(), item.getResource().getId(), item.getEntryTimestamp(), sess, true);
        out.write("</GetRecord>");
      }
    }
    finally {
      sess.close();
    }
  }
%>
</OAI-PMH>

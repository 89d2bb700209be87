<?xml version="1.0" encoding="UTF-8"?><%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<explainResponse xmlns="http://www.loc.gov/zing/srw/">
  <version>1.1</version>
  <record>
    <recordSchema>http://explain.z3950.org/dtd/2.0/</recordSchema>
    <recordPacking>xml</recordPacking>
    <recordData>
      <explain xmlns="http://explain.z3950.org/dtd/2.0/">
        <serverInfo protocol="SRU" version="1.1">
          <host>${pageContext.request.serverName}</host>
          <port>${pageContext.request.serverPort}</port>
          <database>${pageContext.request.contextPath}/sru.do</database>
        </serverInfo>
        <indexInfo>
          <index><title>Title</title><map><name set="bib-1">4</name></map></index>
          <index><title>Subject</title><map><name set="bib-1">21</name></map></index>
          <index><title>Anywhere</title><map><name set="bib-1">1016</name></map></index>
        </indexInfo>
        <schemaInfo><schema identifier="text:html:B" name="html"><title>Brief records in HTML</title></schema></schemaInfo>
      </explain>
    </recordData>
  </record>
</explainResponse>

<?xml version="1.0" encoding="UTF-8"?><%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<scanResponse xmlns="http://www.loc.gov/zing/srw/" xmlns:diag="http://www.loc.gov/zing/srw/diagnostic/">
  <version>1.1</version>
  <diagnostics>
    <diag:diagnostic><diag:uri>info:srw/diagnostic/1/4</diag:uri><diag:details>scan</diag:details>
      <diag:message>The search service has no term lists to scan</diag:message></diag:diagnostic>
  </diagnostics>
</scanResponse>

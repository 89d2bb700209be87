<?xml version="1.0" encoding="UTF-8"?><%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<scanResponse xmlns="http://www.loc.gov/zing/srw/" xmlns:diag="http://www.loc.gov/zing/srw/diagnostic/">
  <version>1.1</version>
  <c:choose><c:when test="${!empty requestScope.diagnostic}">
  <diagnostics>
    <diag:diagnostic><diag:uri>${diagnostic[0]}</diag:uri><diag:details><c:out value="${diagnostic[1]}"/></diag:details>
      <diag:message>${diagnostic[2]}</diag:message></diag:diagnostic>
  </diagnostics>
  </c:when><c:otherwise>
  <terms><c:forEach var="term" items="${requestScope.terms}">
    <term><value><c:out value="${term[0]}"/></value><numberOfRecords>${term[1]}</numberOfRecords></term></c:forEach>
  </terms>
  </c:otherwise></c:choose>
</scanResponse>

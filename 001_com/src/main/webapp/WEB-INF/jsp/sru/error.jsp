<?xml version="1.0" encoding="UTF-8"?><%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<diagnostics xmlns="http://www.loc.gov/zing/srw/" xmlns:diag="http://www.loc.gov/zing/srw/diagnostic/">
  <diag:diagnostic><diag:uri>info:srw/diagnostic/1/4</diag:uri><diag:details><c:out value="${param.operation}"/></diag:details>
    <diag:message>Unsupported operation</diag:message></diag:diagnostic>
</diagnostics>

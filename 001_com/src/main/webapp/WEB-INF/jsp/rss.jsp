<%@ page contentType="application/rss+xml; charset=UTF-8" %>${requestScope.rss_output}

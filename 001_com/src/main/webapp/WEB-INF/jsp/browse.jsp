<%@ page contentType="text/html; charset=UTF-8" %>
<form method="get" action="${pageContext.request.contextPath}/browseCategory.do">
  <p>Category number <input name="category_id"/> <input type="submit" value="Show"/></p>
</form>

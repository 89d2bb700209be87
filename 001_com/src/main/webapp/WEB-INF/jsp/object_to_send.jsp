<%@ page contentType="application/x-java-serialized-object" trimDirectiveWhitespaces="true" import="java.io.ObjectOutputStream" %><%
  // The list goes out as one serialised Java object, which is what the category-picker applet reads.
  ObjectOutputStream object_stream = new ObjectOutputStream(response.getOutputStream());
  object_stream.writeObject(request.getAttribute("object_to_send"));
  object_stream.flush();
%>

<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the maker's search engine: a resource record (xml:Resource:F) in full as HTML
     (text:html:F): title, description, link, collection and subjects. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/Resource">
    <div class="record">
      <h3><xsl:value-of select="title"/></h3>
      <p><xsl:value-of select="description"/></p>
      <xsl:if test="url"><p><a href="{url}"><xsl:value-of select="url"/></a></p></xsl:if>
      <p class="collection"><xsl:value-of select="collection"/></p>
      <ul class="subjects">
        <xsl:for-each select="subject">
          <li><xsl:value-of select="@authority"/>: <xsl:value-of select="."/></li>
        </xsl:for-each>
      </ul>
    </div>
  </xsl:template>
</xsl:stylesheet>

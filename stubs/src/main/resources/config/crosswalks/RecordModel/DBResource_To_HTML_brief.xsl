<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the maker's search engine: a resource record (xml:Resource:F) as a brief HTML
     entry (text:html:B), its title linked to its URL, and its collection. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/Resource">
    <div class="record">
      <xsl:choose>
        <xsl:when test="url"><a href="{url}"><xsl:value-of select="title"/></a></xsl:when>
        <xsl:otherwise><xsl:value-of select="title"/></xsl:otherwise>
      </xsl:choose>
      <xsl:if test="collection"><xsl:text> </xsl:text><span class="collection">(<xsl:value-of select="collection"/>)</span></xsl:if>
    </div>
  </xsl:template>
</xsl:stylesheet>

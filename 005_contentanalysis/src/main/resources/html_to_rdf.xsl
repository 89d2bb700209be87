<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns a page that JTidy has made into XHTML into the RDF that HTMLAnalyser reads: the title,
  the meta description, each DC.* meta (and keywords or subject metas as dc:subject, with the
  meta's scheme as dc:authority), and each link as an un-namespaced linkage/@href.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
    xmlns:dc="http://purl.org/dc/elements/1.1/">

  <xsl:param name="url"/>
  <xsl:variable name="upper" select="'ABCDEFGHIJKLMNOPQRSTUVWXYZ'"/>
  <xsl:variable name="lower" select="'abcdefghijklmnopqrstuvwxyz'"/>

  <xsl:template match="*">
    <rdf:RDF>
      <rdf:Description rdf:about="{$url}">
        <xsl:for-each select="(//*[local-name()='title'])[1]">
          <dc:title><xsl:value-of select="normalize-space(.)"/></dc:title>
        </xsl:for-each>
        <xsl:for-each select="//*[local-name()='meta'][@name][@content]">
          <xsl:variable name="name" select="translate(@name,$upper,$lower)"/>
          <xsl:variable name="element">
            <xsl:choose>
              <xsl:when test="$name='description'">description</xsl:when>
              <xsl:when test="$name='keywords' or $name='subject'">subject</xsl:when>
              <xsl:when test="starts-with($name,'dc.')"><xsl:value-of select="substring($name,4)"/></xsl:when>
            </xsl:choose>
          </xsl:variable>
          <xsl:if test="string($element)">
            <xsl:element name="dc:{$element}">
              <xsl:if test="@scheme">
                <xsl:attribute name="dc:authority"><xsl:value-of select="@scheme"/></xsl:attribute>
              </xsl:if>
              <xsl:value-of select="@content"/>
            </xsl:element>
          </xsl:if>
        </xsl:for-each>
        <xsl:for-each select="//*[local-name()='a'][@href]">
          <linkage href="{@href}"/>
        </xsl:for-each>
      </rdf:Description>
    </rdf:RDF>
  </xsl:template>
</xsl:stylesheet>

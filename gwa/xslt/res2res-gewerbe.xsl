<?xml version="1.0" encoding="UTF-8"?>
<!-- Passt das Standard-Prüfprotokoll (DatML-RES-D) an die Gewerbeanzeigenstatistik an: das Protokoll wird
     unverändert kopiert, nur der Text eines Fehlers, zu dessen Schlüssel die Konfigurationsdatei (config-file)
     einen Fehlertext enthält, wird durch diesen ersetzt. Darin steht {merkmal} für das Merkmal des Fehlers und
     {wert} für den Wert, der in der geprüften Meldung (datml-raw-doc) an der Position (XPath) des Fehlers steht. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:gwa="urn:de:quasavik:prueftool:gwa"
    exclude-result-prefixes="xs gwa">

  <xsl:param name="datml-raw-doc" select="()"/>
  <xsl:param name="config-file"/>

  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*:fehler/*:text[../*:schluessel = $config-file//fehlertext/@schluessel]">
    <xsl:variable name="vorlage" select="string(($config-file//fehlertext[@schluessel = current()/../*:schluessel])[1])"/>
    <xsl:variable name="knoten" select="gwa:knoten($datml-raw-doc, tokenize(string(../*:position), '/')[. != ''])"/>
    <xsl:variable name="text" select="string-join(tokenize($vorlage, '\{merkmal\}'), string(../*:merkmal))"/>
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:value-of select="string-join(tokenize($text, '\{wert\}'), normalize-space(string-join($knoten/*[name() = 'wert'], ' ')))"/>
    </xsl:copy>
  </xsl:template>

  <!-- Folgt einem XPath aus Schritten der Form name[n] (Namen wie geschrieben) von kontext aus. -->
  <xsl:function name="gwa:knoten" as="node()*">
    <xsl:param name="kontext" as="node()*"/>
    <xsl:param name="schritte" as="xs:string*"/>
    <xsl:sequence select="if (empty($schritte)) then $kontext else gwa:knoten(
        $kontext/*[name() = substring-before($schritte[1], '[')][xs:integer(substring-before(substring-after($schritte[1], '['), ']'))],
        subsequence($schritte, 2))"/>
  </xsl:function>

</xsl:stylesheet>

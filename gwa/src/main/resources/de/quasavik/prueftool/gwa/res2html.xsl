<?xml version="1.0" encoding="UTF-8"?>
<!-- Zeigt ein Prüfprotokoll (DatML-RES-D) als HTML-Seite: Dokumentstatus mit Hinweisen, die Ergebnisse der vier
     Prüfstufen, jede Nachricht und Meldung mit Status, Hinweisen und ihren Fehlern. Der Browser wendet es über die
     Processing Instruction xml-stylesheet des Protokolls an. Elemente werden über local-name() angesprochen, damit
     jeder Namespace des Protokolls passt. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>Prüfprotokoll</title>
        <style>
          body { font-family: sans-serif; }
          table { border-collapse: collapse; margin-bottom: 1em; }
          th, td { border: 1px solid #999; padding: 2px 6px; text-align: left; vertical-align: top; }
          .hinweis { font-weight: bold; }
        </style>
      </head>
      <body>
        <xsl:apply-templates select="*/*[local-name()='pruefprotokoll']"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*[local-name()='pruefprotokoll']">
    <xsl:variable name="dokument" select="*[local-name()='dokument']"/>
    <h1>Prüfprotokoll <xsl:value-of select="$dokument/*[local-name()='dateneingang']/*[local-name()='datei']/*[local-name()='dateiname']"/></h1>
    <p>Dokumentstatus: <b><xsl:value-of select="$dokument/@dokumentstatus"/></b>,
       Prüfstatus: <b><xsl:value-of select="$dokument/@pruefstatus"/></b></p>
    <xsl:apply-templates select="$dokument/*[local-name()='verarbeitungshinweis' or local-name()='erlaeuterung']"/>
    <h2>Prüfergebnisse</h2>
    <xsl:call-template name="pruefergebnisse">
      <xsl:with-param name="pruefung" select="*[local-name()='pruefung']"/>
    </xsl:call-template>
    <xsl:call-template name="fehler">
      <xsl:with-param name="liste" select="$dokument/*[local-name()='fehler']"/>
    </xsl:call-template>
    <xsl:for-each select="$dokument/*[local-name()='nachricht']">
      <h2>Nachricht <xsl:value-of select="position()"/>: <xsl:value-of select="@pruefstatus"/></h2>
      <xsl:call-template name="fehler">
        <xsl:with-param name="liste" select="*[local-name()='fehler']"/>
      </xsl:call-template>
      <xsl:for-each select="*[local-name()='meldung']">
        <h3>Meldung <xsl:value-of select="position()"/>: <xsl:value-of select="@meldungsstatus"/>
          (Prüfstatus <xsl:value-of select="@pruefstatus"/>)</h3>
        <p>
          BerichtseinheitID: <xsl:value-of select="@berichtseinheitID"/>,
          Erhebung: <xsl:value-of select="*[local-name()='erhebung']/*[local-name()='kennung']"/>
          <xsl:for-each select="*[local-name()='erhebung']/*[local-name()='ressource']"> (<xsl:value-of select="."/>)</xsl:for-each>,
          Berichtsempfänger: <xsl:value-of select="*[local-name()='berichtsempfaenger']/*[local-name()='kennung']"/>
          <xsl:for-each select="*[local-name()='berichtsempfaenger']/*[local-name()='kennung']/@originalwert"> (angegeben: <xsl:value-of select="."/>)</xsl:for-each>
        </p>
        <xsl:apply-templates select="*[local-name()='verarbeitungshinweis' or local-name()='erlaeuterung']
            | *[local-name()='berichtsempfaenger']/*[local-name()='memo']"/>
        <xsl:call-template name="pruefergebnisse">
          <xsl:with-param name="pruefung" select="*[local-name()='pruefung']"/>
        </xsl:call-template>
        <xsl:call-template name="fehler">
          <xsl:with-param name="liste" select="*[local-name()='fehler']"/>
        </xsl:call-template>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="*[local-name()='verarbeitungshinweis']">
    <p class="hinweis"><xsl:value-of select="."/></p>
  </xsl:template>

  <xsl:template match="*[local-name()='erlaeuterung' or local-name()='memo']">
    <p><xsl:value-of select="."/></p>
  </xsl:template>

  <xsl:template name="pruefergebnisse">
    <xsl:param name="pruefung"/>
    <xsl:if test="$pruefung">
      <table>
        <tr><th>Prüfstufe</th><th>Prüfstatus</th></tr>
        <xsl:for-each select="$pruefung/*[@pruefstatus]">
          <tr><td><xsl:value-of select="local-name()"/></td><td><xsl:value-of select="@pruefstatus"/></td></tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>

  <xsl:template name="fehler">
    <xsl:param name="liste"/>
    <xsl:if test="$liste">
      <table>
        <tr><th>Schlüssel</th><th>Gewicht</th><th>Text</th><th>Merkmal</th><th>Position</th></tr>
        <xsl:for-each select="$liste">
          <tr>
            <td><xsl:value-of select="*[local-name()='schluessel']"/></td>
            <td><xsl:value-of select="*[local-name()='gewicht']"/></td>
            <td><xsl:value-of select="*[local-name()='text']"/></td>
            <td><xsl:value-of select="*[local-name()='merkmal']"/></td>
            <td>
              <xsl:value-of select="*[local-name()='position']"/>
              <xsl:for-each select="*[local-name()='position']/@zeileSpalte"> (Zeile/Spalte <xsl:value-of select="."/>)</xsl:for-each>
            </td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
  </xsl:template>

</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  Used by IssueLogProcessor on one <issue> or <issueConflict> entry of a response at a time.
  An issue as the server returns it has one child per field, named after the field:
    <issue user="5" time="1700000000000"><issueNum fid="1">42</issueNum><status fid="3">Open</status></issue>
  It becomes the shape the Issue class binds, one namedElement per field:
    <issue user="5" time="1700000000000">
      <namedElement name="issueNum" fid="1">42</namedElement>
      <namedElement name="status" fid="3">Open</namedElement>
    </issue>
  The attributes of the issue are copied as they are; a field's value is its text.
  An issueConflict entry is passed on empty.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="issue">
    <issue>
      <xsl:copy-of select="@*"/>
      <xsl:for-each select="*">
        <namedElement name="{local-name()}">
          <xsl:copy-of select="@fid"/>
          <xsl:value-of select="."/>
        </namedElement>
      </xsl:for-each>
    </issue>
  </xsl:template>

  <xsl:template match="issueConflict">
    <issueConflict/>
  </xsl:template>

</xsl:stylesheet>

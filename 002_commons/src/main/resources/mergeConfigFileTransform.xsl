<?xml version="1.0" encoding="UTF-8"?>
<!--
  Used by MergeCommandArguments to write the merge configuration file passed to
  "merge -Fx -l <file>". Its input is MergeConfigFileBean as JAXB writes it, and the file is that
  document as it is, for example:
    <element>
      <mergeConfigElementValue>2</mergeConfigElementValue>
      <mergeElement id="12" location="/./src/A.java" parentId="11"><version>5/7</version></mergeElement>
      <mergeWithElement id="12" location="/./src/A.java" parentId="11"><version>3/2</version></mergeWithElement>
      <parentIdValue>11</parentIdValue>
      <resolveNamespaceValue>3</resolveNamespaceValue>
      <tempMergeFilePath>/tmp/merged.tmp</tempMergeFilePath>
    </element>
  The resolve values are 3 for local, 2 for remote and 1 for ancestor. parentIdValue and
  linkTarget appear only when they are set.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:copy-of select="*"/>
  </xsl:template>

</xsl:stylesheet>

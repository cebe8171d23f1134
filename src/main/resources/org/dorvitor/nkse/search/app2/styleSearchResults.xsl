<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>
	<xsl:param name="iconDocument"/>
	<xsl:template match="hits">
		<ul>
			<xsl:for-each select="hit">
				<xsl:variable name="resolverID" select="field[name='resolverID']/value"/>
				<li>
					<xsl:if test="$iconDocument//search[id=$resolverID]/icon">
						<img src="icon?resolverID={$resolverID}"/>
					</xsl:if>
					<a href="resolve?resolverID={$resolverID}&amp;documentID={field[name='documentID']/value}">
						<xsl:value-of select="field[name='title']/value"/>
					</a>
					<xsl:value-of select="concat(' ', score)"/>
				</li>
			</xsl:for-each>
		</ul>
	</xsl:template>
</xsl:stylesheet>

<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="styleSearchResults.xsl"/>
	<xsl:param name="results" select="/.."/>
	<xsl:template match="search">
		<html>
			<body>
				<form>
					<input name="search" value="{q}"/>
					<input type="submit" value="Search"/>
					<input type="submit" name="lucky" value="I feel lucky"/>
				</form>
				<p><xsl:value-of select="msg"/></p>
				<xsl:apply-templates select="$results/hits"/>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>

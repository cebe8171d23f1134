// Stand-in for the host text search's analyzer.
package org.dorvitor.text.search.endpoint;

import org.apache.lucene.analysis.*;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

public class PorterStemmingAnalyzer extends Analyzer
	{
	protected TokenStreamComponents createComponents(String aFieldName)
		{
		Tokenizer source = new StandardTokenizer();
		return new TokenStreamComponents(source, new PorterStemFilter(new LowerCaseFilter(source)));
		}
	}

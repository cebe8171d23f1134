// Stand-in for the host's text search, on Lucene.
package org.dorvitor.text.search.endpoint;

import java.net.URI;
import java.nio.file.Path;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.*;
import org.apache.lucene.index.*;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.*;
import org.apache.lucene.store.*;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class TextSearchAccessor extends StandardAccessorImpl
	{
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		INKFRequest request = aContext.getThisRequest();
		String identifier = request.argumentExists("config") ? "arg:config" : "res:/etc/SearchConfig.xml";
		if (identifier.startsWith("res:") && !aContext.exists(identifier))
			throw new NKFException("no search configuration");
		IHDSNode config = (IHDSNode) aContext.source(identifier, IHDSNode.class);
		String directory = (String) config.getFirstValue("/config/directory");
		Analyzer analyzer = (Analyzer) Class.forName((String) config.getFirstValue("/config/analyzerClass")).getConstructor().newInstance();
		Directory d = FSDirectory.open(directory.startsWith("file:") ? Path.of(URI.create(directory)) : Path.of(directory));
		String type = request.getArgumentValue("activeType");
		if (type.equals("textSearch"))
			{
			long start = System.currentTimeMillis();
			try (DirectoryReader reader = DirectoryReader.open(d))
				{
				IndexSearcher searcher = new IndexSearcher(reader);
				Query query = new QueryParser("default", analyzer).parse((String) aContext.source("arg:operand", String.class));
				TopDocs top = searcher.search(query, Integer.valueOf(request.getArgumentValue("limit")));
				HDSBuilder b = new HDSBuilder();
				b.pushNode("hits");
				b.addNode("time", System.currentTimeMillis() - start);
				b.addNode("total", top.totalHits.value);
				for (ScoreDoc hit : top.scoreDocs)
					{
					b.pushNode("hit");
					b.addNode("score", Float.toString(hit.score));
					for (IndexableField field : searcher.storedFields().document(hit.doc))
						{
						b.pushNode("field");
						b.addNode("name", field.name());
						b.addNode("value", field.stringValue());
						b.popNode();
						}
					b.popNode();
					}
				aContext.createResponseFrom(b.getRoot());
				}
			}
		else
			{
			// a new index: the batch's documents, or none
			int count = 0;
			try (IndexWriter writer = new IndexWriter(d, new IndexWriterConfig(analyzer).setOpenMode(IndexWriterConfig.OpenMode.CREATE)))
				{
				if (type.equals("textIndexBatch"))
					{
					for (IHDSNode doc : ((IHDSNode) aContext.source("arg:operand", IHDSNode.class)).getNodes("//doc"))
						{
						Document document = new Document();
						for (IHDSNode field : doc.getNodes("field"))
							document.add(new TextField((String) field.getFirstValue("name"), (String) field.getFirstValue("value"), Field.Store.YES));
						writer.addDocument(document);
						count++;
						}
					}
				}
			aContext.createResponseFrom(count);
			}
		}
	}

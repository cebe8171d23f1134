/*
 * Handles three active types for the text index: building it, deleting it, and searching it.
 * Building walks every search definition that names an indexer, fetches that indexer's batch from
 * its own space, merges all batches under one batch root and hands them to active:textIndexBatch.
 * Searching rewrites plain queries across several fields, runs active:textSearch, then rescales
 * each hit's score by a square root, the resolver's weighting and a halving. It drops weak hits
 * and duplicates before returning the hits tree.
 */
package org.dorvitor.nkse.search.endpoint;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class SearchIndexAccessor extends StandardAccessorImpl
	{
	private class NormalizedIdentifier
		{
		public NormalizedIdentifier(String aID, String aName, String aDesc)
			{
			mID = aID;
			mName = aName;
			mDesc = aDesc;
			}

		@Override
		public boolean equals(Object obj)
			{
			return obj.hashCode() == this.hashCode();
			}

		@Override
		public int hashCode()
			{
			int code = 100000;
			if (mID != null)
				code |= mID.hashCode();
			if (mName != null)
				code |= mName.hashCode();
			if (mDesc != null)
				code |= mDesc.hashCode();
			return code;
			}

		public String mID;
		public String mName;
		public String mDesc;
		}

	public SearchIndexAccessor()
		{
		declareThreadSafe();
		}

	@Override
	public void onSource( INKFRequestContext context ) throws Exception
		{
		String type = context.getThisRequest().getArgumentValue("activeType");
		if (type.equals("nkseIndexInner"))
			{
			// Start and finish of indexing are logged at level 2 around the whole batch run.
			context.logFormatted(2, "MSG_SEARCH_INDEX", new Object[] { null });

			// we are going to collate from all the spaces which declare a search indexer
			// create an NK batch document for indexing just in an HDS
			SearchEnginesRepresentation engines = (SearchEnginesRepresentation)context.source("active:nkseSearchEngineConfiguration", SearchEnginesRepresentation.class);
			HDSBuilder b = new HDSBuilder();
			b.pushNode("batch");
			IHDSNodeList nl = engines.getAllSearchDefinitions();
			for (IHDSNode n : nl)
				{
				// does that resolver have an associated indexer?
				String identifier = (String)n.getFirstValue("indexer");
				if (identifier != null)
					{
					// get the space id
					n = n.getParent().getParent();
					String space = (String)n.getFirstValue("id");
					String version = (String)n.getFirstValue("version");

					// issue the request to the indexer
					try
						{
						// A wormhole request runs the indexer identifier inside the named space
						// and version and returns its batch as an HDS tree.
						INKFRequest req = context.createRequest("active:wormhole");
						req.addArgument("space", space);
						req.addArgument("version", version);
						req.addArgument("uri", identifier);
						req.setRepresentationClass(IHDSNode.class);
						IHDSNode rep = (IHDSNode) context.issueRequest(req);

						// incorporate the result from that indexer into our collated HDS document
						b.importChildren(rep);
						}
					catch (NKFException e)
						{
						// A failing indexer is logged at level 1 and skipped, so the remaining
						// spaces are still indexed.
						context.logRaw(1, "Failure requesting indexer " + space + " " + version + " " + identifier + " " + e.getDeepestId() + " " + e.getDeepestMessage());
						}
					}
				}
			b.popNode();

			// do the actual indexing
			// issue a batch request
			INKFRequest req = context.createRequest("active:textIndexBatch");
			req.addArgumentByValue("operand", b.getRoot());
			context.createResponseFrom(context.issueRequestForResponse(req));

			context.logFormatted(2, "MSG_SEARCH_INDEX_DONE", new Object[] { null });
			}
		else if (type.equals("nkseIndexDelete"))
			{
			// remove index
			INKFRequest req = context.createRequest("active:textIndexDelete");
			// Deletion sends no arguments and passes the index's response straight back.
			context.createResponseFrom(context.issueRequestForResponse(req));
			}
		else if (type.equals("nkseSearch"))
			{
			String search = (String)context.source("arg:operand", String.class);

			// A query with no colon, or one only at the start, is spread over fields: "cache"
			// becomes default:(cache), title:(cache^2) boosted double, desc and keywords, plus a
			// small boost toward category doc. Queries such as "title:cache" pass unchanged.
			if (search.indexOf(":") <=0 )
				{
				search = "default:("+search+")  title:("+search+"^2)  desc:("+search+") keywords:("+search+") category:(doc)^0.01";
				}

			INKFRequest req = context.createRequest("active:textSearch");
			req.addArgumentByValue("operand", search);
			// The large limit lets the text search return practically every match, since filtering
			// happens in the rescoring below.
			req.addArgument("limit", "1000000");
			req.setRepresentationClass(IHDSNode.class);
			if (context.getThisRequest().argumentExists("analyzer"))
				{
				// When an analyzer argument is given, the stored search config is copied and only
				// its analyzerClass value is replaced, then passed as the config argument.
				String analyzer = (String) context.source("arg:analyzer", String.class);
				IHDSNode config = (IHDSNode) context.source("res:/etc/SearchConfig.xml", IHDSNode.class);
				HDSBuilder b = new HDSBuilder();
				b.importChildren(config);
				b.setCursor(b.getRoot().getFirstNode("/config/analyzerClass"));
				b.setValue(analyzer);
				req.addArgumentByValue("config", b.getRoot());
				}

			IHDSNode rep = (IHDSNode) context.issueRequest(req);
			SearchEnginesRepresentation engines = (SearchEnginesRepresentation)context.source("active:nkseSearchEngineConfiguration", SearchEnginesRepresentation.class);

			// collapse duplicate hits
			final Map<String, Boolean> seen = new HashMap<>();

			// rescore each hit
			HDSBuilder b = new HDSBuilder();
			b.pushNode("hits");
			b.importNode(rep.getFirstNode("/hits/time"));
			b.importNode(rep.getFirstNode("/hits/total"));
			for (IHDSNode hit : rep.getNodes("/hits/hit"))
				{
				// for each hit
				String documentID = null;
				String resolverID = null;
				for (IHDSNode field : hit.getNodes("field"))
					{
					String name = (String) field.getFirstValue("name");
					if (name.equals("documentID"))
						{
						documentID = (String) field.getFirstValue("value");
						}
					else if (name.equals("resolverID"))
						{
						resolverID = (String) field.getFirstValue("value");
						}
					}

				// we only want the most significant hits in here.
				float score = NumberFormat.getInstance().parse((String) hit.getFirstValue("score")).floatValue();
				score = (float) Math.pow(score, 0.5);

				float weighting = engines.getWeightingForResolver(resolverID);
				score = score * weighting;

				// halve the score and clamp it to at most 1
				score = score * 0.5f;
				if (score > 1.0f)
					{
					score = 1.0f;
					}

				// now have a normalized score
				if (score > 0.01f)
					{
					// The key joins resolver and document ids, so only the first hit for a
					// document from a given resolver is kept, in the order the search returned
					// them.
					String key = resolverID + documentID;
					if (seen.get(key) == null)
						{
						seen.put(key, Boolean.TRUE);
						HDSBuilder b2 = new HDSBuilder();
						b2.importNode(hit);
						// The hit is copied into its own builder so that only the copy's score is
						// replaced with the rescaled value.
						b2.setCursor(b2.getRoot().getFirstNode("/hit/score"));
						b2.setValue(Float.toString(score));
						b.importChildren( b2.getRoot() );
						}
					}
				}
			b.popNode();

			// return
			context.createResponseFrom(b.getRoot());
			}
		}
	}

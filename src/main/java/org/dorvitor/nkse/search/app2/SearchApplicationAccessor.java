/*
 * Serves the search web application: a full search page, an HTML fragment of hits, and a document
 * listing each search engine's id and icons, chosen by the action argument. Both the page and the
 * fragment call getSearchResults, which merges hits from active:nkseSearch with hits from a
 * raw-results view into one hits tree. The page then renders that tree through an XSLT stylesheet
 * inside the wrapped control panel. When the lucky parameter is present, the page instead
 * redirects the browser straight to the first hit's document.
 */
package org.dorvitor.nkse.search.app2;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSInversion;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.nkse.search.endpoint.SearchEnginesRepresentation;
import org.dorvitor.util.Utils;

public class SearchApplicationAccessor extends StandardAccessorImpl
	{

	public SearchApplicationAccessor()
		{
		declareThreadSafe();
		}

	public void onSource(INKFRequestContext aContext) throws Exception
		{
		// An empty action selects the full page; "dynamic" and "iconDocument" select the other two
		// views, and any other value creates no response here.
		String action = aContext.getThisRequest().getArgumentValue("action");
		if (action.length() == 0)
			{
			onSearchPage(aContext);
			}
		else if (action.equals("dynamic"))
			{
			onDynamicSearch(aContext);
			}
		else if (action.equals("iconDocument"))
			{
			onIconDocument(aContext);
			}
		}

	public void onSearchPage( INKFRequestContext aContext ) throws Exception
		{
		HDSBuilder b = new HDSBuilder();
		b.pushNode("search");

		// Where do we store the query results
		IHDSNode results = null;
		// The query comes from the HTTP search parameter; when it is absent or empty, no search
		// runs and the page renders with no results argument.
		String q = (String) aContext.source("httpRequest:/param/search", String.class);
		if (q != null && q.length() > 0)
			{
			b.addNode("q", q);

			// get the hits
			try
				{
				// Only an NKFException is caught here, and its deepest id is shown on the page as
				// a msg node, so the page still renders with the error instead of failing.
				results = getSearchResults(q, aContext);
				} catch (NKFException e)
				{
				b.addNode("msg", "Search Exception: " + e.getDeepestId());
				System.out.println(Utils.throwableToString(e));
				}

			}

		// do we have the "I feel lucky request"
		if (aContext.exists("httpRequest:/param/lucky") && results != null)
			{
			// The lucky shortcut needs results, so a failed or skipped search goes straight to the
			// normal page.
			IHDSNode n = results.getFirstNode("/hits/hit[1]");
			try
				{
				IHDSInversion inv = HDSFactory.toHDSInversion(n);

				// Hits keep their data as field nodes with name and value children, so the
				// inversion finds the node whose value is "resolverID", steps up to its field and
				// reads that field's value; documentID is read the same way.
				String resolverID = (String) inv.getNodes("resolverID").get(0).getParent().getFirstValue("value");
				String documentID = (String) inv.getNodes("documentID").get(0).getParent().getFirstValue("value");

				// issue the resolver request
				INKFRequest req = aContext.createRequest("active:nkseSearchResolver");
				req.addArgumentByValue("resolverID", resolverID);
				req.addArgumentByValue("documentID", documentID);
				String redirect = (String) aContext.issueRequest(req);

				// redirect the browser
				aContext.sink("httpResponse:/redirect", redirect);
				// A placeholder body is returned alongside the redirect; any exception above (for
				// example no first hit, so get(0) fails) skips this and falls back to the normal
				// page.
				aContext.createResponseFrom("<div/>");
				return;
				} catch (Exception e)
				{
				// we may have failed to find a document
				// in which case fall back to the GUI
				}

			}

		// pass the result back to a wrapped search GUI which knows how to render the hits as a rich page
		INKFRequest req = aContext.createRequest("active:xslt");
		// The operand carries only the search node with the query or error message; the hits
		// travel separately as the results argument and are added only when the search succeeded.
		req.addArgumentByValue("operand", b.getRoot());
		if (results != null)
			{
			req.addArgumentByValue("results", results);
			}
		req.addArgument("operator", "res:/org/dorvitor/nkse/search/app2/styleSearch.xsl");
		req.addArgument("iconDocument", "res:/tools/search/iconDocument");
		INKFResponseReadOnly respIn = aContext.issueRequestForResponse(req);

		// wrap with the wrapped control panel
		INKFResponse resp = aContext.createResponseFrom(respIn);
		// A non-null query, even an empty one, gives a titled panel such as "Search - cache"; with
		// no query at all the header is just true.
		if( q != null )
			{
			resp.setHeader("WrappedControlPanel", "Search - " + q);
			}
		else
			{
			resp.setHeader("WrappedControlPanel", true);
			}
		}

	public void onDynamicSearch(INKFRequestContext aContext) throws Exception
		{
		// No empty-query check is made here, so the search always runs with whatever value the
		// parameter gives.
		String q = (String) aContext.source("httpRequest:/param/search", String.class);

		// get the results
		IHDSNode results = getSearchResults(q, aContext);

		// render the hits as an HTML fragment
		INKFRequest req = aContext.createRequest("active:xsltc");
		req.addArgumentByValue("operand", results);
		req.addArgument("operator", "res:/org/dorvitor/nkse/search/app2/styleSearchResults.xsl");
		req.addArgument("iconDocument", "res:/tools/search/iconDocument");
		INKFResponseReadOnly respIn = aContext.issueRequestForResponse(req);

		// return to the caller
		aContext.createResponseFrom(respIn);
		}

	public IHDSNode getSearchResults(String aQuery, INKFRequestContext aContext) throws Exception
		{
		// issue the search request
		INKFRequest req = aContext.createRequest("active:nkseSearch");
		req.addArgumentByValue("operand", aQuery);

		IHDSNode results = (IHDSNode) aContext.issueRequest(req);

		// The query text is appended directly to the raw-results identifier, for example "cache"
		// gives res:/aebits/view/searchRawResults/cache.
		req = aContext.createRequest("res:/aebits/view/searchRawResults/" + aQuery);
		IHDSNode rawResults = (IHDSNode) aContext.issueRequest(req);

		// combine results
		HDSBuilder b = new HDSBuilder();
		b.pushNode("hits");
		// Engine hits are copied in first and raw hits after them, so order in the combined hits
		// follows source before position.
		b.importChildren(results.getFirstNode("hits"));
		b.importChildren(rawResults.getFirstNode("hits"));

		return b.getRoot();
		}

	public void onIconDocument(INKFRequestContext aContext) throws Exception
		{
		HDSBuilder b = new HDSBuilder();
		b.pushNode("searches");

		// Each search definition produces one search node holding its id and every icon node it
		// declares, in the order the engine configuration lists them.
		SearchEnginesRepresentation rep = (SearchEnginesRepresentation) aContext.source("active:nkseSearchEngineConfiguration", SearchEnginesRepresentation.class);
		for( IHDSNode resolverNode : rep.getAllSearchDefinitions() )
			{
			b.pushNode("search");
			b.importNode(resolverNode.getFirstNode("id"));
			for( IHDSNode iconNode : resolverNode.getNodes("icon"))
				{
				b.importNode(iconNode);
				}
			b.popNode();
			}

		aContext.createResponseFrom(b.getRoot());
		}
	}

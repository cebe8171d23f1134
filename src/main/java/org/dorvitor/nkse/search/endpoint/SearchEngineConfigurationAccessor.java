/*
 * Builds the search engine configuration by aggregating every space's
 * res:/etc/system/SearchIndexEngine.xml into one HDS tree and wrapping it in a
 * SearchEnginesRepresentation for lookup by id and weighting.
 */
package org.dorvitor.nkse.search.endpoint;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class SearchEngineConfigurationAccessor extends StandardAccessorImpl
	{
	public SearchEngineConfigurationAccessor()
		{
		this.declareThreadSafe();
		}

	@Override
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		INKFRequest req = aContext.createRequest("active:spaceAggregateHDS");
		// The aggregate puts each space's document under /spaces/space, so search definitions sit
		// at /spaces/space/config/search, the path the representation reads.
		req.addArgument("uri","res:/etc/system/SearchIndexEngine.xml");
		req.setRepresentationClass(IHDSNode.class);
		IHDSNode engines = (IHDSNode)aContext.issueRequest(req);
		SearchEnginesRepresentation rep = new SearchEnginesRepresentation(engines);
		aContext.createResponseFrom(rep);
		}
	}

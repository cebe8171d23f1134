/*
 * Runs the indexing service active:nkseIndexInner with the forget-dependencies header set to true,
 * and returns that response unchanged as its own.
 */
package org.dorvitor.nkse.search.endpoint;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class SearchIndexWrapper extends StandardAccessorImpl
	{
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		INKFRequest req = aContext.createRequest("active:nkseIndexInner");
		req.setHeader("forget-dependencies", true);
		INKFResponseReadOnly respIn = aContext.issueRequestForResponse(req);
		aContext.createResponseFrom(respIn);
		}
	}

// Stand-in for a documentation space's resolver.
package org.dorvitor.docs;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class DocumentResolver extends StandardAccessorImpl
	{
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		aContext.createResponseFrom("/docs/" + aContext.getThisRequest().getArgumentValue("documentID") + ".html");
		}
	}

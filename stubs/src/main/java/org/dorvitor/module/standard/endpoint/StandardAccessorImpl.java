// Stand-in for the host's accessor base class; exists is false unless onExists says otherwise.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardAccessorImpl
	{
	protected void declareThreadSafe()
		{
		}

	public abstract void onSource(INKFRequestContext aContext) throws Exception;

	public void onExists(INKFRequestContext aContext) throws Exception
		{
		}
	}

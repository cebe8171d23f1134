// Stand-in for the host's request context.
package org.dorvitor.layer0.nkf;

import org.dorvitor.layer0.kernel.Kernel;

public interface INKFRequestContext
	{
	INKFRequest getThisRequest();
	Kernel.Space getKernelContext();
	INKFRequest createRequest(String aIdentifier);
	Object issueRequest(INKFRequest aRequest) throws NKFException;
	INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws NKFException;
	INKFResponse createResponseFrom(Object aRepresentation);
	Object source(String aIdentifier, Class<?> aClass) throws NKFException;
	INKFResponseReadOnly sourceForResponse(String aIdentifier) throws NKFException;
	void sink(String aIdentifier, Object aValue);
	boolean exists(String aIdentifier) throws NKFException;
	void logRaw(int aLevel, String aMessage);
	void logFormatted(int aLevel, String aKey, Object[] aArguments);
	}

// Stand-in for the host's request.
package org.dorvitor.layer0.nkf;

public interface INKFRequest
	{
	void addArgument(String aName, String aIdentifier);
	void addArgumentByValue(String aName, Object aValue);
	String getArgumentValue(String aName);
	boolean argumentExists(String aName);
	void setRepresentationClass(Class<?> aClass);
	void setHeader(String aName, Object aValue);
	}

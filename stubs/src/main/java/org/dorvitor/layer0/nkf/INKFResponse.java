// Stand-in for the host's response.
package org.dorvitor.layer0.nkf;

public interface INKFResponse extends INKFResponseReadOnly
	{
	void setHeader(String aName, Object aValue);
	}

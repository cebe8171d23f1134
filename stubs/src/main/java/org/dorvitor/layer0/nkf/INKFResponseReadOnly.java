// Stand-in for the host's response, as its caller gets it.
package org.dorvitor.layer0.nkf;

public interface INKFResponseReadOnly
	{
	}

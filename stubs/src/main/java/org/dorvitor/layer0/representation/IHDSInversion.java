// Stand-in for the host's HDS inversion.
package org.dorvitor.layer0.representation;

public interface IHDSInversion
	{
	IHDSNodeList getNodes(Object aValue);
	}

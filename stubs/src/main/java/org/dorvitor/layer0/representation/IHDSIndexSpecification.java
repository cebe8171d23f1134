// Stand-in for the host's HDS index specification.
package org.dorvitor.layer0.representation;

public interface IHDSIndexSpecification
	{
	IHDSNodeList getNodesToIndex(IHDSNode aContextNode);
	Object getKeyValue(IHDSNode aNodeToIndex);
	}

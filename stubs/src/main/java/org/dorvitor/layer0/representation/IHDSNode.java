// Stand-in for the host's HDS node.
package org.dorvitor.layer0.representation;

public interface IHDSNode
	{
	Object getFirstValue(String aPath);
	IHDSNode getFirstNode(String aPath);
	IHDSNodeList getNodes(String aPath);
	IHDSNode getParent();
	}

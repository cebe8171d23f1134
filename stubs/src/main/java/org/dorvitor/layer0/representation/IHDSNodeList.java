// Stand-in for the host's list of HDS nodes.
package org.dorvitor.layer0.representation;

import java.util.List;

public interface IHDSNodeList extends List<IHDSNode>
	{
	}

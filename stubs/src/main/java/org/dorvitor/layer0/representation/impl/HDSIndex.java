// Stand-in for the host's HDS index.
package org.dorvitor.layer0.representation.impl;

import java.util.*;

import org.dorvitor.layer0.representation.*;

public class HDSIndex
	{
	private final Map<Object, IHDSNodeList> mIndex = new HashMap<>();

	public HDSIndex(IHDSNode aRoot, IHDSIndexSpecification aSpecification)
		{
		for (IHDSNode n : aSpecification.getNodesToIndex(aRoot))
			mIndex.computeIfAbsent(aSpecification.getKeyValue(n), k -> new HDSNode.List()).add(n);
		}

	public IHDSNodeList get(Object aKey)
		{
		return mIndex.getOrDefault(aKey, new HDSNode.List());
		}
	}

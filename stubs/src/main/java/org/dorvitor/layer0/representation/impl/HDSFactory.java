// Stand-in for the host's HDS factory.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.*;

public class HDSFactory
	{
	public static IHDSInversion toHDSInversion(IHDSNode aNode)
		{
		IHDSNodeList all = aNode.getNodes("descendant-or-self::*");
		return aValue ->
			{
			HDSNode.List result = new HDSNode.List();
			for (IHDSNode n : all)
				if (aValue.equals(n.getFirstValue(".")))
					result.add(n);
			return result;
			};
		}
	}

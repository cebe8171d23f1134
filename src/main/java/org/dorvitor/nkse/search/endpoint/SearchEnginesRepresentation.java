/*
 * Wraps the aggregated engine configuration for fast reads. At construction it indexes every
 * search definition by its id child, keeps the full list of definitions, and builds a map from id
 * to weighting. Weighting lookups and definition lookups both run against these structures and
 * never walk the tree again.
 */
package org.dorvitor.nkse.search.endpoint;

import java.util.HashMap;
import java.util.Map;

import org.dorvitor.layer0.representation.IHDSIndexSpecification;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSIndex;

public class SearchEnginesRepresentation
		{
		private final HDSIndex mIndex;
		private final IHDSNodeList mAll;
		private final Map<String, Float> mWeightingLookup;

		public SearchEnginesRepresentation(IHDSNode aAggregation)
			{
			mIndex = new HDSIndex(aAggregation, sResolverByIdIndex);
			// Each search node sits under config inside a space node, so callers can climb two
			// parents from a definition to reach its space's id and version.
			mAll = aAggregation.getNodes("/spaces/space/config/search");
			mWeightingLookup = new HashMap<String, Float>();
			for (IHDSNode engine : mAll)
				{
				String weightString = (String) engine.getFirstValue("weighting");
				String id = (String) engine.getFirstValue("id");
				float weight;
				if (weightString != null)
					{
					weight = Float.parseFloat(weightString);
					}
				else
					{
					// A definition with no weighting counts as 1.0, and a weighting such as "2.5"
					// becomes 2.5f; a non-numeric value makes parseFloat throw, so construction
					// fails.
					weight = 1.0f;
					}
				// If two definitions share an id, the later one's weighting replaces the earlier
				// one in the map.
				mWeightingLookup.put(id, weight);
				}
			}

		public IHDSNode getSearchDefinition(String aResolverID)
			{
			// When several definitions share an id, the first one in the index list is returned;
			// an unknown id gives null.
			IHDSNodeList results = mIndex.get(aResolverID);
			if (results.size() > 0)
				{
				return results.get(0);
				}
			else
				{
				return null;
				}
			}

		public IHDSNodeList getAllSearchDefinitions()
			{
			return mAll;
			}

		public float getWeightingForResolver(String aResolverID)
			{
			Float result = mWeightingLookup.get(aResolverID);
			// Resolvers with no entry, including a null id that was never stored, get the neutral
			// weighting 1.
			if (result == null)
				result = 1f;
			return result;
			}

		private static final IHDSIndexSpecification sResolverByIdIndex = new IHDSIndexSpecification()
			{
			@Override
			public IHDSNodeList getNodesToIndex(IHDSNode aContextNode)
				{
				return aContextNode.getNodes("/spaces/space/config/search");
				}

			@Override
			public Object getKeyValue(IHDSNode aNodeToIndex)
				{
				return aNodeToIndex.getFirstValue("id");
				}
			};
		}

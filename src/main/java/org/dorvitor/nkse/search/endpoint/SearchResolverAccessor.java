/*
 * Turns a search hit's resolver id into something usable: either the document's resolved
 * identifier or redirect, or the resolver's icon. Both paths look up the resolver's definition in
 * the engine configuration and climb to its space node. They then issue a wormhole request into
 * that space and version.
 */
package org.dorvitor.nkse.search.endpoint;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSIndexSpecification;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class SearchResolverAccessor extends StandardAccessorImpl
	{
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

	public SearchResolverAccessor()
		{
		declareThreadSafe();
		}

	@Override
	public void onSource( INKFRequestContext context ) throws Exception
		{
		// The type argument picks resolver or icon; other values produce no response here.
		String type = context.getThisRequest().getArgumentValue("type");
		if (type.equals("resolver"))
			{
			onResolver(context);
			}
		else if (type.equals("icon"))
			{
			onIcon(context);
			}
		}

	/**
	 * The engine configuration is requested for each lookup; null comes back when no definition
	 * has this id.
	 */
	private static IHDSNode getResolverDefinition(String aResolverID, INKFRequestContext context) throws Exception
		{
		SearchEnginesRepresentation rep = (SearchEnginesRepresentation)context.source("active:nkseSearchEngineConfiguration", SearchEnginesRepresentation.class);
		return rep.getSearchDefinition(aResolverID);
		}

	public void onIcon(INKFRequestContext context) throws Exception
		{
		String resolverID = (String) context.source("arg:resolverID", String.class);

		IHDSNode resolverConfig = getResolverDefinition(resolverID, context);
		INKFResponseReadOnly respIn = null;
		if (resolverConfig != null)
			{
			String iconIdentifier = (String) resolverConfig.getFirstValue("icon");

			if (iconIdentifier != null)
				{
				// The icon identifier is resolved inside the space that declared it, found two
				// parents above the definition.
				IHDSNode spaceNode = resolverConfig.getParent().getParent();
				String id = (String) spaceNode.getFirstValue("id");
				String version = (String) spaceNode.getFirstValue("version");

				INKFRequest req = context.createRequest("active:wormhole");
				req.addArgument("space", id);
				req.addArgument("version", version);
				req.addArgument("uri", iconIdentifier);
				respIn = context.issueRequestForResponse(req);
				}
			}

		// if we couldnt get an image then load a default
		if (respIn == null)
			{
			// The default image covers only a missing definition or missing icon entry; a failing
			// wormhole request throws instead of falling back.
			respIn = context.sourceForResponse(	"res:/tools/search/search.png");
			}
		context.createResponseFrom(respIn);
		}

	public void onResolver(INKFRequestContext context) throws Exception
		{
		String resolverID = (String) context.source("arg:resolverID", String.class);
		String documentID = (String) context.source("arg:documentID", String.class);
		String mode = context.getThisRequest().getArgumentValue("mode");

		// An unknown resolver id fails the request before anything is resolved.
		IHDSNode resolverConfig = getResolverDefinition(resolverID,context);
		if (resolverConfig == null)
			{
			throw new NKFException("unknown resolver");
			}

		String resolver = (String) resolverConfig.getFirstValue("resolver");
		IHDSNode spaceNode = resolverConfig.getParent().getParent();
		String id = (String) spaceNode.getFirstValue("id");
		String version = (String) spaceNode.getFirstValue("version");
		
		// issue the resolver request
		INKFRequest req = context.createRequest("active:wormhole");
		req.addArgument("space", id);
		req.addArgument("version", version);
		// The document id is added in active-URI argument form, so resolver active:x with document
		// abc becomes active:x+documentID@abc.
		req.addArgument("uri", resolver+"+documentID@"+documentID);
		req.setRepresentationClass(String.class);
		String redirect = (String)context.issueRequest(req);

		// redirect the browser
		if(mode.equals("redirect"))
			{
			// Redirect mode sends the browser to the resolved identifier, while identifier mode
			// returns it as the response.
			context.sink("httpResponse:/redirect", redirect);
			}
		else if (mode.equals("identifier"))
			{
			context.createResponseFrom(redirect);
			}
		else
			{
			// Any other mode fails only after the resolver request has already been issued.
			throw new NKFException("unsupported mode");
			}
		}
	}

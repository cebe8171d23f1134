// Stand-in for the host kernel: a space for each module file; a request goes to a space's file or endpoint, else
// to a built-in. No response cache.
package org.dorvitor.layer0.kernel;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.*;
import java.util.regex.*;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.*;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.dorvitor.container.config.IConfiguration;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.*;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.text.search.endpoint.TextSearchAccessor;
import org.w3c.dom.*;

public class Kernel
	{
	// a module file; its own files are those in its folder
	public class Space
		{
		private final Element mModule;
		private final File mFolder;
		private final List<Endpoint> mEndpoints = new ArrayList<>();
		private final Properties mMessages = new Properties();

		Space(Element aModule, File aFolder)
			{
			mModule = aModule;
			mFolder = aFolder;
			}

		public Kernel getKernel()
			{
			return Kernel.this;
			}

		File getFile(String aIdentifier)
			{
			File file = new File(mFolder, aIdentifier.replaceFirst("^res:/", ""));
			return aIdentifier.startsWith("res:/") && file.isFile() ? file : null;
			}
		}

	// an accessor; its fixed arguments, by reference, hold its grammars
	private record Endpoint(StandardAccessorImpl mAccessor, Map<String, String> mArguments)
		{
		}

	// a request, then the context of the endpoint that serves it, and its response
	class Request implements INKFRequest, INKFRequestContext, INKFResponse
		{
		private final String mIdentifier;
		private final Space mCaller; // null for every space
		private final Map<String, String> mTransport;
		private final Map<String, String> mRefs = new HashMap<>();
		private final Map<String, Object> mValues = new HashMap<>();
		private Class<?> mClass;
		private Space mSpace;
		private Object mRepresentation;

		Request(String aIdentifier, Space aCaller, Map<String, String> aTransport)
			{
			String[] parts = aIdentifier.startsWith("active:") ? aIdentifier.split("\\+") : new String[] { aIdentifier };
			mIdentifier = parts[0];
			mCaller = mSpace = aCaller;
			mTransport = aTransport;
			for (int i = 1; i < parts.length; i++)
				mRefs.put(parts[i].replaceFirst("@.*", ""), parts[i].replaceFirst("^[^@]*@", ""));
			}

		public void addArgument(String aName, String aIdentifier)
			{
			mRefs.put(aName, aIdentifier);
			}

		public void addArgumentByValue(String aName, Object aValue)
			{
			mValues.put(aName, aValue);
			}

		public String getArgumentValue(String aName)
			{
			return mRefs.get(aName);
			}

		public boolean argumentExists(String aName)
			{
			return mRefs.containsKey(aName) || mValues.containsKey(aName);
			}

		public void setRepresentationClass(Class<?> aClass)
			{
			mClass = aClass;
			}

		public void setHeader(String aName, Object aValue)
			{
			// nothing here reads it
			}

		public INKFRequest getThisRequest()
			{
			return this;
			}

		public Space getKernelContext()
			{
			return mSpace;
			}

		public INKFRequest createRequest(String aIdentifier)
			{
			return new Request(aIdentifier, mSpace, mTransport);
			}

		public Object issueRequest(INKFRequest aRequest) throws NKFException
			{
			return run((Request) aRequest, false);
			}

		public INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws NKFException
			{
			((Request) aRequest).mRepresentation = issueRequest(aRequest);
			return (Request) aRequest;
			}

		public INKFResponse createResponseFrom(Object aRepresentation)
			{
			mRepresentation = aRepresentation instanceof Request ? ((Request) aRepresentation).mRepresentation : aRepresentation;
			return this;
			}

		public Object source(String aIdentifier, Class<?> aClass) throws NKFException
			{
			String name = aIdentifier.substring(4);
			if (aIdentifier.startsWith("arg:") && mValues.containsKey(name))
				return convert(mValues.get(name), aClass);
			Request request = aIdentifier.startsWith("arg:") ? new Request(mRefs.get(name), mCaller, mTransport) : new Request(aIdentifier, mSpace, mTransport);
			request.mClass = aClass;
			return run(request, false);
			}

		public INKFResponseReadOnly sourceForResponse(String aIdentifier) throws NKFException
			{
			return issueRequestForResponse(createRequest(aIdentifier));
			}

		public void sink(String aIdentifier, Object aValue)
			{
			mTransport.put(aIdentifier, (String) aValue);
			}

		public boolean exists(String aIdentifier) throws NKFException
			{
			return Boolean.TRUE.equals(run((Request) createRequest(aIdentifier), true));
			}

		public void logRaw(int aLevel, String aMessage)
			{
			System.err.println("[" + aLevel + "] " + aMessage);
			}

		public void logFormatted(int aLevel, String aKey, Object[] aArguments)
			{
			logRaw(aLevel, MessageFormat.format(mSpace.mMessages.getProperty(aKey, aKey), aArguments));
			}
		}

	private static final Endpoint sTextSearch = new Endpoint(new TextSearchAccessor(), Map.of("grammar", "active:textIndexBatch active:textIndexDelete active:textSearch"));
	private final List<Space> mSpaces = new ArrayList<>();

	public IConfiguration getConfiguration()
		{
		return System::getProperty;
		}

	public void load(URL aModuleFile) throws Exception
		{
		Element module = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aModuleFile.toString()).getDocumentElement();
		Space space = new Space(module, new File(aModuleFile.toURI()).getParentFile());
		NodeList endpoints = module.getElementsByTagName("endpoint");
		for (int i = 0; i < endpoints.getLength(); i++)
			{
			NamedNodeMap attributes = endpoints.item(i).getAttributes();
			Map<String, String> arguments = new HashMap<>();
			for (int j = 0; j < attributes.getLength(); j++)
				arguments.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			space.mEndpoints.add(new Endpoint((StandardAccessorImpl) Class.forName(arguments.remove("class")).getConstructor().newInstance(), arguments));
			}
		// then the kernel's text search
		space.mEndpoints.add(sTextSearch);
		File messages = space.getFile("res:/etc/messages.properties");
		if (messages != null)
			space.mMessages.load(new StringReader(Files.readString(messages.toPath())));
		mSpaces.add(space);
		}

	// the transport maps httpRequest:/param/NAME to its value and gets what is sunk
	public Object issue(String aIdentifier, Map<String, String> aTransport, boolean aExists) throws NKFException
		{
		return run(new Request(aIdentifier, null, aTransport), aExists);
		}

	private Object run(Request aRequest, boolean aExists) throws NKFException
		{
		try
			{
			return convert(resolve(aRequest, aExists), aRequest.mClass);
			}
		catch (Exception e)
			{
			throw new NKFException(aRequest.mIdentifier, e.getMessage(), e);
			}
		}

	// whether a grammar matches; if so, the request gets the endpoint's arguments
	private static boolean match(Endpoint aEndpoint, Request aRequest)
		{
		for (String grammar : aEndpoint.mArguments.get("grammar").split(" "))
			{
			String[] parts = grammar.split("[{}]", -1);
			String pattern = "";
			for (int i = 0; i < parts.length; i++)
				pattern += i % 2 == 0 ? Pattern.quote(parts[i]) : "(?<" + parts[i] + ">[^/]*)";
			Matcher m = Pattern.compile(pattern).matcher(aRequest.mIdentifier);
			if (m.matches())
				{
				for (int i = 1; i < parts.length; i += 2)
					aRequest.mRefs.putIfAbsent(parts[i], m.group(parts[i]));
				if (grammar.startsWith("active:"))
					aRequest.mRefs.putIfAbsent("activeType", grammar.substring(7));
				aEndpoint.mArguments.forEach(aRequest.mRefs::putIfAbsent);
				return true;
				}
			}
		return false;
		}

	private Object resolve(Request aRequest, boolean aExists) throws Exception
		{
		String id = aRequest.mIdentifier;
		Map<String, String> args = aRequest.mRefs;
		List<Space> spaces = aRequest.mCaller == null ? mSpaces : List.of(aRequest.mCaller);
		for (Space space : spaces)
			{
			File file = space.getFile(id);
			if (file != null)
				return aExists ? Boolean.TRUE : Files.readAllBytes(file.toPath());
			for (Endpoint endpoint : space.mEndpoints)
				{
				if (match(endpoint, aRequest))
					{
					aRequest.mSpace = space;
					if (aExists)
						endpoint.mAccessor.onExists(aRequest);
					else
						endpoint.mAccessor.onSource(aRequest);
					return aRequest.mRepresentation;
					}
				}
			}
		if (id.startsWith("data:"))
			return id.substring(id.indexOf(',') + 1);
		if (id.startsWith("httpRequest:/param/"))
			return aExists ? (Object) aRequest.mTransport.containsKey(id) : aRequest.mTransport.get(id);
		if (id.startsWith("res:/aebits/view/searchRawResults/"))
			return HDSNode.parse("<hits/>"); // the host explorer's index is not rebuilt
		if (id.equals("active:wormhole"))
			{
			for (Space space : mSpaces)
				if (space.mModule.getAttribute("id").equals(args.get("space")) && space.mModule.getAttribute("version").equals(args.get("version")))
					return run(new Request(args.get("uri"), space, aRequest.mTransport), aExists);
			}
		if (id.equals("active:spaceAggregateHDS"))
			{
			HDSBuilder b = new HDSBuilder();
			b.pushNode("spaces");
			for (Space space : mSpaces)
				{
				File file = space.getFile(args.get("uri"));
				if (file != null)
					{
					b.pushNode("space");
					b.addNode("id", space.mModule.getAttribute("id"));
					b.addNode("version", space.mModule.getAttribute("version"));
					b.importChildren(HDSNode.parse(Files.readString(file.toPath())));
					b.popNode();
					}
				}
			return b.getRoot();
			}
		if (id.startsWith("active:xslt"))
			{
			// the operator's file URL, for xsl:include
			File operator = null;
			for (Space space : spaces)
				operator = operator == null ? space.getFile(args.get("operator")) : operator;
			Transformer t = new TransformerFactoryImpl().newTransformer(new StreamSource(operator.toURI().toString()));
			Set<String> parameters = new HashSet<>(args.keySet());
			parameters.addAll(aRequest.mValues.keySet());
			parameters.removeAll(List.of("operand", "operator"));
			for (String name : parameters)
				t.setParameter(name, ((HDSNode) aRequest.source("arg:" + name, IHDSNode.class)).mNode);
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(((HDSNode) aRequest.source("arg:operand", IHDSNode.class)).mNode), new StreamResult(w));
			return w.toString();
			}
		throw new NKFException("Request Resolution Failure", id, null);
		}

	// bytes become a String, or a node parsed from XML
	private static Object convert(Object aRepresentation, Class<?> aClass)
		{
		if (aRepresentation == null || aClass == null || aClass.isInstance(aRepresentation))
			return aRepresentation;
		String text = aRepresentation instanceof byte[] ? new String((byte[]) aRepresentation, StandardCharsets.UTF_8) : aRepresentation.toString();
		return aClass == IHDSNode.class ? HDSNode.parse(text) : text;
		}
	}

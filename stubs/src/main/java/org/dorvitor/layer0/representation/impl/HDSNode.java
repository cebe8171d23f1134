// Stand-in for the host's HDS node: a DOM node, with XPath paths.
package org.dorvitor.layer0.representation.impl;

import java.io.*;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.dorvitor.layer0.representation.*;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

public class HDSNode implements IHDSNode
	{
	public static class List extends ArrayList<IHDSNode> implements IHDSNodeList
		{
		}

	public final Node mNode;

	public HDSNode(Node aNode)
		{
		mNode = aNode;
		}

	public static IHDSNode parse(String aXML)
		{
		try
			{
			return new HDSNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(aXML))));
			}
		catch (Exception e)
			{
			throw new IllegalArgumentException(e);
			}
		}

	public IHDSNodeList getNodes(String aPath)
		{
		try
			{
			NodeList nodes = XPathAPI.selectNodeList(mNode, aPath);
			List result = new List();
			for (int i = 0; i < nodes.getLength(); i++)
				result.add(new HDSNode(nodes.item(i)));
			return result;
			}
		catch (TransformerException e)
			{
			throw new IllegalArgumentException(aPath, e);
			}
		}

	public IHDSNode getFirstNode(String aPath)
		{
		IHDSNodeList nodes = getNodes(aPath);
		return nodes.isEmpty() ? null : nodes.get(0);
		}

	public Object getFirstValue(String aPath)
		{
		IHDSNode node = getFirstNode(aPath);
		return node == null ? null : ((HDSNode) node).mNode.getTextContent();
		}

	public IHDSNode getParent()
		{
		return new HDSNode(mNode.getParentNode());
		}

	public String toString()
		{
		try
			{
			StringWriter w = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(mNode), new StreamResult(w));
			return w.toString();
			}
		catch (TransformerException e)
			{
			throw new IllegalStateException(e);
			}
		}
	}

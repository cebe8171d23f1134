// Stand-in for the host's HDS builder: a DOM document.
package org.dorvitor.layer0.representation.impl;

import javax.xml.parsers.*;

import org.dorvitor.layer0.representation.IHDSNode;
import org.w3c.dom.*;

public class HDSBuilder
	{
	private final Document mDocument;
	private Node mCursor;

	public HDSBuilder() throws ParserConfigurationException
		{
		mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mCursor = mDocument;
		}

	public void pushNode(String aName)
		{
		mCursor = mCursor.appendChild(mDocument.createElement(aName));
		}

	public void addNode(String aName, Object aValue)
		{
		mCursor.appendChild(mDocument.createElement(aName)).setTextContent(aValue.toString());
		}

	public void popNode()
		{
		mCursor = mCursor.getParentNode();
		}

	public IHDSNode getRoot()
		{
		return new HDSNode(mDocument);
		}

	public void setCursor(IHDSNode aNode)
		{
		mCursor = ((HDSNode) aNode).mNode;
		}

	public void setValue(Object aValue)
		{
		mCursor.setTextContent(aValue.toString());
		}

	public void importNode(IHDSNode aNode)
		{
		mCursor.appendChild(mDocument.importNode(((HDSNode) aNode).mNode, true));
		}

	public void importChildren(IHDSNode aNode)
		{
		for (Node n = ((HDSNode) aNode).mNode.getFirstChild(); n != null; n = n.getNextSibling())
			mCursor.appendChild(mDocument.importNode(n, true));
		}
	}

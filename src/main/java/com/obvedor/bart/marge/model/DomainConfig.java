/*
 * Parses an XML string once, in the constructor, and answers XPath queries against the root
 * element of the result.
 */
package com.obvedor.bart.marge.model;

import com.obvedor.bart.marge.common.MargeFunctions;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DomainConfig {
	Document configDoc;
	
	public DomainConfig(String xml) {
		configDoc = MargeFunctions.getDocument(xml);
	}
	
	/**
	 * Gets the value of a node
	 * @param valuepath string containing xpath to node
	 * @return the text content of the node, or null if not found
	 */
	public String getValue(String valuepath) {
		Node node = getElement(valuepath);
		if (node==null) return null;

		return node.getTextContent();
	}
	
	public Node getElement(String elementPath) {
		// A new XPath object is built on every call, so no evaluator state is shared between
		// queries.
		XPathFactory factory = XPathFactory.newInstance();
		XPath x = factory.newXPath();
		Node node=null;
		// When no document is held, every lookup returns null.
		if(configDoc==null){
			return null;
		}
	    try {
	    	// The expression is evaluated relative to the document element. No match gives null,
	    	// and an invalid expression is printed and also gives null.
	    	node = (Node)x.evaluate(elementPath,configDoc.getDocumentElement(), XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return node;
	}
}

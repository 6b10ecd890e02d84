package com.obvedor.bart.marge.server;

import com.obvedor.bart.marge.common.MargeFunctions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * MargeConfiguration reads, writes and provides an interface to the margeconfig.xml file.
 */
public class MargeConfiguration {
	/**
	 * Stays null until read() succeeds; getElement and setValue return early while it is null.
	 */
	private Document configDoc = null;
	private String configPath = null;

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	/**
	 * Read the configuration file from disk
	 */
	public void read() {
		// MargeServer passes the root path plus "META-INF/config/margeconfig.xml".
		File configFile = new File(configPath);
		configDoc = MargeFunctions.getDocument(configFile);
	}

	/**
	 * Write the configuration to disk
	 */
	public void write() {
		File configFile = new File(configPath);

		// write to file
		FileWriter writer;
		try {
			// Opening the FileWriter truncates the file, so the old contents are gone before the
			// new XML is written.
			writer = new FileWriter(configFile);
		} catch (IOException e1) {
			return;
		}
		// Requires an earlier successful read(); with configDoc null this line throws a
		// NullPointerException.
		String xml = MargeFunctions.serializeXml(configDoc.getDocumentElement());
		try {
			writer.write(xml);
		} catch (Exception e) {

		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				// nothing more to do when closing fails
			}
		}
	}

	/**
	 * Get a value of a specific xpath query
	 * @param valuepath xpath query
	 * @return value of the xpath query
	 */
	public String getValue(String valuepath) {
		Node node = getElement(valuepath);
		if (node == null) {
			return null;
		}
		return node.getTextContent();
	}

	/**
	 * Get an element of a specific xpath query
	 * @param elementPath xpath query
	 * @return element of the xpath query
	 */
	public Node getElement(String elementPath) {
		XPathFactory factory = XPathFactory.newInstance();
		XPath x = factory.newXPath();
		Node node = null;

		if (configDoc == null) {
			return null;
		}

		try {
			// NODE returns the first match in document order, or null. Absolute paths such as
			// "/marge/checkers" still resolve from the document root.
			node = (Node) x.evaluate(elementPath, configDoc.getDocumentElement(), XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return node;
	}

	/**
	 * Set the value of a specific xpath query.
	 * @param valuepath xpath query
	 * @param value the value to set
	 */
	public void setValue(String valuepath, String value) {

		XPathFactory factory = XPathFactory.newInstance();
		XPath x = factory.newXPath();
		Node node = null;

		if (configDoc == null) {
			return;
		}

		try {
			node = (Node) x.evaluate(valuepath, configDoc.getDocumentElement(), XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		if (node == null) {
			return;
		}

		// Replaces all children of the matched node with a single text node. A path that matches
		// nothing creates no node.
		node.setTextContent(value);
	}

}

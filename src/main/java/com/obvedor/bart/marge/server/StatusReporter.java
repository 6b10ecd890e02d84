package com.obvedor.bart.marge.server;

import com.obvedor.bart.marge.check.Checker;
import com.sun.org.apache.xerces.internal.dom.DocumentImpl;

import java.io.IOException;
import java.util.Iterator;

import org.restlet.data.MediaType;
import org.restlet.resource.DomRepresentation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XML status report of the form:
 * 
 * <marge>
 *	<status>
 *		<(checker tag)>
 *			<name>...</name>
 *			<status>...</status>
 *			<result>true|false</result>
 *		</(checker tag)>
 *	</status>
 *	<identifier>...</identifier>
 * </marge>
 * 
 */
public class StatusReporter {
	
	/**
	 * prepare an XML status report
	 */
	public DomRepresentation reportRepresentation() {
		DomRepresentation result = null;
		try {
			DomRepresentation domres = new DomRepresentation(MediaType.TEXT_XML);
				
			Document doc = new DocumentImpl();
			Element marge = doc.createElement("marge");
			doc.appendChild(marge);
			domres.setDocument(doc);
			prepareXmlReport(marge);
			// Stays null when an IOException occurs, so callers can receive null.
			result = domres;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Prepare XML report on the "status" subtag of the parent xml node. A parent node for the
	 * created node itself must be given
	 * @param parent
	 */
	protected Node prepareXmlReport(Node parent) {
		Document doc = parent.getOwnerDocument();
		
		// Creates the server if none exists yet, which reads the config and scans for homer.
		MargeServer server = MargeServer.getInstance();
		
		// <status>
		Element statusRoot = doc.createElement("status");
		// statusRoot already belongs to doc, so checker elements can be built before it is
		// attached.
		getCheckerStatusses(statusRoot);
		parent.appendChild(statusRoot);
		
		// <identifier>
		Element ndIdentifier = doc.createElement("identifier");
		parent.appendChild(ndIdentifier);
		// The identifier changes on every server start, so clients can detect a restart.
		ndIdentifier.setTextContent(server.identifier());
		
		// return the fed root
		return parent;
	}
	
	/**
	 * get the object checkers and each result to a node
	 * 
	 * <(checker tag)>
	 *   <name>...</name>
	 *   <status>...</status>
	 *   <result>true|false</result>
	 * </(checker tag)>
	 * 
	 */
	private void getCheckerStatusses(Node parent) {
		MargeServer server = MargeServer.getInstance();
		Iterator<Checker> it = server.getCheckers().iterator();
		while(it.hasNext()) {
			Checker c = it.next();
			
			String tagname = c.tagName();
			
			// tagName() must return a valid XML element name, or createElement throws a
			// DOMException.
			Element node = parent.getOwnerDocument().createElement(tagname);  
			Element status = parent.getOwnerDocument().createElement("status");
			Element result = parent.getOwnerDocument().createElement("result");
			Element name = parent.getOwnerDocument().createElement("name");
			
			node.appendChild(name);
		    node.appendChild(status);
		    node.appendChild(result);
		    
		    name.setTextContent(c.getName());
		    // check() gets the status element and may write details into it. Its boolean becomes
		    // "true" or "false". Checks run one after another while the report is built.
		    result.setTextContent(Boolean.valueOf(c.check(status)).toString());
		    
		    parent.appendChild(node);
		}
	}
}

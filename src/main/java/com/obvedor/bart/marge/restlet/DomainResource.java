/*
 * Handles the /domain/ routes, which manage the server's list of owned domains. PUT takes a
 * homer/domains document as the complete list. Names not yet owned are resolved through
 * MargeServer, added and announced with an add event. Owned names missing from the document are
 * removed and announced with a remove event. DELETE raises a remove event for the single domain
 * named in the path.
 */
package com.obvedor.bart.marge.restlet;

import com.obvedor.bart.marge.common.MargeFunctions;
import com.obvedor.bart.marge.model.Domain;
import com.obvedor.bart.marge.server.MargeServer;

import java.io.IOException;
import java.util.ArrayList;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.DomRepresentation;
import org.restlet.resource.Representation;
import org.restlet.resource.Resource;
import org.restlet.resource.Variant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomainResource extends Resource
{
	String domainid;
	String method;
	
	public DomainResource(Context context, Request request, Response response)
	{
		super(context, request, response);
		this.getVariants().add(new Variant(MediaType.TEXT_XML));
		
		try {
			// On the /domain/ route no domainid variable exists, so this is null. allowDelete
			// treats null and "" alike.
			domainid = (String) request.getAttributes().get("domainid");
		} catch (Exception e) {
			domainid = "";
		}
		method=request.getResourceRef().getQueryAsForm().getFirstValue("method");
		method = MargeFunctions.removeSlash(method);
	}
	
	@Override
	public boolean allowPut() {
		return true;
	}
	
	public boolean allowDelete() {
		// DELETE is accepted only when the path carried a domain id.
		if (domainid != null && !domainid.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
    public void parseError(String error) {
    	// Replies with status 400, and the message is placed inside a marge element as-is.
    	getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
    	getResponse().setEntity("<marge>"+error+"</marge>", MediaType.TEXT_XML);
    }
	
	@Override
	public void put(Representation rep) {
		MargeServer marge=MargeServer.getInstance();
		DomRepresentation entityAsDom=getRequest().getEntityAsDom();
		
		// domains given
		if (entityAsDom != null) {
			// get out the document and check for errors
			Document doc=null;
			try {
				doc = entityAsDom.getDocument();
			} catch (IOException e) {}
			if (doc==null) {
				parseError("Can not parse document");
				return;
			}
			Element homer=doc.getDocumentElement();
			if (homer==null || !homer.getNodeName().equals("homer")) {
				parseError("Root of the xml should be 'homer'");
				return;
			}
			// get out the domains
			Node domains=homer.getFirstChild();
			// getFirstChild returns a node of any type, so whitespace text between <homer> and
			// <domains> makes this check fail.
			if (domains==null || !domains.getNodeName().equals("domains")) {
				parseError("First and only child of node 'homer' should be 'domains'");
				return;
			}
			
			// setup needed arrays
			ArrayList<String> ownDomains=marge.getOwnDomains();
			ArrayList<String> receivedDomains=new ArrayList<String>();
			
			// go through the domains if they are ok or not
			NodeList nodeList=domains.getChildNodes();
			for( int i=0; i<nodeList.getLength(); i++ ) {
				Node node=nodeList.item(i);
				// Only element children count, so whitespace and comment nodes are skipped.
				if( node instanceof Element ) {
					// are we already interested in this domain?
					String domainName=MargeFunctions.getFirstTextValue(node, "name");
					if( !ownDomains.contains(domainName) ) {
						// new domain if we get the domain succesfully 
						Domain domain=marge.getDomain(domainName);
						// Names that getDomain cannot resolve are skipped and are not recorded as
						// received.
						if( domain==null) {
							continue;
						}
						ownDomains.add(domainName);
						marge.triggerEvent(MargeServer.EVENT_ADD_DOMAIN, domain);
					}
					// Already-owned names are recorded too, so the removal pass below keeps them.
					receivedDomains.add(domainName);
				}
			}
			// check if we have too many domains
			for( String domainName : (ArrayList<String>)ownDomains.clone() ) {
				if( receivedDomains.contains(domainName)) {
					continue;
				}
				// get domain and discard it
				Domain domain=marge.getDomain(domainName);
				// An owned name whose Domain cannot be fetched stays in the list.
				if( domain==null) {
					continue;
				}
				ownDomains.remove(domainName);
				marge.triggerEvent(MargeServer.EVENT_REMOVE_DOMAIN, domain);
			}
		}
	}
	
	@Override
	public void delete() {
		MargeServer marge = MargeServer.getInstance();
		Domain domain = marge.getDomain(domainid);
		// An unknown id returns quietly, without setting an error status.
		if (domain==null) return;
		
		marge.triggerEvent(MargeServer.EVENT_REMOVE_DOMAIN, domain);
	}

}

/*
 * Routes request paths to the resource classes. handle runs each request reference through
 * addSlash before the normal routing runs.
 */
package com.obvedor.bart.marge.restlet;

import com.obvedor.bart.marge.common.MargeFunctions;

import org.restlet.Context;
import org.restlet.Router;
import org.restlet.data.Request;
import org.restlet.data.Response;

public class MargeRestlet extends Router
{	
	public MargeRestlet() {
		super();
		init();
	}
	
	public MargeRestlet(Context cx) {
		super(cx);
		init();
	}
	
    public void init() {
    	// With BEST mode, each request goes to the attached route that scores the highest match.
    	this.setRoutingMode(Router.BEST);
		this.attach("/", MargeResource.class);
		this.attach("/clean", CleanResource.class);
		this.attach("/service/{serviceid}", ServiceResource.class);
		this.attach("/domain/", DomainResource.class);
		// Both domain paths map to DomainResource; only this one supplies the domainid attribute.
		this.attach("/domain/{domainid}", DomainResource.class);
    }
    
	// add a trailing slash to the resource path before routing
    @Override
    public void handle(Request request, Response response) {
    	String path = request.getResourceRef().toString();
    	path = MargeFunctions.addSlash(path);
		// The rewritten reference replaces the original, so resources see the changed reference.
		request.setResourceRef(path);
		super.handle(request,response);
    }
}

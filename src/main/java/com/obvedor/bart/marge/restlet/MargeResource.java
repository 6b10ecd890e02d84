/*
 * Serves the root path. On a GET it first sets up the homer side of MargeServer if that is not yet
 * done, then answers with the XML report built by StatusReporter.
 */
package com.obvedor.bart.marge.restlet;

import com.obvedor.bart.marge.server.MargeServer;
import com.obvedor.bart.marge.server.StatusReporter;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.Resource;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;

public class MargeResource extends Resource
{
	public MargeResource(Context context, Request request, Response response)
	{
		super(context, request, response);
		this.getVariants().add(new Variant(MediaType.TEXT_XML));
	}

	@Override
	public Representation getRepresentation(Variant variant){
		// Runs on every request until homerIsSet turns true, so a failed setup is retried on the
		// next GET.
		if(!MargeServer.getInstance().homerIsSet()){
			MargeServer.getInstance().initHomer();
		}
		Representation returnrep = null;
		// The constructor registers only text/xml, so the fallback text answers only when some
		// other variant is passed in.
		if (variant.getMediaType().equals(MediaType.TEXT_XML)) {
			StatusReporter reporter = new StatusReporter();
			returnrep = reporter.reportRepresentation();
		} else {
			returnrep = new StringRepresentation("Sorry, right now i only speak xml!");
		}			
		return returnrep;
	}
}

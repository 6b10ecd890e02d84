/*
 * Answers a GET on the clean resource by flushing MargeServer's domain cache, running initHomer
 * again on the same server and returning a fixed text/xml message; nothing in the request is read.
 */
package com.obvedor.bart.marge.restlet;

import com.obvedor.bart.marge.server.MargeServer;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.Resource;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;

public class CleanResource extends Resource
{
	public CleanResource(Context context, Request request, Response response)
	{
		super(context, request, response);
		// Offers text/xml for content negotiation, but getRepresentation ignores the variant it is
		// handed and always builds its text/xml answer itself.
		this.getVariants().add(new Variant(MediaType.TEXT_XML));
	}

	@Override
	public Representation getRepresentation(Variant variant){
		MargeServer marge = MargeServer.getInstance();
		marge.flushDomainCache();
		// homer is cached as a domain too, so look for it again
		marge.initHomer();
		return new StringRepresentation("<marge>Domain cache flushed</marge>", MediaType.TEXT_XML);
	}
}

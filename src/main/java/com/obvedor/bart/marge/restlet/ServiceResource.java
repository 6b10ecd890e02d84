/*
 * Handles /service/{serviceid} and sets that service's integer status through MargeServer: "put"
 * sets STATUS_OK and "delete" sets STATUS_UNKNOWN. A GET picks the action from the method query
 * parameter. PUT and DELETE overwrite method and reuse the same path. The reply is a short
 * marge-wrapped text, which is also printed.
 */
package com.obvedor.bart.marge.restlet;

import com.obvedor.bart.marge.common.MargeFunctions;
import com.obvedor.bart.marge.model.Service;
import com.obvedor.bart.marge.server.MargeServer;

import org.restlet.Context;
import org.restlet.data.MediaType;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.resource.Representation;
import org.restlet.resource.Resource;
import org.restlet.resource.StringRepresentation;
import org.restlet.resource.Variant;

public class ServiceResource extends Resource
{
	int serviceid;
	String method;
	
	public ServiceResource(Context context, Request request, Response response)
	{
		super(context, request, response);
		this.getVariants().add(new Variant(MediaType.TEXT_XML));
		
		try {
			// A missing or non-numeric id becomes 0, and 0 is passed on to serviceState like any
			// other id.
			serviceid = Integer.parseInt((String)request.getAttributes().get("serviceid"));
		} catch (Exception e) {
			serviceid = 0;
		}
		method = request.getResourceRef().getQueryAsForm().getFirstValue("method");
		method = MargeFunctions.removeSlash(method);
	}

	@Override
	public boolean allowPut() {
		return true;
	}
	
	@Override
	public boolean allowDelete() {
		return true;
	}
	
	@Override
	public void put(Representation rep) {
		// Overwriting method makes the HTTP verb decide the action, so any method query parameter
		// is ignored.
		method="put";
		getResponse().setEntity(getRepresentation(getPreferredVariant()));
	}
	
	@Override
	public void delete() {
		method="delete";
		getResponse().setEntity(getRepresentation(getPreferredVariant()));
	}

	public Representation getRepresentation(Variant variant)
	{
		String result = null;
		MargeServer marge = MargeServer.getInstance();
		
		if (method == null) {
			result = "<marge>Set method to PUT or DELETE</marge>";
		} else if (method.toLowerCase().equals("put")) {
			marge.serviceState(serviceid, Service.STATUS_OK);
			result = "<marge>Service " + serviceid + " enabled</marge>";
		} else if (method.toLowerCase().equals("delete")) {
			marge.serviceState(serviceid, Service.STATUS_UNKNOWN);
			result = "<marge>Service " + serviceid + " disabled</marge>";
		} else {
			result = "<marge>Set method to PUT or DELETE</marge>";
		}
		// Every call writes its result to standard output.
		System.out.println(result);
		return new StringRepresentation(result);
	}
}

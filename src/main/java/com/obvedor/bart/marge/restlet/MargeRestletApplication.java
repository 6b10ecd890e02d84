/*
 * A Restlet Application whose root is MargeRestlet. start passes hosts, port and path to the
 * MargeServer singleton before the application itself starts.
 */
package com.obvedor.bart.marge.restlet;

import com.obvedor.bart.marge.server.MargeServer;

import java.util.List;

import org.restlet.Application;
import org.restlet.Context;
import org.restlet.Restlet;

public class MargeRestletApplication extends Application
{
	Context cx;
	
	public MargeRestletApplication(Context cx) {
		this.cx = cx;
	}
	
	public void start(List hosts, int port, String path)
	{
		// make sure the server singleton is initialized, and tell it where it runs
		MargeServer.getInstance().initLocal(hosts, port, path);
		try {
			super.start();
		} catch (Exception e) {
			System.out.println("Exception while starting marge");
			System.out.println(e.getMessage());
		}

	}
	
	public Restlet createRoot() 
	{
		// The router is built with the context given to this application's constructor.
		return new MargeRestlet(cx);
	}
}

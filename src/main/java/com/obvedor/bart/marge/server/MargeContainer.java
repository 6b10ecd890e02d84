package com.obvedor.bart.marge.server;

import com.obvedor.bart.marge.common.MargeFunctions;
import com.obvedor.bart.marge.restlet.MargeRestletApplication;

import java.net.BindException;
import java.util.List;

import org.restlet.Component;
import org.restlet.data.Protocol;
import org.restlet.service.LogService;

/**
 * MargeContainer runs the Marge restlet application inside its own restlet component,
 * and provides methods to start and stop it.
 */
public class MargeContainer implements Runnable {

	/** Port number the container is running on */
	private int port = 8087;
	
	/** The actual Marge application (restlet framework application) */
	private MargeRestletApplication application;

	/** The restlet component in which the application is running */
	private Component component;

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void run() {
		boolean started = false;
		// At most 100 ports are tried, e.g. 8087 through 8186. After the hundredth BindException
		// the loop exits and execution continues below.
		int tries = 100;
		
		/* Create the component */
		component = new Component();

		/* Make marge use the port, trying the next port while it is in use */
		while (!started) {
			tries--;
			try {
				component.getServers().add(Protocol.HTTP, port);
				
				// disable logging
				component.setLogService(new LogService(false));
				
				component.start();
				started = true;
			} catch (BindException e) {
				// Drop the server that failed to bind, so the next attempt adds only the new port.
				component.getServers().clear();
				port++;
				if(tries != 0) { 
					continue; 
				} else {
					break;
				}
			} catch (Exception e) {
				System.err.println("Could not start marge component");
				System.err.println(e.getMessage());
				return;
			}
		}

		List<String> hosts = MargeFunctions.getIps();
		
		/* Create the MargeApplication (restlet) */
		application = new MargeRestletApplication(component.getContext());

		/* Attach the application to the component and start it */
		component.getDefaultHost().attach("", application);
		// port now holds the port that was actually bound, which can be higher than the one set.
		application.start(hosts, port, "/");
		System.out.println("Marge listens on port " + port);
	}

	/** Getter for the MargeServer singleton instance */
	public MargeServer getServer() {
		return MargeServer.getInstance();
	}

	/** Stop the marge component */
	public void stop() {
		try {
			// application and component are assigned in run(); if that has not happened, the
			// exception is caught below.
			application.stop();
			component.stop();
		} catch (Exception e) {
			System.err.println("Error stopping marge component");
		}
	}

	/** Entry point for standalone container */
	public static void main(String[] args) {
		new MargeContainer().run();
	}

}

/*
 * Checks whether a TCP connection to a fixed host and port can be opened, reporting under the
 * "connection" tag. check appends host, port and status children to the response node in that
 * order, then sets status to "ok" or "error" to match pingService's result.
 */
package com.obvedor.bart.marge.check;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Description: tcpping checker
 * 
 */

public class TcpChecker extends Checker {
	
	private String host;
	private int port;
	
	public TcpChecker(String name, String host, int port) {
		super(name);
		this.host = host;
		this.port = port;
	}

	public String tagName() {
		return "connection";
	}
	
	public boolean check(Node response) {
		Document doc = response.getOwnerDocument();
		Node ndHost = doc.createElement("host");
		ndHost.setTextContent(host);
		response.appendChild(ndHost);
		Node ndPort = doc.createElement("port");
		ndPort.setTextContent(Integer.valueOf(port).toString());
		response.appendChild(ndPort);
		Node ndStatus = doc.createElement("status");
		response.appendChild(ndStatus);
		
		if(pingService()) {
			ndStatus.setTextContent("ok");
			return true;
		} else {
			ndStatus.setTextContent("error");
			return false;
		}
	}
	
	/**
	 * Tries to open a tcp connection to host and port.
	 * Returns true if the connection succeeded, false otherwise
	 * 
	 * @method pingService
	 * @return
	 */
	private boolean pingService() {
		boolean status = false;
		Socket sock = null;
		try {
			// Unknown hosts and failed connections leave sock null, so pingService returns false;
			// a connected socket is closed at once.
			sock = new Socket(host, port);
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		
		if(sock != null) {
			if(sock.isConnected()) {
				status =  true;
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}
		return status;
	}	

}

/*
 * Describes one monitored service with two address sets: host/port/path and the app_* fields that
 * getUrl uses. It also carries a status text and an integer status code taken from the constants
 * below. loadFromHomerXml fills every field from child elements of the same name. Domain keys its
 * service map by id(). ServiceResource writes only the integer status, using STATUS_OK and
 * STATUS_UNKNOWN.
 */
package com.obvedor.bart.marge.model;

import com.obvedor.bart.marge.common.MargeFunctions;

import java.util.Date;

import org.w3c.dom.Node;

public class Service
{
	/**
	 * Values held in iStatus, ranging from 0 to 5. The zero default of iStatus equals
	 * STATUS_UNKNOWN.
	 */
	public static final int STATUS_UNKNOWN=0;
	public static final int STATUS_CONNECT_ERROR=1;
	public static final int STATUS_STATUS_HTTP_ERROR=2;
	public static final int STATUS_XML_ERROR=3;
	public static final int STATUS_REPORTED_ERROR=4;
	public static final int STATUS_OK=5;
	
	private int id=0;
	private String name="";
	private String host="";
	private int port=0;
	private String path="";

	private String app_host="";
	private int app_port=0;
	private String app_path="";

	private Date lastping=new Date();
	private int scheduleInterval=0;
	private String status="";
	private int iStatus=0;
	private String type="";
	private boolean active=false;
	private String identifier="";
	
	public int id() {
		return id;
	}
	
	public void id(int id) {
		this.id = id;
	}
	
	public String name() {
		return name;
	}
	
	public void name(String name) {
		this.name = name;
	}
	
	public String host() {
		return host;
	}
	
	public void host(String host) {
		this.host = host;
	}
	
	public int port() {
		return port;
	}
	
	public void port(int port) {
		this.port = port;
	}
	
	public String path() {
		return path;
	}
	
	public void path(String path) {
		this.path = path;
	}
	
	/**
	 * Get the server name or address of the external service.
	 *
	 * @return app_host
	 **/
	public String app_host() {
		return app_host;
	}

	/**
	 * Set the server name or address of the external service.
	 *
	 * @param app_host
	 **/
	public void app_host(String app_host) {
		// Null is stored as "", so getUrl never prints the text "null" for the host.
		this.app_host = (app_host==null) ? "" : app_host;
	}
	
	/**
	 * Get the server port number of the external service.
	 *
	 * @return app_port
	 **/
	public int app_port() {
		return app_port;
	}

	/**
	 * Set the server port number of the external service.
	 *
	 * @param app_port
	 **/
	public void app_port(int app_port) {
		this.app_port = app_port;
	}

	/**
	 * Get the remote path to the service
	 *
	 * @return app_path
	 **/
	public String app_path() {
		return app_path;
	}

	/**
	 * Set the remote path to the service
	 *
	 * @param app_path
	 **/
	public void app_path(String app_path) {
		// Null becomes "". Any other value is stored only after passing through removeSlash.
		this.app_path = (app_path==null) ? "" : MargeFunctions.removeSlash(app_path);
	}

	public boolean active() {
		return active;
	}
	
	public void active(boolean active) {
		this.active = active;
	}
	
	public int iStatus() {
		return iStatus;
	}
	
	public void iStatus(int status) {
		this.iStatus = status;
	}
	
	public String type() {
		return type;
	}
	
	public void type(String type) {
		this.type = type;
	}
	
	/**
	 * get the identifier
	 *
	 * @return identifier
	 *
	 */
	public String identifier() {
		return identifier;
	}
	
	/**
	 * set the identifier
	 *
	 * @param identifier
	 *
	 */
	 public void identifier(String identifier) {
		 this.identifier = identifier;
	 }
	 
	public void status(String status) {
		this.status=status;
	}
	
	public String status() {
		// Only null is reported as "unknown". An empty string is returned unchanged.
		return (status==null ? "unknown" : status);
	}
	
	public void loadFromHomerXml(Node root) {
		name(MargeFunctions.getFirstTextValue(root, "name"));
		host(MargeFunctions.getFirstTextValue(root, "host"));
		path(MargeFunctions.getFirstTextValue(root, "path"));
		port(MargeFunctions.getFirstIntValue(root, "port"));
		app_host(MargeFunctions.getFirstTextValue(root, "app_host"));
		app_path(MargeFunctions.getFirstTextValue(root, "app_path"));
		app_port(MargeFunctions.getFirstIntValue(root, "app_port"));
		// This id becomes the key in Domain's services map, so two services that both parse to the
		// same id collide there.
		id(MargeFunctions.getFirstIntValue(root, "id"));
		type(MargeFunctions.getFirstTextValue(root, "type"));
		// The element is read as text and converted to a flag by getBool.
		active(MargeFunctions.getBool(MargeFunctions.getFirstTextValue(root, "active")));
		iStatus(MargeFunctions.getFirstIntValue(root, "iStatus"));
		status(MargeFunctions.getFirstTextValue(root, "status"));
		identifier(MargeFunctions.getFirstTextValue(root, "identifier"));
	}
	
	public String getUrl() {
		return "http://"+app_host()+":"+app_port()+app_path();
	}
}

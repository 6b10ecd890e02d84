/*
 * Holds one domain read from an XML node: its name, email, comma-split whitelist, raw config XML
 * and a map of Service objects keyed by service id. loadFromHomerXml resets everything and records
 * the load time, which age() measures from. config() parses the stored XML into a DomainConfig on
 * first use and caches it; a reload clears the cache, so the next call parses again. serviceState
 * changes one service's integer status by id.
 */
package com.obvedor.bart.marge.model;

import com.obvedor.bart.marge.common.MargeFunctions;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Node;

public class Domain {
	private String name="";
	private String email="";
	private String[] ipwhitelist=null;
	private Date date;
	private String configxml="";
	private DomainConfig config=null;
	
	public String name() {
		return name;
	}

	public void name(String name) {
		this.name = name;
	}

	public String email() {
		return email;
	}

	public void email(String email) {
		this.email = email;
	}

	public String[] ipwhitelist() {
		return ipwhitelist;
	}

	public void ipwhitelist(String ipwhitelist) {
		// Splits on commas without trimming, so "a, b" yields "a" and " b".
		this.ipwhitelist = ipwhitelist.split(",");
	}
	
	public String configxml() {
		return configxml;
	}

	public void configxml(String configxml) {
		this.configxml = configxml;
	}

	/**
	 * Stays null until loadFromHomerXml has run.
	 */
	HashMap<Integer, Service> services=null;
	public HashMap<Integer, Service> services() {
		return services;
	}
	
	public int age() {
		Date now=new Date();
		// Whole minutes since the last load, truncated; for example, 150000 ms elapsed gives 2.
		// date is null until loadFromHomerXml has run.
		return (int) (((now.getTime()) - (date.getTime())) /60000);
	}

	public void loadFromHomerXml(Node root) {
		config=null;
		date=new Date();
		services=new HashMap<Integer, Service>();
		
		name(MargeFunctions.getFirstTextValue(root, "name"));
		email(MargeFunctions.getFirstTextValue(root, "email"));
		ipwhitelist(MargeFunctions.getFirstTextValue(root, "ipwhitelist"));
		configxml(MargeFunctions.getFirstTextValue(root, "configxml"));

		Node ndServices=MargeFunctions.getFirstChild(root, "services");
		if (ndServices==null) {
			return;
		}
		
		for (int i=0; i<ndServices.getChildNodes().getLength(); i++) {
			Node ndService=ndServices.getChildNodes().item(i);
			if (ndService.getNodeType()!=Node.ELEMENT_NODE) {
				continue;
			}
			Service service=new Service();
			service.loadFromHomerXml(ndService);
			
			// Services sharing an id overwrite each other, and the later sibling wins.
			services.put(service.id(), service);
		}
	}
	
	public void serviceState(int serviceid, int state) {
		Service service = services.get(serviceid);
		if (service != null) {
			service.iStatus(state);
		}
	}
	
	public DomainConfig config() {
		if (config==null) {
			config = new DomainConfig(configxml);
		}
		return config;
	}
}

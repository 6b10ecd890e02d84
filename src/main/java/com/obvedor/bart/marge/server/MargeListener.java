package com.obvedor.bart.marge.server;

import com.obvedor.bart.marge.model.Domain;

/**
 * MargeListener allows you to register yourself as a listener for MargeEvents
 */
public abstract class MargeListener {
	
	/**
	 * Called once per registered listener by MargeServer.triggerEvent for EVENT_ADD_DOMAIN.
	 */
	public abstract void addDomain(Domain domain);
	
	public abstract void removeDomain(Domain domain);
	
}

/*
 * Checker for the "online" tag whose check adds nothing to the response and always succeeds.
 */
package com.obvedor.bart.marge.check;

import org.w3c.dom.Node;

/**
 * Description: online checker
 * 
 */

public class OnlineChecker extends Checker {
	
	public OnlineChecker(String name) {
		super(name);
	}
	
	public String tagName() {
		return "online";
	}
	
	/**
	 * always returns true
	 */
	public boolean check(Node response){
		return true;
	}
}

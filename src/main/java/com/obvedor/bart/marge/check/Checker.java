package com.obvedor.bart.marge.check;

import org.w3c.dom.Node;

/**
 * Description: generic checker class that handles checks
 * 
 */

public abstract class Checker {
	
	private String name;
	
	/**
	 * The name is only stored and returned by getName; the element name comes separately from each
	 * subclass's tagName().
	 */
	public Checker(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	// Every tag handler should have a tagname
	public abstract String tagName();
	
	/**
	 * Checks if the properties for a check are set properly and if the check is successful
	 * 
	 * @method check
	 * @param response
	 * @return
	 */
	public boolean check(Node response){ return true; }
}

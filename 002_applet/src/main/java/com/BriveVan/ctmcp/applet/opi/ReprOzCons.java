/*
 * Holds two representations and renders them in HTML as left | right inside a span whose id is the
 * key.
 */
package com.BriveVan.ctmcp.applet.opi;

public class ReprOzCons extends ReprOzValue {

	private ReprOzValue left;
	private ReprOzValue right;
	
	public ReprOzCons(String key, ReprOzValue left, ReprOzValue right) {
		super(key,"");
		
		this.left = left;
		this.right = right;
	}
	
	public String toHTML() {
		return "<span id=\""+key+"\">"+left.toHTML()+" | "+right.toHTML()+"</span>";
	}

}

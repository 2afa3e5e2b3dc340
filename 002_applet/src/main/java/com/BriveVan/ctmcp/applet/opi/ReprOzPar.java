/*
 * Renders the wrapped representation's HTML in parentheses inside a span whose id is the key.
 */
package com.BriveVan.ctmcp.applet.opi;

public class ReprOzPar extends ReprOzValue {

	private ReprOzValue content;
	
	public ReprOzPar(String key, ReprOzValue c) {
		super(key,"");
		
		content = c;
	}
	
	public String toHTML() {
		return "<span id=\""+key+"\">("+content.toHTML()+")</span>";
	}
	

}

/*
 * Renders its fields' HTML joined by # inside a span whose id is the key, e.g. fields a, b, c give
 * a#b#c.
 */
package com.BriveVan.ctmcp.applet.opi;

public class ReprOzNuple extends ReprOzValue {

	private ReprOzValue[] fields;
	
	public ReprOzNuple(String key, ReprOzValue[] fields) {
		super(key,"");
		
		this.fields = fields;
	}
	
	public String toHTML() {
		StringBuffer sub = new StringBuffer();
		for ( int i = 0 ; i < fields.length ; i++ ) {
			sub.append(fields[i].toHTML());
			if ( i < fields.length -1 ) sub.append("#");
		}
		
		return "<span ID=\""+key+"\">"+sub+"</span>";
	
	}

}

/*
 * Renders label(f1: v1 f2: v2) in HTML, reading arityAndFields as alternating feature and value
 * entries. For example, [a, 1, b, 2] gives label(a: 1 b: 2), and a trailing unpaired entry is
 * skipped by the integer halving.
 */
package com.BriveVan.ctmcp.applet.opi;

public class ReprOzRecord extends ReprOzValue {

	private ReprOzValue label;
	private ReprOzValue[] arityAndFields;
	
	public ReprOzRecord(String key, ReprOzValue label, ReprOzValue[] arityAndFields) {
		super(key,"");
		
		this.arityAndFields = arityAndFields;
		this.label = label;
	}
	
	public String toHTML() {
		StringBuffer sub = new StringBuffer();
		for ( int i = 0 ; i < arityAndFields.length/2 ; i++ ) {
			sub.append(arityAndFields[2*i].toHTML());
			sub.append(": ");
			sub.append(arityAndFields[2*i+1].toHTML());
			if ( i < arityAndFields.length/2 -1 ) sub.append(" ");
		}
		
		return "<span id=\""+key+"\">"+label.toHTML()+"("+ sub + ")" +"</span>";
		
	}

}

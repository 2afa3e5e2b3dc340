/*
 * Base representation of a displayed Oz value, made of a key used as the HTML id and a display
 * string. It can render itself as HTML or be inserted into a Swing text component's document.
 * There, draw calls doDraw and then anchors the start with a Position, so endOffset and removal
 * follow later edits. Composite subclasses override doDraw, doRemove and endOffset.
 */
package com.BriveVan.ctmcp.applet.opi;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class ReprOzValue {

	protected String display;
	protected boolean isDisplayed;
	
	String key;
	
	protected JTextComponent text;
	protected Position startPos;
	
	public ReprOzValue(String key, String display) {
		this.key = key;
		this.display = display;
	}
	
	public String toHTML(){
		return "<span id=\""+escapeHTML(key)+"\">"+escapeHTML(display)+"</span>";
	}

	/**
	 * Escapes the five HTML-special characters so key and display can't break the markup, e.g. a<b
	 * becomes a&lt;b; null gives an empty string.
	 */
	private static String escapeHTML(String s) {
		if( s == null ) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for ( int i = 0 ; i < s.length() ; i++ ) {
			char c = s.charAt(i);
			switch( c ) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	protected void doDraw(int offset) throws BadLocationException {
		System.err.println(display+" "+offset);
		text.getDocument().insertString(offset, display, null);
	}
	
	/**
	 * text is set before doDraw so subclasses can draw children into the same component. The
	 * Position is created after insertion, so it marks the start of what was drawn. On
	 * BadLocationException the value is not marked as displayed.
	 */
	public void draw(JTextComponent component, int offset) {
		this.text = component;
		
		try {
			doDraw(offset);
			startPos = text.getDocument().createPosition(offset);
			isDisplayed = true;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public void clean() {
		if( isDisplayed ) {
			remove();
		}
		isDisplayed = false;
	}

	protected void doRemove() throws BadLocationException {
		text.getDocument().remove(startPos.getOffset(), display.length());
	}	

	/**
	 * For example, a start at 10 with display "foo" ends at 13.
	 */
	public int endOffset() {
		return startPos.getOffset() + display.length();
	}
	
	public void remove() {
		try {
			doRemove();
			isDisplayed = false;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws at the old start so a displayed value is replaced in place; an undisplayed value
	 * only changes its text.
	 */
	public void setDisplay(String newDisplay) {
		boolean state = isDisplayed;
		if( state ) remove();
		this.display = newDisplay;
		if( state) draw(text,startPos.getOffset());
	}
	
	public String toString() {
		return this.display;
	}
	

}

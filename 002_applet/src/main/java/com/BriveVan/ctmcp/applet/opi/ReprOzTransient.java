/*
 * Wraps another representation and forwards drawing, removal, offsets and display changes to it,
 * so setContent can swap the wrapped value while it stays in place in the text component.
 */
package com.BriveVan.ctmcp.applet.opi;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class ReprOzTransient extends ReprOzValue {

	private ReprOzValue content;
	
	public ReprOzTransient(String key, ReprOzValue c) {
		super(key,"");
		
		content = c;
	}
	
	public String toHTML() {
		return "<span id=\""+key+"\">"+content.toHTML()+"</span>";
	}
	
	protected void doDraw(int offset) throws BadLocationException {
		content.doDraw(offset);
	}
	public void draw(JTextComponent component, int offset) {
		content.draw(component, offset);
	}
	
	protected void doRemove() throws BadLocationException {
		content.doRemove();
	}
	
	public void clean() {
		super.clean();
		content.clean();
	}
	
	public int endOffset() {
		return content.endOffset();
	}
	
	public void remove() {
		content.remove();
	}
	public void setDisplay(String newDisplay) {
		content.setDisplay(newDisplay);
	}
	
	/**
	 * Drawing is forwarded, so the wrapper's own text and startPos are never set; they are copied
	 * from the old content first. If the old content was shown, it is removed and the new value is
	 * drawn at the same offset; otherwise only the reference changes.
	 */
	public void setContent(ReprOzValue v) {
		
		boolean state = content.isDisplayed;
		
		text = content.text;
		startPos = content.startPos;
		
		if( state ) content.remove();
		this.content = v;
		if( state ) content.draw(text, startPos.getOffset());
	}
	
	public String toString() {
		return "("+content.toString()+")";
	}
	

}

/*
 * Represents a labelled tuple whose label and fields are other representations. toHTML nests their
 * HTML with spaces between fields, while doDraw inserts label(f1, f2) into the text component and
 * records its drawn length, which endOffset adds to the start position.
 */
package com.BriveVan.ctmcp.applet.opi;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

public class ReprOzTuple extends ReprOzValue {

	protected ReprOzValue label;
	protected ReprOzValue[] fields;
	
	int length;
	
	public ReprOzTuple(String key, ReprOzValue label, ReprOzValue [] fields) {
		super(key,"");
		
		this.label = label;
		this.fields = fields;
	}
	
	public String toHTML() {
		StringBuffer sub = new StringBuffer();
		for ( int i = 0 ; i < fields.length ; i++ ) {
			sub.append(fields[i].toHTML());
			if ( i < fields.length -1 ) sub.append(" ");
		}
		
		return "<span id=\""+key+"\">"+label.toHTML()+"("+ sub + ")" +"</span>";
	
	}
	
	/**
	 * Relies on draw having set text. Example: with label f at offset 0 and fields 1 and 2, (
	 * lands at 1, the fields at 2 and 5 with ", " between them, and ) at 6, so length is 7 for
	 * f(1, 2).
	 */
	protected void doDraw(int offset) throws BadLocationException {
		label.draw(text, offset);
		text.getDocument().insertString(label.endOffset(), "(", null);
		
		int pos = label.endOffset()+1;
		for ( int i = 0 ; i < fields.length ; i++ ) {
			fields[i].draw(text, pos);
			pos = fields[i].endOffset();
			if ( i < fields.length -1 ) {
				text.getDocument().insertString(pos, ", ", null);
				pos += 2;
			}
		}
		text.getDocument().insertString(pos, ")", null);
		// The closing ")" lies at pos and is counted in length, so endOffset falls just after it.
		length = pos + 1 - offset;
	}
	/**
	 * The end position is captured first because removing the label and fields shifts offsets;
	 * what remains between start and end is the punctuation, which is removed last.
	 */
	protected void doRemove() throws BadLocationException {
		Position endPos = text.getDocument().createPosition(endOffset());
		
		label.remove();
		
		for ( int i = 0 ; i < fields.length ; i++ ) {
			fields[i].remove();
		}
		text.getDocument().remove(startPos.getOffset(), endPos.getOffset()-startPos.getOffset());
	}
	
	/**
	 * super.clean removes the whole drawing if it is shown; each field is then cleaned so none is
	 * left marked as displayed.
	 */
	public void clean() {
		super.clean();
		
		for ( int i = 0 ; i < fields.length ; i++ ) {
			fields[i].clean();
		}
		
	}
	
	public int endOffset() {
		return startPos.getOffset() + length;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("tuple:[");
		for( int i = 0 ; i < fields.length ; i++ ) {
			sb.append("{");
			sb.append(fields[i].toString());
			sb.append("}");
		}
		sb.append("]");
		
		return sb.toString();
	}
	
}

/*
 * Stand-in for the browser's Java plug-in (netscape.javascript): only the members the applet
 * calls. An error raised by the page's script.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the browser's Java plug-in (netscape.javascript): only the members the applet
 * calls. The page's window: each call and eval is printed as one line on standard output,
 * naming the function and its arguments; the page's own script is not rebuilt.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	private static final JSObject WINDOW = new JSObject();

	/** The window of the page that hosts the applet. */
	public static JSObject getWindow(Applet applet) throws JSException {
		return WINDOW;
	}

	/**
	 * This stub only prints; the plug-in runs the page's function and returns its result.
	 */
	public Object call(String methodName, Object[] args) throws JSException {
		StringBuilder line = new StringBuilder("page: ").append(methodName).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			if (i > 0) line.append(", ");
			line.append(quote(String.valueOf(args[i])));
		}
		System.out.println(line.append(')'));
		return null;
	}

	public Object eval(String script) throws JSException {
		System.out.println("page: " + script.replace("\n", "\\n"));
		return null;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
	}
}

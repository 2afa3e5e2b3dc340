/*
 * Stand-in for the web browser and its Java plug-in that host the applet, which can't be had
 * here: it does the browser's part and no more. It loads the applet class by name, gives it its
 * code base and document base (the folder, as a file: URL), shows it in a frame, calls init()
 * and start(); then each line of standard input is one call of a public method of the applet,
 * as the page's script would make it: the method name and its arguments separated by tabs
 * (true/false for a boolean). At the end of input it calls stop() and destroy() and exits.
 * The applet's calls on the page's window are printed by netscape.javascript.JSObject.
 *
 * Usage: java --limit-modules java.se -cp ... stubs.BrowserPage <applet class> <code base folder>
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

public class BrowserPage implements AppletStub {

	private final URL base;

	public BrowserPage(File folder) throws MalformedURLException {
		base = folder.getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new BrowserPage(new File(args[1])));
		JFrame frame = new JFrame(args[0]);
		frame.add(applet);
		frame.setSize(640, 480);
		frame.setVisible(true);
		applet.init();
		applet.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) call(applet, line.split("\t", -1));
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/** Calls the applet's public method words[0] with the arguments that follow. */
	private static void call(Applet applet, String[] words) {
		for (Method m : applet.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(words[0]) || types.length != words.length - 1) continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++) {
				args[i] = types[i] == boolean.class ? (Object) Boolean.valueOf(words[i + 1]) : words[i + 1];
			}
			try {
				m.invoke(applet, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		System.err.println("BrowserPage: pas de méthode " + words[0] + " à " + (words.length - 1) + " argument(s)");
	}

	/**
	 * Always true in this stub; a browser reports the applet active only between start and stop.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	/**
	 * Null for every name in this stub; a browser returns the applet tag's PARAM value.
	 */
	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}

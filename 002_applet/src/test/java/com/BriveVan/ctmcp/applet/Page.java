package com.BriveVan.ctmcp.applet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/** The page's window as the tests see it: the lines that the JSObject stand-in prints. */
public final class Page {

	/**
	 * Capture starts when Page is first used; earlier output is not kept.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static int read = 0;

	static {
		final PrintStream console = System.out;
		try {
			// Output still reaches the console as well.
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					console.write(b);
					printed.write(b);
				}

				public void write(byte[] b, int off, int len) {
					console.write(b, off, len);
					printed.write(b, off, len);
				}
			}, true, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	/** From now on: the calls already made are passed over. */
	public static synchronized void mark() {
		read = printed.size();
	}

	/** Waits, 10 s at most, for the page's next call of fun, and returns it without its HTML tags. */
	public static synchronized String next(String fun) throws Exception {
		for (int i = 0; i < 200; i++) {
			String text = printed.toString("UTF-8");
			int at = text.indexOf("page: " + fun, read);
			int end = text.indexOf('\n', Math.max(at, 0));
			if (at >= 0 && end >= 0) {
				// Other lines printed before this one are passed over for later calls too.
				read = end;
				// 6 is the length of "page: ".
				return text.substring(at + 6, end).trim().replaceAll("<[^>]*>", "");
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the page got no call of " + fun);
	}
}

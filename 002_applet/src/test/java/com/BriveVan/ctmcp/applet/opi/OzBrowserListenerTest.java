package com.BriveVan.ctmcp.applet.opi;

import static org.junit.Assert.assertEquals;

import com.BriveVan.ctmcp.applet.Page;

import javax.swing.JApplet;
import javax.swing.JTextArea;

import org.junit.Test;

public class OzBrowserListenerTest {

	/**
	 * Builds a composite message whose children are string messages. For example, cmd("browseupd",
	 * "k1", "x") has three children: the command and its two arguments.
	 */
	private static OzMessage cmd(String... parts) {
		OzMessage[] m = new OzMessage[parts.length];
		for (int i = 0; i < parts.length; i++) m[i] = new OzMessage(parts[i]);
		return new OzMessage(m);
	}

	@Test
	public void newbrowseBrowseupdAndClearReachThePage() throws Exception {
		// Marks the current output so that Page.next skips lines printed by earlier tests.
		Page.mark();
		OzBrowserListener listener = new OzBrowserListener(new JApplet());
		listener.doCmd(cmd("newbrowse", "<b>nouveau</b>"));
		// Page.next strips HTML tags itself, so this assertion does not show whether the listener
		// kept the bold tags.
		assertEquals("browser_addElement(\"nouveau\")", Page.next("browser_addElement"));
		listener.doCmd(cmd("browseupd", "k1", "<i>changé</i>"));
		assertEquals("browser_replaceElement(\"k1\", \"changé\")", Page.next("browser_replaceElement"));
		listener.clear();
		assertEquals("browser_clear()", Page.next("browser_clear()"));
	}

	@Test
	public void aTupleNestedInATupleIsDrawnWholeAndRemovedWhole() {
		JTextArea area = new JTextArea("x");
		ReprOzTuple inner = new ReprOzTuple("i", new ReprOzValue("il", "g"), new ReprOzValue[] { new ReprOzValue("b", "2") });
		ReprOzTuple tuple = new ReprOzTuple("k", new ReprOzValue("kl", "f"), new ReprOzValue[] { new ReprOzValue("a", "1"), inner, new ReprOzValue("c", "3") });
		// draw appends after the area's existing "x", with the inner tuple written inline. remove
		// takes out all the appended text, the inner tuple included.
		tuple.draw(area, 1);
		assertEquals("xf(1, g(2), 3)", area.getText());
		tuple.remove();
		assertEquals("x", area.getText());
	}
}

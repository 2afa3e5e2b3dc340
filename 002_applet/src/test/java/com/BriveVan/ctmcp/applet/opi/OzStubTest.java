package com.BriveVan.ctmcp.applet.opi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BriveVan.ctmcp.applet.Page;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JApplet;

import org.junit.After;
import org.junit.Test;

/** OzStub with an OzBrowserListener, joined as CookbookApplet.startLabo joins them, on the Oz engine's stand-in. */
public class OzStubTest {

	/**
	 * The path is resolved from the working folder, which must be a sibling of stubs. That folder
	 * holds the ozengine executable that server mode runs below.
	 */
	static final String STUBS = new File("../stubs").getAbsolutePath();

	private OzStub oz;

	/**
	 * Package-visible: OzStubFilesTest uses it without starting an engine.
	 */
	static OzStub joined(boolean remote) throws Exception {
		OzStub oz = new OzStub(remote);
		oz.addListener(new OzBrowserListener(new JApplet()));
		return oz;
	}

	private void start(boolean remote) throws Exception {
		Page.mark();
		oz = joined(remote);
		// Local mode gets the stubs folder, remote mode gets the host, and each run gets a fresh
		// temporary folder. No message is sent before helloOz() reaches the page.
		oz.startup(OzStub.OZENGINE, remote ? "127.0.0.1" : STUBS, Files.createTempDirectory("labo").toString());
		assertEquals("helloOz()", Page.next("helloOz()"));
	}

	private void send(String type, String arg) {
		oz.send(new OzMessage(new OzMessage[] { new OzMessage(type), new OzMessage(arg) }));
	}

	@After
	public void stop() {
		// Tests that shut the engine down themselves set oz to null so it is not shut down twice.
		if (oz != null) oz.shutdown();
	}

	@Test
	public void browsedValuesReachThePageAsHtmlAndShowItsOutput() throws Exception {
		start(false);
		// One feed holds several statements. Each Browse gives its own addElement line, and Show
		// goes to stdout.
		send("feed", "{Browse 'Oz est prêt'} {Browse f(1 a)} {Browse r(x:1 2)} {Browse [1 2]} {Browse 1#b} {Browse (x)}\n{Show f(1 [2 3] x:_)}");
		// The atom's quotes come back as the HTML entity &#39;.
		assertEquals("browser_addElement(\"&#39;Oz est prêt&#39;\")", Page.next("browser_addElement"));
		assertEquals("browser_addElement(\"f(1 a)\")", Page.next("browser_addElement"));
		// r(x:1 2) comes back with the positional field first, as "1: 2 x: 1".
		assertEquals("browser_addElement(\"r(1: 2 x: 1)\")", Page.next("browser_addElement"));
		assertEquals("browser_addElement(\"1 | 2 | nil\")", Page.next("browser_addElement"));
		assertEquals("browser_addElement(\"1#b\")", Page.next("browser_addElement"));
		assertEquals("browser_addElement(\"(x)\")", Page.next("browser_addElement"));
		assertEquals("browser_stdout(\"f(1 [2 3] x:_)\\n\")", Page.next("browser_stdout"));
	}

	@Test
	public void aBrowsedVariableIsReplacedWhenBoundAndAskBrowseShowsOne() throws Exception {
		start(false);
		// Only Y, the last name declared, is bound to 7. X stays unbound and is browsed as _.
		send("feed", "declare X Y = 7 {Browse g(X)}");
		assertEquals("browser_addElement(\"g(_)\")", Page.next("browser_addElement"));
		send("feed", "X = h(Y)");
		// The replaced element's key is generated by the engine, so only the end of the call is
		// checked.
		assertTrue(Page.next("browser_replaceElement").endsWith(", \"h(7)\")"));
		send("askBrowse", "Y");
		assertEquals("browser_addElement(\"7\")", Page.next("browser_addElement"));
	}

	@Test
	public void panelRestartAndStop() throws Exception {
		start(false);
		send("panel", "open");
		assertEquals("browser_stdout(\"ozengine: le panneau Oz s'ouvre\\n\")", Page.next("browser_stdout"));
		oz.restart();
		Page.next("helloOz()");
		send("feed", "{Browse 2}");
		assertEquals("browser_addElement(\"2\")", Page.next("browser_addElement"));
		// The private ozEngine field is read by reflection to get the engine process.
		Field engine = OzStub.class.getDeclaredField("ozEngine");
		engine.setAccessible(true);
		Process process = (Process) engine.get(oz);
		oz.shutdown();
		oz = null;
		// shutdown must end the engine process within 5 s.
		assertTrue(process.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	public void remoteModeTalksToAnOzServerWithoutPings() throws Exception {
		// Server mode listens on the fixed port 1234, so two such runs at once would clash.
		Process server = new ProcessBuilder(STUBS + "/ozengine", "-server").redirectErrorStream(true).start();
		BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()));
		try {
			// The server's first line announces that it is listening. After that it prints the
			// type of each message it gets.
			assertTrue(log.readLine().startsWith("ozengine: serveur"));
			start(true);
			send("feed", "{Browse 1#[a]}");
			assertEquals("browser_addElement(\"1#a | nil\")", Page.next("browser_addElement"));
			// the first message the server gets is the feed: no ping before it
			assertEquals("ozengine: feed", log.readLine());
		} finally {
			server.destroy();
		}
	}
}

package com.BriveVan.ctmcp.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.BriveVan.Gui;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ValidationServer;

/** The installation's validation, against the licence server's stand-in (it refuses) or no server. */
public class ValidationTest {

	/**
	 * Package-visible and static so that CookbookAppletTest can share the same server.
	 */
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ValidationServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * These are system properties, so they apply to the whole JVM and stay set after the test that
	 * set them.
	 */
	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Each call gets a fresh folder. load writes the empty defaults there when no config.ini
	 * exists, as ConfigTest shows.
	 */
	private static Config config() throws Exception {
		Config config = new Config(Files.createTempDirectory("config").toString());
		config.load();
		return config;
	}

	/** isValid on an empty config: step 1 of the form, Valider, then the message box that ends it. */
	private static String askedThenRefused() throws Exception {
		// isValid blocks until the form and the message box close, so it runs on another thread.
		// Its result is read only after the message box is closed.
		CompletableFuture<Boolean> valid = CompletableFuture.supplyAsync(new Validation(config())::isValid);
		assertEquals(ValidationDialog.STEP_ONE, ((ValidationDialog) Gui.click("Valider")).getStep());
		String message = Gui.closeMessage();
		assertFalse(valid.get());
		return message;
	}

	@Test
	public void emptyConfigIsAskedThenRefusedByTheServer() throws Exception {
		proxy(server.getAddress().getPort());
		assertEquals(Errors.MSG_NOTALLOWED, askedThenRefused());
	}

	@Test
	public void emptyConfigWithNoServerSaysSo() throws Exception {
		// The socket closes when the try block ends, so the proxy port has no listener and the
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			proxy(free.getLocalPort());
		}
		assertEquals(Errors.MSG_NONETWORK, askedThenRefused());
	}

	@Test
	public void completeConfigFromAnotherHostIsAskedAgain() throws Exception {
		Config config = config();
		config.set(Config.PROP_USER, "Jean Dupont");
		config.set(Config.PROP_EMAIL, "jean@exemple.fr");
		config.set(Config.PROP_CODEVALID, "ABC-123");
		config.set(Config.PROP_NBCOPIES, "1");
		config.set(Config.PROP_CODECONFIRM, "XYZ-789");
		// All fields are filled, but codedate holds another machine's value, so isValid shows step
		// one again. Annuler then makes it return false.
		config.set(Config.PROP_CODEDATE, "autre-machine");
		CompletableFuture<Boolean> valid = CompletableFuture.supplyAsync(new Validation(config)::isValid);
		assertEquals(ValidationDialog.STEP_ONE, ((ValidationDialog) Gui.click("Annuler")).getStep());
		assertFalse(valid.get());
	}
}

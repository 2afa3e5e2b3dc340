/*
 * Runs the validate command line in a child JVM whose working folder is a fresh temporary folder,
 * then checks its combined output and the files it leaves there. The tests cover usage errors, the
 * -i form and -v validation. For -i, the nested main fills in the form through Gui while
 * Validate.main blocks. For -v, JVM proxy options send the HTTP request either to a closed port or
 * to a local HttpServer.
 */
package com.BriveVan.ctmcp.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BriveVan.Gui;
import com.BriveVan.SATuner.net.SATunerAnswer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class ValidateTest {

	/**
	 * JUnit 4 builds one instance per test method, so each test gets its own folder, and files
	 * from one test never satisfy another.
	 */
	private final File dir = Files.createTempDirectory("validate").toFile();

	/**
	 * This constructor is needed only for its throws clause: a field initializer that can throw a
	 * checked exception requires every constructor to declare it.
	 */
	public ValidateTest() throws Exception {
	}

	private String validate(String... args) throws Exception {
		return Gui.java(dir, Collections.<String>emptyList(), Validate.class, args);
	}

	@Test
	public void usageForNoOptionAnUnknownOneAndBadMixes() throws Exception {
		// Each call is a separate JVM. The bad mixes print their reason and then the usage text.
		assertTrue(validate().contains("Usage : validate [-i] [-v [-s]]"));
		assertTrue(validate("-x").contains("Usage : validate"));
		String both = validate("-i", "-v");
		assertTrue(both, both.contains("-i ne doit pas peut être combinée") && both.contains("Usage : validate"));
		String alone = validate("-s");
		assertTrue(alone, alone.contains("-s doit être combinée avec -v") && alone.contains("Usage : validate"));
		// None of these four runs may write validate.ini.
		assertFalse(new File(dir, "validate.ini").exists());
	}

	/** Run in its own JVM: fills the -i form and clicks Valider while Validate.main runs. */
	public static void main(String[] args) throws Exception {
		// Validate.main blocks while the modal form is open, so the form is filled from another
		// thread. Gui.await polls up to 10 s for the form to appear.
		new Thread(() -> {
			try {
				// Gui.type reads private fields of the dialog by name, so renaming a field in the
				// form breaks this test.
				Object form = Gui.await(javax.swing.JTextField.class, null);
				Gui.type(form, "pseudo", "jdupont");
				Gui.type(form, "password", "secret");
				Gui.type(form, "username", "Jean Dupont");
				Gui.type(form, "network", "203.0.113");
				Gui.click("Valider");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		Validate.main(new String[] { "-i" });
	}

	@Test
	public void initStoresTheFormWithPseudoAndPasswordAsMd5() throws Exception {
		// The child JVM runs this class's main and must exit within 30 s. Its output is ignored:
		// only validate.ini is checked.
		Gui.java(dir, Collections.<String>emptyList(), ValidateTest.class);
		Properties ini = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "validate.ini"))) {
			ini.load(in);
		}
		assertEquals("Jean Dupont", ini.getProperty("user"));
		assertEquals("1", ini.getProperty("nbCopies"));
		// "203.0.113" was typed, so a trailing dot is added before storing. nbCopies was not typed
		// and is stored as "1".
		assertEquals("203.0.113.", ini.getProperty("network"));
		assertEquals("99824d874283693d1d5433bcd8ff5e0e", ini.getProperty("pseudo"));
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", ini.getProperty("password"));
	}

	@Test
	public void validationWithNoServerSaysSoOnStandardError() throws Exception {
		int port;
		// Port 0 picks a free port, and the socket closes at once, so nothing listens there and
		// the child's proxied request is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The proxy options route the child's plain-HTTP request to this local port, whatever host
		// the server URL names.
		String out = Gui.java(dir, Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port), Validate.class, "-v");
		assertTrue(out, out.contains("validate: Le serveur de validation n'a pas pu être contacté."));
		assertFalse(new File(dir, "config.ini").exists());
	}

	@Test
	public void anAnswerHoldingAnythingButTextIsNotRead() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets a SATunerAnswer that is serialized and then deflated. The expected
		// output shows that the child refuses to deserialize java.util.Date and reports this as a
		// contact failure, writing no config.ini.
		server.createContext("/", exchange -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(bytes));
			out.writeObject(new SATunerAnswer(SATunerAnswer.ANSWER_OK, new Date()));
			out.close();
			// The whole body is buffered first, so its exact length can go in the headers.
			exchange.sendResponseHeaders(200, bytes.size());
			bytes.writeTo(exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		try {
			String out = Gui.java(dir, Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort()), Validate.class, "-v");
			assertTrue(out, out.contains("n'a pas pu être contacté. Vérifiez votre connexion Internet et renouvelez l'opération. (java.io.InvalidClassException: java.util.Date;"));
			assertFalse(new File(dir, "config.ini").exists());
		} finally {
			server.stop(0);
		}
	}
}

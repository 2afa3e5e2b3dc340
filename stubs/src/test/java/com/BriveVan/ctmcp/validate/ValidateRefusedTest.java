/*
 * Runs Validate with -v and -s against a local server that refuses every request. It checks that
 * the printed refusal carries the server's reason and that no config.ini appears in the temporary
 * directory.
 */
package com.BriveVan.ctmcp.validate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BriveVan.Gui;
import com.sun.net.httpserver.HttpServer;
import stubs.ValidationServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** validate -v against the licence server's stand-in, which refuses. */
public class ValidateRefusedTest {

	@Test
	public void refusalIsPrintedAndNoConfigWritten() throws Exception {
		File dir = Files.createTempDirectory("validate").toFile();
		// Port 0 takes any free port, which is read back below for the proxy setting.
		HttpServer server = ValidationServer.start(0);
		try {
			String out = Gui.java(dir, Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort()),
					Validate.class, "-v", "-s");
			assertTrue(out, out.contains("validate: La validation de votre installation a été refusée. Vérifiez que vous n'avez pas installé toutes les copies disponibles. (serveur de validation de remplacement"));
			assertFalse(new File(dir, "config.ini").exists());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}

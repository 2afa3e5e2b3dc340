package com.BriveVan.ctmcp.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BriveVan.Gui;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import stubs.BrowserPage;

public class CookbookAppletTest {

	@Test
	public void emptyCodeBaseGetsAConfigAndARefusedValidationStartsNoOz() throws Exception {
		// ValidationTest's @BeforeClass and @AfterClass do not run for this class, so its static
		// methods are called directly.
		ValidationTest.startServer();
		try {
			ValidationTest.proxy(ValidationTest.server.getAddress().getPort());
			File codeBase = Files.createTempDirectory("codebase").toFile();
			CookbookApplet applet = new CookbookApplet();
			applet.setStub(new BrowserPage(codeBase));
			applet.init();
			String ini = new String(Files.readAllBytes(new File(codeBase, "config.ini").toPath()), "ISO-8859-1");
			assertTrue(ini, ini.contains("user=\n") && ini.contains("codeconfirm=\n") && ini.contains("ozname=ozengine\n"));

			// start blocks on the modal form, so it runs on the common pool while this thread
			// clicks. get() waits for it and rethrows anything start threw.
			CompletableFuture<Void> started = CompletableFuture.runAsync(applet::start);
			Gui.click("Valider");
			assertEquals(Errors.MSG_NOTALLOWED, Gui.closeMessage());
			started.get();
			Field ozStub = CookbookApplet.class.getDeclaredField("ozStub");
			ozStub.setAccessible(true);
			assertNull(ozStub.get(applet));
		} finally {
			ValidationTest.stopServer();
		}
	}
}

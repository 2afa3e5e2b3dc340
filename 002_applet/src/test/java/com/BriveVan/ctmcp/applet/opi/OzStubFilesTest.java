/*
 * Saves and opens Oz code through OzStub's file dialogs. A helper selects the file in whatever
 * JFileChooser is showing, as a user would. The test checks the bytes written to disk and the
 * openFile call that reaches the page.
 */
package com.BriveVan.ctmcp.applet.opi;

import static org.junit.Assert.assertEquals;

import com.BriveVan.Gui;
import com.BriveVan.ctmcp.applet.Page;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** openFile and saveFile through OzStub, the file chooser driven as a user would. */
public class OzStubFilesTest {

	/**
	 * The selection and approval run on the event thread. This method returns without waiting for
	 * them.
	 */
	private static void choose(File file) throws Exception {
		JFileChooser chooser = Gui.find(Gui.await(JFileChooser.class, null), JFileChooser.class, null);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void savedCodeIsWrittenAndOpenedCodeReachesThePage() throws Exception {
		File file = new File(Files.createTempDirectory("code").toFile(), "essai.oz");
		Page.mark();
		OzStub oz = OzStubTest.joined(false);
		try {
			// Saving happens after the chooser is approved on another thread, so the loop polls up
			// to 5 s for the file to get bytes.
			oz.saveFile("{Browse 'été'}\n");
			choose(file);
			for (int i = 0; i < 100 && file.length() == 0; i++) Thread.sleep(50);
			// The file is read as ISO-8859-1, so each é must be stored as a single byte for the
			// text to compare equal.
			assertEquals("{Browse 'été'}\n", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
			oz.openFile();
			choose(file);
			assertEquals("browser_openFile(\"{Browse 'été'}\\n\")", Page.next("browser_openFile"));
		} finally {
			oz.shutdown();
		}
	}
}

/*
 * Checks Config against temporary folders. Loading a missing config.ini writes each listed key
 * with an empty value. Unknown keys and null values read back as "". A save that cannot write
 * leaves the values in memory.
 */
package com.BriveVan.ctmcp.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void loadOfAMissingFileWritesTheDefaultsAndNullIsStoredEmpty() throws Exception {
		File dir = Files.createTempDirectory("config").toFile();
		Config config = new Config(dir.getPath());
		config.load();
		String ini = new String(Files.readAllBytes(new File(dir, "config.ini").toPath()), "ISO-8859-1");
		for (String key : new String[] { "user", "email", "codevalid", "codedate", "codeconfirm", "ozpath", "ozname", "nbCopies", "network" }) {
			assertTrue(ini, ini.contains(key + "=\n"));
			assertEquals("", config.get(key));
		}
		assertEquals("", config.get("absent"));
		config.set(Config.PROP_USER, "Jean");
		// Setting null replaces "Jean". After save and load the key reads back as "", not null.
		config.set(Config.PROP_USER, null);
		config.save();
		config.load();
		assertEquals("", config.get(Config.PROP_USER));
	}

	@Test
	public void aSaveThatFailsKeepsTheSettings() throws Exception {
		// The path names a folder that does not exist, so save cannot write config.ini there.
		Config config = new Config(new File(Files.createTempDirectory("config").toFile(), "absent").getPath());
		config.set(Config.PROP_OZNAME, "ozengine");
		config.save();
		assertEquals("ozengine", config.get(Config.PROP_OZNAME));
	}
}

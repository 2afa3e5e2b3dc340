/*
 * Drives validate's ValidationDialog in this JVM. Fields are filled by reflection, the modal
 * dialog is shown on its own thread, and buttons and message boxes are handled through Gui.
 * Afterwards the tests check the Properties that were passed to the constructor.
 */
package com.BriveVan.ctmcp.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BriveVan.Gui;

import java.util.Properties;

import org.junit.Test;

public class ValidationDialogTest {

	private final Properties props = new Properties();
	private final ValidationDialog form = new ValidationDialog(props);
	/**
	 * setVisible(true) on a modal dialog blocks until the dialog closes, so it runs on this thread
	 * and join waits for the close.
	 */
	private final Thread shown = new Thread(() -> form.setVisible(true));

	@Test
	public void validerWritesTheFieldsIntoTheProperties() throws Exception {
		Gui.type(form, "username", "Jean Dupont");
		Gui.type(form, "email", "jean@exemple.fr");
		Gui.type(form, "validationcode", "ABC-123");
		Gui.type(form, "pseudo", "jdupont");
		Gui.type(form, "password", "secret");
		Gui.type(form, "network", "203.0.113");
		shown.start();
		Gui.click("Valider");
		// The join is bounded to 10 s: a form that stays open makes the assertions fail instead of
		// hanging the test.
		shown.join(10000);
		assertTrue(form.isValidated());
		assertEquals("Jean Dupont", props.getProperty(Validate.PROP_USER));
		assertEquals("jean@exemple.fr", props.getProperty(Validate.PROP_EMAIL));
		assertEquals("ABC-123", props.getProperty(Validate.PROP_CODEVALID));
		assertEquals("jdupont", props.getProperty(Validate.PROP_PSEUDO));
		assertEquals("secret", props.getProperty(Validate.PROP_PWD));
		assertEquals("1", props.getProperty(Validate.PROP_NBCOPIES));
		assertEquals("203.0.113.", props.getProperty(Validate.PROP_NETWORK));
	}

	/**
	 * After the error box is closed, the form must still be open and unvalidated. The 300 ms sleep
	 * gives a wrong close time to happen before the check.
	 */
	private void refused(String count, String network, String message) throws Exception {
		Gui.type(form, "nbCopies", count);
		Gui.type(form, "network", network);
		Gui.click("Valider");
		assertEquals(message, Gui.closeMessage());
		Thread.sleep(300);
		assertTrue(form.isShowing());
		assertFalse(form.isValidated());
	}

	@Test
	public void privateNetworkAndBadCountAreRefusedAndAnnulerLeavesItUnvalidated() throws Exception {
		shown.start();
		refused("3", "172.20.5", "Les sous-réseaux privés sont interdits.");
		// The refused network is not written to the properties.
		assertNull(props.getProperty(Validate.PROP_NETWORK));
		refused("trois", "203.0.113.", "Le nombre de copies est invalide.");
		// "3" comes from the first call, which failed on its network, so the count was stored
		// before the network check. The invalid "trois" then left it unchanged.
		assertEquals("3", props.getProperty(Validate.PROP_NBCOPIES));
		Gui.click("Annuler");
		shown.join(10000);
		assertFalse(form.isShowing());
		assertFalse(form.isValidated());
	}
}

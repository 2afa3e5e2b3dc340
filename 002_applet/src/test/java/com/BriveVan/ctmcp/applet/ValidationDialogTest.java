/*
 * Steps one form through both of its steps on a single Config. Step one stores user, email and
 * validation code and empties the confirmation code, even when one was typed. Step two stores only
 * the confirmation code.
 */
package com.BriveVan.ctmcp.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BriveVan.Gui;

import java.nio.file.Files;

import org.junit.Test;

public class ValidationDialogTest {

	@Test
	public void stepOneWritesTheFormAndEmptiesTheConfirmationWhichStepTwoWrites() throws Exception {
		Config config = new Config(Files.createTempDirectory("config").toString());
		// An old confirmation code is set so the test can see step one clear it.
		config.set(Config.PROP_CODECONFIRM, "ancien");
		ValidationDialog form = new ValidationDialog(config);
		form.setStep(ValidationDialog.STEP_ONE);
		Gui.type(form, "user", "Jean Dupont");
		Gui.type(form, "email", "jean@exemple.fr");
		Gui.type(form, "codevalid", "ABC-123");
		// This value is typed in step one, but the assertion below expects "", so step one does
		// not store it.
		Gui.type(form, "codeconfirm", "ignoré");
		Thread shown = new Thread(() -> form.setVisible(true));
		shown.start();
		Gui.click("Valider");
		shown.join(10000);
		assertTrue(form.isValidated());
		assertEquals("Jean Dupont", config.get(Config.PROP_USER));
		assertEquals("jean@exemple.fr", config.get(Config.PROP_EMAIL));
		assertEquals("ABC-123", config.get(Config.PROP_CODEVALID));
		assertEquals("", config.get(Config.PROP_CODECONFIRM));

		// The same form is reused for step two. The user from step one must still be there
		// afterwards.
		form.setStep(ValidationDialog.STEP_TWO);
		Gui.type(form, "codeconfirm", "XYZ-789");
		// A Thread cannot be started twice, so a new one shows the form again.
		shown = new Thread(() -> form.setVisible(true));
		shown.start();
		Gui.click("Valider");
		shown.join(10000);
		assertEquals("XYZ-789", config.get(Config.PROP_CODECONFIRM));
		assertEquals("Jean Dupont", config.get(Config.PROP_USER));
	}
}

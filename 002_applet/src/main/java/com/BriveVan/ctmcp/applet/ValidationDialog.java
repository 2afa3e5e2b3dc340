/*
 * Shows a modal form that asks for a user name, an email address and a validation code, plus a
 * confirmation code in a second step, and writes the answers back into a shared Config. The
 * constructor builds every widget at once through getJPanel and fills the first three fields from
 * the Config, so the Config must be usable before construction. A caller sets the step and shows
 * the dialog, which blocks because it is modal. After Valider or Annuler hides it, the caller
 * reads isValidated to learn which button closed it.
 */
package com.BriveVan.ctmcp.applet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ValidationDialog extends JDialog {

	private static final long serialVersionUID = -6463739709223868397L;

	/**
	 * Step values taken by setStep; only STEP_TWO shows the confirmation row, and any other value
	 * hides it.
	 */
	private static final int NO_STEP=0;
	public static final int STEP_ONE=1;
	public static final int STEP_TWO=2;
	
	private JPanel jPanel = null;
	private JTextArea jTextArea = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JTextField user = null;
	private JTextField email = null;
	private JTextField codevalid = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	
	/**
	 * Set true by Valider and false by Annuler; closing the window with its frame control hides
	 * the dialog without touching this flag, so it keeps its previous value, which is false on
	 * first display.
	 */
	private boolean validated=false;
    private Config config=null;
    /**
     * The confirmation row follows this value only when setStep runs, because the constructor
     * never calls showInternals, so set the step before showing the dialog.
     */
    private int step=NO_STEP;
	private JLabel jLabel4 = null;
	private JTextField codeconfirm = null;
	private JTextArea jTextArea1 = null;
	
	/**
	 * The Config reference is kept, not copied, so the values written by Valider land in the
	 * caller's object, which getConfig also returns.
	 */
	public ValidationDialog(Config config) {
		super();
        this.config=config;
        initialize();
	}

	private void initialize() {
		this.setSize(new Dimension(400, 350));
		this.setContentPane(getJPanel());
		// Modal, so setVisible(true) blocks the caller until one of the buttons hides the dialog.
		this.setModal(true);
		this.setTitle("Validation");
		
		// Center on screen
		Dimension screen = this.getToolkit().getScreenSize();
		// Centers using the size set just above; a 1280 by 800 screen and the 400 by 350 dialog
		// give x 440 and y 225.
		int posx=(screen.width-this.getWidth())/2;
		int posy=(screen.height-this.getHeight())/2;
		this.setLocation(posx,posy);
	}

	/**
	 * Builds the panel once and caches it in jPanel, so later calls return the same panel. The
	 * grid has three columns: row 0 holds the intro text across all three, rows 1 to 4 pair a
	 * label in column 0 with a field spanning columns 1 and 2, row 5 holds the hint under the
	 * confirmation field, and row 6 holds the buttons.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints jTextArea1Constraints = new GridBagConstraints();
			jTextArea1Constraints.fill = GridBagConstraints.BOTH;
			jTextArea1Constraints.gridy = 5;
			jTextArea1Constraints.weightx = 1.0D;
			jTextArea1Constraints.weighty = 0.0D;
			jTextArea1Constraints.anchor = GridBagConstraints.NORTHWEST;
			jTextArea1Constraints.insets = new java.awt.Insets(0,5,5,5);
			jTextArea1Constraints.gridwidth = 2;
			jTextArea1Constraints.gridx = 1;
			GridBagConstraints codeconfirmConstraints = new GridBagConstraints();
			codeconfirmConstraints.fill = GridBagConstraints.HORIZONTAL;
			codeconfirmConstraints.gridy = 4;
			codeconfirmConstraints.weightx = 1.0D;
			codeconfirmConstraints.gridwidth = 2;
			codeconfirmConstraints.insets = new java.awt.Insets(5,5,5,5);
			codeconfirmConstraints.anchor = GridBagConstraints.NORTHEAST;
			codeconfirmConstraints.gridx = 1;
			GridBagConstraints jLabel4Constraints = new GridBagConstraints();
			jLabel4Constraints.gridx = 0;
			jLabel4Constraints.anchor = GridBagConstraints.NORTHWEST;
			// Each label in rows 1 to 4 carries weighty 1.0, so extra dialog height is shared
			// among those rows rather than the intro, hint or button rows.
			jLabel4Constraints.weighty = 1.0;
			jLabel4Constraints.insets = new java.awt.Insets(5,5,5,5);
			jLabel4Constraints.gridy = 4;
			jLabel4 = new JLabel();
			jLabel4.setText("Code de confirmation :");
			// Annuler sits in column 1 anchored to its right edge and Valider sits in column 2
			// anchored to its left edge, so the pair meets near the middle of the row.
			GridBagConstraints jButton1Constraints = new GridBagConstraints();
			jButton1Constraints.gridx = 1;
			jButton1Constraints.insets = new java.awt.Insets(15,5,10,15);
			jButton1Constraints.weightx = 1.0D;
			jButton1Constraints.anchor = GridBagConstraints.NORTHEAST;
			jButton1Constraints.gridy = 6;
			GridBagConstraints jButtonConstraints = new GridBagConstraints();
			jButtonConstraints.gridx = 2;
			jButtonConstraints.insets = new java.awt.Insets(15,15,10,5);
			jButtonConstraints.anchor = GridBagConstraints.WEST;						
			jButtonConstraints.weightx = 1.0D;
			jButtonConstraints.gridy = 6;
			GridBagConstraints codevalidConstraints = new GridBagConstraints();
			codevalidConstraints.fill = GridBagConstraints.HORIZONTAL;
			codevalidConstraints.gridy = 3;
			codevalidConstraints.weightx = 1.0D;
			codevalidConstraints.anchor = GridBagConstraints.NORTHEAST;
			codevalidConstraints.insets = new java.awt.Insets(5,5,5,5);
			codevalidConstraints.gridwidth = 2;
			codevalidConstraints.gridx = 1;
			GridBagConstraints emailConstraints = new GridBagConstraints();
			emailConstraints.fill = GridBagConstraints.HORIZONTAL;
			emailConstraints.gridy = 2;
			emailConstraints.weightx = 1.0D;
			emailConstraints.anchor = GridBagConstraints.NORTHEAST;
			emailConstraints.insets = new java.awt.Insets(5,5,5,5);
			emailConstraints.gridwidth = 2;
			emailConstraints.gridx = 1;
			GridBagConstraints userConstraints = new GridBagConstraints();
			userConstraints.fill = GridBagConstraints.HORIZONTAL;
			userConstraints.gridy = 1;
			userConstraints.weightx = 1.0D;
			userConstraints.anchor = GridBagConstraints.NORTHEAST;
			userConstraints.insets = new java.awt.Insets(5,5,5,5);
			userConstraints.gridwidth = 2;
			userConstraints.gridx = 1;
			GridBagConstraints jLabel3Constraints = new GridBagConstraints();
			jLabel3Constraints.gridx = 0;
			jLabel3Constraints.anchor = GridBagConstraints.NORTHWEST;
			jLabel3Constraints.weighty = 1.0;
			jLabel3Constraints.insets = new java.awt.Insets(5,5,5,5);
			jLabel3Constraints.gridy = 3;
			jLabel3 = new JLabel();
			jLabel3.setText("Code de validation :");
			GridBagConstraints jLabel2Constraints = new GridBagConstraints();
			jLabel2Constraints.gridx = 0;
			jLabel2Constraints.anchor = GridBagConstraints.NORTHWEST;
			jLabel2Constraints.weighty = 1.0;
			jLabel2Constraints.insets = new java.awt.Insets(5,5,5,5);
			jLabel2Constraints.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("Adresse électronique :");
			GridBagConstraints jLabel1Constraints = new GridBagConstraints();
			jLabel1Constraints.gridx = 0;
			jLabel1Constraints.anchor = GridBagConstraints.NORTHWEST;
			jLabel1Constraints.fill = GridBagConstraints.HORIZONTAL;
			jLabel1Constraints.weightx = 0.0D;
			jLabel1Constraints.weighty = 1.0;
			jLabel1Constraints.insets = new java.awt.Insets(5,5,5,5);
			jLabel1Constraints.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("Nom d'utilisateur :");
			// The intro text spans all three columns and fills only horizontally, so it takes the
			// dialog width and wraps to as many lines as that width needs.
			GridBagConstraints textAreaConstraints = new GridBagConstraints();
			textAreaConstraints.fill = GridBagConstraints.HORIZONTAL;
			textAreaConstraints.gridy = 0;
			textAreaConstraints.weightx = 1.0D;
			textAreaConstraints.weighty = 0.0D;
			textAreaConstraints.gridheight = 1;
			textAreaConstraints.anchor = GridBagConstraints.NORTH;
			textAreaConstraints.insets = new java.awt.Insets(5,5,15,5);
			textAreaConstraints.gridwidth = 3;
			textAreaConstraints.gridx = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJTextArea(), textAreaConstraints);
			jPanel.add(jLabel1, jLabel1Constraints);
			jPanel.add(jLabel2, jLabel2Constraints);
			jPanel.add(jLabel3, jLabel3Constraints);
			jPanel.add(getJTextField(), userConstraints);
			jPanel.add(getJTextField1(), emailConstraints);
			jPanel.add(getJTextField2(), codevalidConstraints);
			jPanel.add(getJButton(), jButtonConstraints);
			jPanel.add(getJButton1(), jButton1Constraints);
			jPanel.add(jLabel4, jLabel4Constraints);
			jPanel.add(getJTextField3(), codeconfirmConstraints);
			jPanel.add(getJTextArea1(), jTextArea1Constraints);
		}
		return jPanel;
	}

	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setText("Merci d'avoir installé ce produit. Avant de pouvoir l'utiliser, vous devez procéder à sa validation. Veuillez remplir le formulaire suivant et cliquer sur Valider.");
			jTextArea.setLineWrap(true);
			jTextArea.setWrapStyleWord(true);
			// Read-only and transparent, so the text area looks like a wrapping label on the panel
			// background.
			jTextArea.setEditable(false);
			jTextArea.setOpaque(false);
			
		}
		return jTextArea;
	}

	private JTextField getJTextField() {
		if (user == null) {
			user = new JTextField();
			// Shows whatever the Config holds at construction, such as values stored by an earlier
			// Valider on the same Config.
			user.setText(config.get(Config.PROP_USER));
		}
		return user;
	}


	private JTextField getJTextField1() {
		if (email == null) {
			email = new JTextField();
			email.setText(config.get(Config.PROP_EMAIL));
		}
		return email;
	}


	private JTextField getJTextField2() {
		if (codevalid == null) {
			codevalid = new JTextField();
			codevalid.setText(config.get(Config.PROP_CODEVALID));
		}
		return codevalid;
	}


	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("Valider");
			// Copies every field into the Config before hiding, so the caller sees the new values
			// as soon as setVisible returns.
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					config.set(Config.PROP_USER,user.getText());
					config.set(Config.PROP_EMAIL,email.getText());
					config.set(Config.PROP_CODEVALID,codevalid.getText());
					// Outside STEP_TWO the confirmation code is stored as an empty string, which
					// replaces any code held from an earlier round.
					if (getStep()==STEP_TWO)
						config.set(Config.PROP_CODECONFIRM,codeconfirm.getText());
					else
						config.set(Config.PROP_CODECONFIRM,"");
					// The flag is set before hiding because hiding releases the blocked caller,
					// which then reads it.
					setValidated(true);
					setVisible(false);
				}
			});
		}
		return jButton;
	}

	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("Annuler");
			// Cancel leaves the Config untouched and only records that the form was not accepted.
			jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setValidated(false);
					setVisible(false);
				}
			});
		}
		return jButton1;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Stores the step and applies it to the confirmation row at once; the widgets already exist
	 * because the constructor built the panel.
	 */
	public void setStep(int step) {
		this.step = step;
		showInternals();
	}

	public int getStep() {
		return step;
	}

	/**
	 * Toggles the confirmation label, field and hint together; any value other than the two step
	 * constants, including NO_STEP, hides them as STEP_ONE does.
	 */
	private void showInternals () {
		switch (getStep()) {
		case STEP_ONE:
			jLabel4.setVisible(false);
			codeconfirm.setVisible(false);
			jTextArea1.setVisible(false);
			break;
		case STEP_TWO:
			jLabel4.setVisible(true);
			codeconfirm.setVisible(true);
			jTextArea1.setVisible(true);
			break;
		default:
			jLabel4.setVisible(false);
			codeconfirm.setVisible(false);
			jTextArea1.setVisible(false);
		}
	}

	private JTextField getJTextField3() {
		if (codeconfirm == null) {
			// Starts empty, unlike the other fields, because the confirmation code is not read
			// from the Config.
			codeconfirm = new JTextField();
		}
		return codeconfirm;
	}

	private JTextArea getJTextArea1() {
		if (jTextArea1 == null) {
			jTextArea1 = new JTextArea();
			jTextArea1.setText("(voir dans votre messagerie électronique)");
			jTextArea1.setLineWrap(true);
			jTextArea1.setWrapStyleWord(true);
			jTextArea1.setEditable(false);
			jTextArea1.setOpaque(false);
		}
		return jTextArea1;
	}
	
}

/*
 * A modal Swing form that edits a Properties object shared with its caller. Each input field is
 * built lazily by its getter, and those getters run once, from the constructor through initialize
 * and getJPanel; the editable fields are seeded from the properties at that point. Pressing
 * Valider writes the field values back into the same Properties, checks the copy count and the
 * subnet, and hides the dialog only when both checks pass. A caller constructs the dialog, calls
 * setVisible(true), which blocks because the dialog is modal, and afterwards reads isValidated()
 * and its own Properties object.
 */
package com.BriveVan.ctmcp.validate;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ValidationDialog extends JDialog {

	private static final long serialVersionUID = 5473086013543075101L;
	private JPanel jPanel = null;
	private JTextArea jTextArea = null;
	private JPanel jPanel1 = null;
	private JTextArea jTextArea1 = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextField pseudo = null;
	private JPasswordField password = null;
	private JTextArea jTextArea2 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JTextField username = null;
	private JTextField email = null;
	private JTextField validationcode = null;
	private JPanel jPanel2 = null;
	/**
	 * The caller's own Properties instance, not a copy. It is read when the fields are created and
	 * written by the Valider listener, so the caller sees the edits directly.
	 */
	private Properties props = null;
	/**
	 * False until a Valider press passes both checks; Annuler sets it back to false. Closing with
	 * the window's close box hides the dialog under the JDialog default and leaves this flag
	 * unchanged.
	 */
	private boolean validated = false;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JTextArea jTextArea3 = null;
	private JLabel jLabel5 = null;
	private JTextField nbCopies = null;
	private JLabel jLabel6 = null;
	private JTextField network = null;

	/**
	 * The whole component tree is built here, so props must be non-null: the field getters call
	 * props.getProperty and would throw NullPointerException otherwise.
	 */
	public ValidationDialog(Properties props) {
		super();
		this.props = props;
		initialize();
	}

	/**
	 * Returns "" for null, otherwise a new String with the same characters, so setProperty never
	 * receives null; Properties, as a Hashtable, rejects null values with a NullPointerException.
	 */
	private String emptyIfNull(String src) {
		if (src == null) {
			return "";
		}
		return new String(src);
	}
	
	/**
	 * Overload for the char array that JPasswordField.getPassword returns; the password ends up in
	 * the properties as an ordinary String.
	 */
	private String emptyIfNull(char[] src) {
		if (src == null) {
			return "";
		}
		return new String(src);
	}
	
	/**
	 * setSize must come before the centring below, because the offsets use getWidth and getHeight.
	 * For example, on a 1920x1080 screen, posx = (1920 - 550) / 2 = 685 and posy = (1080 - 500) /
	 * 2 = 290.
	 */
	private void initialize() {
		this.setSize(new Dimension(550, 500));
		this.setModal(true);
		this.setTitle("Préparation de la validation");
		this.setResizable(false);
		this.setContentPane(getJPanel());
		Dimension screen = this.getToolkit().getScreenSize();
		int posx = (screen.width - this.getWidth()) / 2;
		int posy = (screen.height - this.getHeight()) / 2;
		this.setLocation(posx, posy);
	}

	/**
	 * Lays out a single column of three rows: the intro text at row 0, the form at row 1 and the
	 * buttons at row 2. Only row 2 has weighty 1, so any extra height goes below the form and
	 * keeps it pinned to the top.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints5.gridwidth = 1;
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.weighty = 1.0D;
			gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.weighty = 0;
			gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 0;
			// The 15-pixel bottom inset sets the intro text apart from the form panel.
			gridBagConstraints.insets = new Insets(5, 5, 15, 5);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridx = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJTextArea(), gridBagConstraints);
			jPanel.add(getJPanel1(), gridBagConstraints2);
			jPanel.add(getJPanel2(), gridBagConstraints5);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		// Used as a multi-line label: read-only, transparent and word-wrapped, so the text reflows
		// to the dialog's width. The other text areas repeat this pattern.
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setText("Veuillez compléter ce formulaire afin de préparer le fichier de configuration de la validation.");
			jTextArea.setWrapStyleWord(true);
			jTextArea.setEditable(false);
			jTextArea.setLineWrap(true);
			jTextArea.setOpaque(false);
		}
		return jTextArea;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		// Builds a two-column grid. Row 0 is a heading spanning both columns, rows 1 and 2 are
		// pseudo and password, row 3 is a heading, rows 4 to 6 are user name, email and validation
		// code, row 7 is a heading, and rows 8 and 9 are copy count and subnet.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			// Field constraints in column 1 carry weightx 1 while the labels in column 0 keep
			// weight 0, so the fields take all the extra width.
			gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.gridy = 9;
			gridBagConstraints16.weightx = 1.0D;
			gridBagConstraints16.insets = new java.awt.Insets(5,5,10,5);
			gridBagConstraints16.gridx = 1;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			// The left inset of 20 indents every label under its section heading; the 10-pixel
			// bottom inset on the last row of each section adds spacing before the next heading.
			gridBagConstraints15.insets = new java.awt.Insets(5,20,10,5);
			gridBagConstraints15.anchor = java.awt.GridBagConstraints.NORTHWEST;
			gridBagConstraints15.gridy = 9;
			// Labels are created inside the null check rather than by getters, so each is built
			// only once, together with the panel.
			jLabel6 = new JLabel();
			jLabel6.setText("sous-réseau :");
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.gridy = 8;
			gridBagConstraints14.weightx = 1.0D;
			gridBagConstraints14.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints14.gridx = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.insets = new java.awt.Insets(5,20,5,5);
			gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints13.gridy = 8;
			jLabel5 = new JLabel();
			jLabel5.setText("nb copies concernées :");
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridy = 7;
			gridBagConstraints12.weightx = 1.0D;
			gridBagConstraints12.weighty = 0;
			// The 15-pixel top inset separates the optional site-licence section from the
			// validation fields above it.
			gridBagConstraints12.insets = new java.awt.Insets(15,5,5,5);
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
			gridBagConstraints12.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 6;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.insets = new java.awt.Insets(5,5,10,5);
			gridBagConstraints11.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints11.gridwidth = 1;
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.gridy = 5;
			gridBagConstraints10.weightx = 1.0D;
			gridBagConstraints10.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints10.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints10.gridwidth = 1;
			gridBagConstraints10.gridx = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 4;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints9.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints9.gridwidth = 1;
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.insets = new java.awt.Insets(5,20,10,5);
			gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints8.gridy = 6;
			jLabel4 = new JLabel();
			jLabel4.setText("code de validation :");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new java.awt.Insets(5,20,5,5);
			gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints7.gridy = 5;
			jLabel3 = new JLabel();
			jLabel3.setText("adresse électronique :");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new java.awt.Insets(5,20,5,5);
			gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 4;
			jLabel2 = new JLabel();
			jLabel2.setText("nom d'utilisateur :");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 3;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
			gridBagConstraints4.insets = new java.awt.Insets(15,5,5,5);
			gridBagConstraints4.gridx = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints3.gridwidth = 1;
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints1.gridwidth = 1;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.insets = new java.awt.Insets(5,20,5,5);
			gridBagConstraints31.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints31.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText("mot de passe :");
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.weightx = 1.0D;
			gridBagConstraints21.weighty = 1.0D;
			gridBagConstraints21.anchor = java.awt.GridBagConstraints.NORTHEAST;
			gridBagConstraints21.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints21.gridx = 1;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints17.insets = new java.awt.Insets(5,20,5,5);
			gridBagConstraints17.weightx = 0.0D;
			gridBagConstraints17.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText("pseudo :");
			// Reuses the name gridBagConstraints for the row-0 heading; it is a new local object,
			// distinct from the one in getJPanel.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 0;
			gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.gridx = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			// The raised etched border visually groups all the input fields apart from the intro
			// text and the buttons.
			jPanel1.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
			jPanel1.add(getJTextArea1(), gridBagConstraints);
			jPanel1.add(jLabel, gridBagConstraints17);
			jPanel1.add(jLabel1, gridBagConstraints31);
			jPanel1.add(getPseudo(), gridBagConstraints1);
			jPanel1.add(getPassword(), gridBagConstraints3);
			jPanel1.add(getJTextArea2(), gridBagConstraints4);
			jPanel1.add(jLabel2, gridBagConstraints6);
			jPanel1.add(jLabel3, gridBagConstraints7);
			jPanel1.add(jLabel4, gridBagConstraints8);
			jPanel1.add(getUsername(), gridBagConstraints9);
			jPanel1.add(getEmail(), gridBagConstraints10);
			jPanel1.add(getValidationcode(), gridBagConstraints11);
			jPanel1.add(getJTextArea3(), gridBagConstraints12);
			jPanel1.add(jLabel5, gridBagConstraints13);
			jPanel1.add(getNbCopies(), gridBagConstraints14);
			jPanel1.add(jLabel6, gridBagConstraints15);
			jPanel1.add(getNetwork(), gridBagConstraints16);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jTextArea1	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea1() {
		if (jTextArea1 == null) {
			jTextArea1 = new JTextArea();
			jTextArea1.setText("Informations concernant la personne, la société ou l'organisme ayant acheté le produit (celles données sur le site web de Exemplia). Ces informations sont chiffrées dans le fichier de configuration.");
			jTextArea1.setWrapStyleWord(true);
			jTextArea1.setEditable(false);
			jTextArea1.setLineWrap(true);
			jTextArea1.setOpaque(false);
		}
		return jTextArea1;
	}

	/**
	 * This method initializes pseudo	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPseudo() {
		if (pseudo == null) {
			pseudo = new JTextField();
			pseudo.setToolTipText("Pseudonyme d'enregistrement de l'acheteur sur le site Exemplia.");
		}
		return pseudo;
	}

	/**
	 * This method initializes password	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getPassword() {
		if (password == null) {
			password = new JPasswordField();
			password.setToolTipText("Mot de passe de l'acheteur sur le site Exemplia.");
		}
		return password;
	}

	/**
	 * This method initializes jTextArea2	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea2() {
		if (jTextArea2 == null) {
			jTextArea2 = new JTextArea();
			jTextArea2.setLineWrap(true);
			jTextArea2.setText("Informations concernant la validation du produit.");
			jTextArea2.setEditable(false);
			jTextArea2.setWrapStyleWord(true);
			jTextArea2.setOpaque(false);
		}
		return jTextArea2;
	}

	/**
	 * This method initializes username	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getUsername() {
		if (username == null) {
			username = new JTextField();
			username.setToolTipText("Nom de la personne ou de l'entité qui procède à la validation.");
			// If the key is absent, getProperty returns null and setText(null) leaves the field
			// empty.
			username.setText(props.getProperty(Validate.PROP_USER));
		}
		return username;
	}

	/**
	 * This method initializes email	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getEmail() {
		if (email == null) {
			email = new JTextField();
			email.setToolTipText("Adresse électronique de la personne ou de l'entité qui procède à la validation.");
			// Seeded the same way as the user name; a missing key leaves the field blank.
			email.setText(props.getProperty(Validate.PROP_EMAIL));
		}
		return email;
	}

	/**
	 * This method initializes validationcode	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getValidationcode() {
		if (validationcode == null) {
			validationcode = new JTextField();
			validationcode.setToolTipText("Code de validation du produit, donné par l'acheteur.");
			// The validation code field is also seeded from the existing properties.
			validationcode.setText(props.getProperty(Validate.PROP_CODEVALID));
		}
		return validationcode;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		// Annuler goes in column 0 with weightx 1 and anchor EAST, so that cell absorbs the spare
		// width and pushes both buttons to the right edge. Valider sits in column 1 with weight 0.
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new java.awt.Insets(15,0,0,10);
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.ipady = 0;
			gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHEAST;
			gridBagConstraints6.weightx = 0.0D;
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new java.awt.Insets(15,0,0,35);
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.ipady = 0;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints5.gridx = 0;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			jPanel2.setBorder(null);
			jPanel2.add(getJButton1(), gridBagConstraints5);
			jPanel2.add(getJButton(), gridBagConstraints6);
		}
		return jPanel2;
	}

	/**
	 * Meaningful once the modal setVisible(true) call has returned; true only after a Valider
	 * press that passed both checks.
	 */
	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("Valider");
			jButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The five text values are written unconditionally, before any check runs, so
					// a press that later fails on the copy count or the subnet still leaves these
					// properties updated.
					ValidationDialog.this.props.setProperty(Validate.PROP_USER,emptyIfNull(username.getText()));
					ValidationDialog.this.props.setProperty(Validate.PROP_EMAIL,emptyIfNull(email.getText()));
					ValidationDialog.this.props.setProperty(Validate.PROP_CODEVALID,emptyIfNull(validationcode.getText()));
					ValidationDialog.this.props.setProperty(Validate.PROP_PSEUDO,emptyIfNull(pseudo.getText()));
					ValidationDialog.this.props.setProperty(Validate.PROP_PWD,emptyIfNull(password.getPassword()));
					boolean ok = true;
					// An empty field, zero or a negative number stores "1", and a positive number
					// stores the text exactly as typed. For example, "" gives "1", "-3" gives "1"
					// and "5" gives "5". Text that Long.parseLong rejects, such as "abc", " 5" or
					// a value beyond the long range, shows an error and leaves the property
					// unchanged.
					String nbCopiesStr = emptyIfNull(nbCopies.getText());
					try {
						long nbCopiesValue = (nbCopiesStr.length() == 0) ? 0 : Long.parseLong(nbCopiesStr);
						if ((nbCopiesStr.length() == 0) || (nbCopiesValue <= 0))
						{
							ValidationDialog.this.props.setProperty(Validate.PROP_NBCOPIES,"1");
						}
						else
						{
							ValidationDialog.this.props.setProperty(Validate.PROP_NBCOPIES,nbCopiesStr);
						}
					}
					catch (NumberFormatException nfe)
					{
						// Same as ok = false; it marks the press as failed so the dialog stays
						// open.
						ok &= false;
						JOptionPane.showMessageDialog(null, "Le nombre de copies est invalide.", "Erreur", JOptionPane.ERROR_MESSAGE);
					}
					// A trailing dot is appended so the prefix tests match whole octets. For
					// example, "203.0.113" becomes "203.0.113.", and "100.1" becomes "100.1.",
					// which does not start with "10.". An empty field becomes "." and passes the
					// check.
					String networkStr = emptyIfNull(network.getText());
					if (!networkStr.endsWith(".")) {
						networkStr += ".";
					}
					// The prefixes cover the RFC 1918 private ranges: 10/8, 192.168/16, and 172.16
					// through 172.31. For example, "172.20.5" becomes "172.20.5." and is rejected,
					// while "172.32.1." is accepted.
					if (networkStr.startsWith("10.") ||
							networkStr.startsWith("192.168.") ||
							networkStr.startsWith("172.16.") ||
							networkStr.startsWith("172.17.") ||
							networkStr.startsWith("172.18.") ||
							networkStr.startsWith("172.19.") ||
							networkStr.startsWith("172.20.") ||
							networkStr.startsWith("172.21.") ||
							networkStr.startsWith("172.22.") ||
							networkStr.startsWith("172.23.") ||
							networkStr.startsWith("172.24.") ||
							networkStr.startsWith("172.25.") ||
							networkStr.startsWith("172.26.") ||
							networkStr.startsWith("172.27.") ||
							networkStr.startsWith("172.28.") ||
							networkStr.startsWith("172.29.") ||
							networkStr.startsWith("172.30.") ||
							networkStr.startsWith("172.31.")) {
						// On rejection the network property keeps its previous value and ok is
						// cleared.
						JOptionPane.showMessageDialog(null, "Les sous-réseaux privés sont interdits.", "Erreur", JOptionPane.ERROR_MESSAGE);
						ok &= false;
					}
					else {
						// The stored value always ends with a dot, whether or not the user typed
						// one.
						ValidationDialog.this.props.setProperty(Validate.PROP_NETWORK,networkStr);
					}
					// The dialog hides only when both checks passed; otherwise it stays open for
					// correction, while the values written above remain in the properties.
					if (ok) {
						ValidationDialog.this.setValidated(true);
						ValidationDialog.this.setVisible(false);
					}
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		// Annuler clears the flag and hides the dialog without touching the properties. Values
		// written by earlier failed Valider presses therefore remain.
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("Annuler");
			jButton1.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ValidationDialog.this.setValidated(false);
					ValidationDialog.this.setVisible(false);
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jTextArea3	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea3() {
		if (jTextArea3 == null) {
			jTextArea3 = new JTextArea();
			jTextArea3.setLineWrap(true);
			// The copy count and the subnet fields are optional; the Valider listener supplies "1"
			// and "." when they are left blank.
			jTextArea3.setText("Pour une licence site, remplir les champs suivants. Les laisser vides sinon.");
			jTextArea3.setEditable(false);
			jTextArea3.setWrapStyleWord(true);
			jTextArea3.setOpaque(false);
		}
		return jTextArea3;
	}

	/**
	 * This method initializes nbCopies	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNbCopies() {
		if (nbCopies == null) {
			nbCopies = new JTextField();
			nbCopies.setToolTipText("Nombre de copies associées à cette licence site.");
			// Seeded from the stored copy count, so a value saved earlier reappears for editing.
			nbCopies.setText(props.getProperty(Validate.PROP_NBCOPIES));
		}
		return nbCopies;
	}

	/**
	 * This method initializes network	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNetwork() {
		if (network == null) {
			network = new JTextField();
			network.setToolTipText("Sous-réseau d'installation du produit (ex. 203.0.113.). Ne pas oublier le point final.");
			// The tooltip asks for a trailing dot, but the Valider listener appends one anyway
			// when it is missing.
			network.setText(props.getProperty(Validate.PROP_NETWORK));
		}
		return network;
	}

}

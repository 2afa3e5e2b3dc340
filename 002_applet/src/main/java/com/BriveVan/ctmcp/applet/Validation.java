package com.BriveVan.ctmcp.applet;

import com.BriveVan.SATuner.net.SATunerAnswer;
import com.BriveVan.SATuner.net.SATunerConnection;
import com.BriveVan.SATuner.net.SATunerRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

/**
 * Checks the saved installation data. When that data is incomplete or no longer matches this
 * machine, runs the two-step registration with the server through dialogs.
 */
public class Validation
{
	//============ CONSTANTES ===============
	private final String TUNER_SERVLET_URL = "http://tuner.example/v3/servlet/SATunerServlet";

	//============ ATTRIBUTS ===============
	private Config config = null;

	//============ CONSTRUCTEURS ===============
	public Validation (Config config)
	{
		this.config = config;
	}

	//============ METHODES ===============
	/** isValid
	 * 
	 * @return TRUE si la configuration est valide 
	 */
	public boolean isValid()
	{
		if (config == null)
		{
			// Erreur, fichier config.ini manquant
			JOptionPane.showMessageDialog(null,
					Errors.MSG_BADPROPS,
					"Erreur",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Both EMPTY_PROPS and BAD_CONFIRM restart the full registration. Other codes do not come
		// from checkForValidity and end in the final false.
		int ret = checkForValidity();
		if (ret == Errors.OK) return true;
		else if (ret == Errors.BAD_PROPS)
		{
			// Erreur, fichier config.ini manquant
			JOptionPane.showMessageDialog(null,
					Errors.MSG_BADPROPS,
					"Erreur",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if (ret == Errors.EMPTY_PROPS)
			return askForValidation();
		else if (ret == Errors.BAD_CONFIRM)
			return askForValidation();

		// structure non prévue
		return false;
	}

	/**
	 * Teste si la configuration actuelle est valide ou non
	 * 
	 * @return Retourne :
	 * <ul>
	 * <li>Errors.OK : tout est ok
	 * <li>Errors.BAD_PROPS : la configuration est absente
	 * <li>Errors.EMPTY_PROPS : une ou plusieurs propriétés sont vides
	 * <li>Errors.BAD_CONFIRM : toutes les propriétés sont remplies mais le
	 * code de confirmation et codedate ne correspondent pas
	 * </ul> 
	 */
	private int checkForValidity()
	{
		String user, email, codevalid;
		if (config == null) return Errors.BAD_PROPS;

		// vérifie si chaque propriete a bien été chargée
		// et si tous les champs sont remplis
		user = config.get(Config.PROP_USER);
		email = config.get(Config.PROP_EMAIL);
		codevalid = config.get(Config.PROP_CODEVALID);
		String nbCopiesStr = config.get(Config.PROP_NBCOPIES);

		if (user.equals("") || email.equals("") ||	codevalid.equals("") ||	nbCopiesStr.equals(""))
		{
			return Errors.EMPTY_PROPS;
		}
		
		// Teste la présence du code de confirmation et de codedate
		String codeconfirm = config.get(Config.PROP_CODECONFIRM);
		String codedate = config.get(Config.PROP_CODEDATE);
		if (codedate.equals("") || codeconfirm.equals("")) return Errors.BAD_CONFIRM;

		// lit le nombre de copies, qui doit être > 0
		long nbCopies = 1;
		try
		{
			nbCopies = Long.parseLong(nbCopiesStr);
			// A count that is zero, negative or not a number is treated as a broken confirmation,
			// which leads back to registration.
			if (nbCopies <= 0) return Errors.BAD_CONFIRM;
		}
		catch (NumberFormatException nfe)
		{
			return Errors.BAD_CONFIRM;
		}
		
		String network = config.get(Config.PROP_NETWORK);
		
		// A single copy must have no network, and multiple copies must have one; any other
		// combination forces registration again.
		if (nbCopies == 1)
		{
			// Copie unique : codedate = long(hostname)
			// le réseau doit être vide
			if (!network.equals("")) return Errors.BAD_CONFIRM;
		}
		else
		{
			// copies multiples : codedate = long(network + codevalid)
			// le réseau doit être spécifié
			if (network.equals("")) return Errors.BAD_CONFIRM;
		}
		
		// on vérifie si tout est correct
		return hasConfigMoved(nbCopies);
	}
	
	/** Vérifie si la validation est toujours valable suite à un éventuel
	 * déplacement de la configuration.
	 * 
	 * @param nbCopies le nombre de copies autorisées
	 * @return Errors.OK si la configuration doit rester valide, Errors.BAD_CONFIRM si
	 * la validation a été cassée. Le déplacement concerne uniquement le hostname (ou network)
	 * courants.
	 */
	private int hasConfigMoved(long nbCopies)
	{
		InetAddress local = null;
		String hostname = null, address = null;

		// récupération des infos de validation enregistrées
		String codedate = config.get(Config.PROP_CODEDATE);
		String network = config.get(Config.PROP_NETWORK);
		String codeValid = config.get(Config.PROP_CODEVALID);

		// récupération des infos IP
		try
		{
			local = InetAddress.getLocalHost();
			hostname = local.getHostName();
			address = local.getHostAddress();
		}
		catch (UnknownHostException e)
		{
			// If the local host cannot be resolved, the installation counts as moved.
			return Errors.BAD_CONFIRM;
		}
		
		if (nbCopies == 1)
		{
			// Vérifie que le hostname n'a pas été modifié
			hostname = hostToLong(hostname);
			if (hostname.equals(codedate))
				return Errors.OK;
			else
				return Errors.BAD_CONFIRM;
		}
		else
		{
			// Vérifie que le network et l'address IP n'ont pas été modifiés
			hostname = hostToLong(network + codeValid);
			if (hostname.equals(codedate))
			{
				if (address.startsWith (network)) return Errors.OK;
				else return Errors.BAD_CONFIRM;
			}
			else
				return Errors.BAD_CONFIRM;
		}
	}
	
	private String hostToLong(String hostname)
	{
		// Decimal text of the absolute value of String.hashCode. The same input always gives the
		// same text, which the codedate comparisons rely on; e.g. "ab" hashes to 97*31+98 = 3105,
		// giving "3105".
		return Long.toString(Math.abs(hostname.hashCode()));
	}
	
	/** Envoi un code de validation au serveur, reçoit le code
	 * de confirmation par mail et le teste.
	 * 
	 * @return TRUE si l'installation est confirmée et utilisable, FALSE en
	 * en cas d'erreur ou si les codes de configuration ne correspondent pas
	 */
	private boolean askForValidation()
	{
		// Ré-initialise les propriétés de besoin
		config.set(Config.PROP_CODEDATE, "");
		config.set(Config.PROP_CODECONFIRM, "");
		config.set(Config.PROP_NETWORK, "");
		config.set(Config.PROP_NBCOPIES, "1");
		
		// Lancer une première boite de dialogue pour récolter les informations nécessaires
		ValidationDialog vd = new ValidationDialog(config);
		vd.setStep(1);
		vd.setVisible(true);
		if (!vd.isValidated()) return false;
		
		// Récupère les données et les envoie au serveur
		config = vd.getConfig();
		int ret = doValidation();
		boolean out = false;
		switch (ret)
		{
			case Errors.NOT_ALLOWED:
				JOptionPane.showMessageDialog(null,
						Errors.MSG_NOTALLOWED,
						"Erreur",
						JOptionPane.ERROR_MESSAGE);
				out = false;
				break;

			case Errors.NO_NETWORK:
				JOptionPane.showMessageDialog(null,
						Errors.MSG_NONETWORK,
						"Erreur",
						JOptionPane.ERROR_MESSAGE);
				out = false;
				break;

			case Errors.NO_LOCAL:
				JOptionPane.showMessageDialog(null,
						Errors.MSG_NOLOCAL,
						"Erreur",
						JOptionPane.ERROR_MESSAGE);
				out = false;
				break;
				
			case Errors.OK:
				// Stocke les nouvelles informations dans le fichier de propriétés
				config.save();
				
				// Lance la deuxième boite de dialogue si l'inscription s'est déroulée sans erreur
				vd.setStep(2);
				vd.setVisible(true);
				if (!vd.isValidated()) return false;
				
				// Récupère le code de confirmation
				Config tempConfig = vd.getConfig();
				// An empty confirmation code is rejected locally, without contacting the server.
				if (tempConfig.get(Config.PROP_CODECONFIRM).equals(""))
				{
					JOptionPane.showMessageDialog(null,
							Errors.MSG_NOCONFIRM,
							"Erreur",
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				config = tempConfig;
				
				// Confirme la validation
				int ret1 = doConfirmValidation();
				switch (ret1)
				{
					case Errors.NOT_ALLOWED:
						JOptionPane.showMessageDialog(null,
								Errors.MSG_NOCONFIRM,
								"Erreur",
								JOptionPane.ERROR_MESSAGE);
						out = false;
						break;

					case Errors.NO_NETWORK:
						JOptionPane.showMessageDialog(null,
								Errors.MSG_NONETWORK,
								"Erreur",
								JOptionPane.ERROR_MESSAGE);
						out = false;
						break;

					case Errors.OK:
						out = true;
						config.save();
						break;
						
					// Returns false without showing a message.
					case Errors.NO_LOCAL:
						out = false;
						break;
				}
				
				break;
				
		}
		
		return out;
	}
	
	/** Execute la première étape de validation et vérifie si tout se passe bien
	 * 
	 * @return Errors.NO_LOCAL en cas d'erreur Java, Errors.OK en cas de succès.
	 */
	private int doValidation()
	{
		InetAddress local = null;
		// tempConfig refers to the same object as config, not a copy, so the codedate set here
		// stays even when registration fails.
		Config tempConfig = config;
		
		try
		{
			local = InetAddress.getLocalHost();
			String hostname = local.getHostName();
			tempConfig.set(Config.PROP_CODEDATE, hostToLong(hostname));
			int ret = registerValidation(tempConfig, local);
			if (ret == Errors.OK) config = tempConfig;
			return ret;			
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			return Errors.NO_LOCAL;
		}
	}
	
	/** Envoi les informations au serveur d'inscription
	 * 
	 * @return Errors.OK si l'inscription s'est bien déroulée
	 */
	private int registerValidation(Config tempConfig, InetAddress local)
	{
		SATunerRequest request = new SATunerRequest(7);
		request.putArg(Config.PROP_USER, tempConfig.get(Config.PROP_USER));
		request.putArg(Config.PROP_EMAIL, tempConfig.get(Config.PROP_EMAIL));
		request.putArg(Config.PROP_CODEVALID, tempConfig.get(Config.PROP_CODEVALID));
		request.putArg(Config.PROP_CODEDATE, tempConfig.get(Config.PROP_CODEDATE));
		request.putArg("ipaddress", local.getHostAddress());
		request.putArg("hostname", local.getHostName());
		
		SATunerConnection conn = new SATunerConnection(TUNER_SERVLET_URL);
		SATunerAnswer answer = conn.send(request);
		
		// Status 1 maps to OK and 2 to NOT_ALLOWED. Every other status, 4 included, is reported as
		// NO_NETWORK.
		switch (answer.getStatus())
		{
			case 1:
				return Errors.OK;
			case 2:
				return Errors.NOT_ALLOWED;
			case 4:
				return Errors.NO_NETWORK;
			default:
				return Errors.NO_NETWORK;
		}
	}
	
	/** Confirme la validation avec le code de confirmation reçu par mail
	 * 
	 * @return Errors.OK si la confirmation s'est bien déroulée
	 */
	private int doConfirmValidation()
	{
		SATunerRequest request = new SATunerRequest(8);
		request.putArg(Config.PROP_CODECONFIRM, config.get(Config.PROP_CODECONFIRM));
		
		SATunerConnection conn = new SATunerConnection(TUNER_SERVLET_URL);
		SATunerAnswer answer = conn.send(request);
		
		switch (answer.getStatus())
		{
			case 1:
				return Errors.OK;
			case 2:
				return Errors.NOT_ALLOWED;
			case 4:
				return Errors.NO_NETWORK;
			default:
				return Errors.NO_NETWORK;
		}
	}
}

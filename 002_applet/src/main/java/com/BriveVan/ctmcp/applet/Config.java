package com.BriveVan.ctmcp.applet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Holds the installation settings kept in config.ini inside one directory. Every value is a
 * string, and a missing or null value reads back as "".
 */
public class Config
{
	//============ CONSTANTES ===============
	private static String CONFIG_FILENAME = "config.ini";
	/** Nom d'utilisateur */
	public static String PROP_USER = "user";
	/** e-mail de l'utilisateur */
	public static String PROP_EMAIL = "email";
	/** code d'installation */
	public static String PROP_CODEVALID = "codevalid";
	/** code de confirmation de l'installation */
	public static String PROP_CODECONFIRM = "codeconfirm";
	/** empreinte du hostname ou du network selon la version */
	public static String PROP_CODEDATE = "codedate";
	/** chemin d'acces a OZ */
	public static String PROP_OZPATH = "ozpath";
	/** nom de l'exécutable OZ */
	public static String PROP_OZNAME = "ozname";
	/** premiers octets du réseau autorisé */
	public static String PROP_NETWORK = "network";
	/** nombre de copies autorisées */
	public static String PROP_NBCOPIES = "nbCopies";

		
	//============ ATTRIBUTS ===============
	private String path = null;
	private Properties props = null;

	//============ CONSTRUCTEURS ===============
	/** Config
	 * @param path Répertoire contenant le fichier de configuration
	 */
	public Config (String path)
	{
		this.path = path;
		
		// The trailing separator lets load and save build the file path by plain concatenation,
		// e.g. "/labo" becomes "/labo/" and then "/labo/config.ini".
		if (!this.path.endsWith(File.separator)) this.path += File.separator;

		props = new Properties();
		
		// Every known key starts out empty, so a first save writes a complete file with all keys
		// present.
		props.setProperty(PROP_USER, "");
		props.setProperty(PROP_EMAIL, "");
		props.setProperty(PROP_CODEVALID, "");
		props.setProperty(PROP_CODEDATE, "");
		props.setProperty(PROP_CODECONFIRM, "");
		props.setProperty(PROP_OZPATH, "");
		props.setProperty(PROP_OZNAME, "");
		props.setProperty(PROP_NBCOPIES, "");
		props.setProperty(PROP_NETWORK, "");
	}

	//============ METHODES ===============
	public void load()
	{
		File conf = new File(path + CONFIG_FILENAME);
		
		// si le fichier n'existe pas on le crée avec les valeurs par défaut
		if (!conf.exists())
			save();
		
		// on charge la configuration
		try
		{
			FileInputStream fis = new FileInputStream(conf); 
			// A fresh Properties replaces the defaults, so keys absent from the file disappear;
			// get still returns "" for them.
			props = new Properties();
			props.load(fis);
			fis.close();
		}
		
		// en cas d'erreur les propriétés sont invalidées
		catch (Exception e)
		{
			props = null;
		}
	}
	
	/**
	 * Overwrites config.ini with all current properties. Failures are only printed, so callers
	 * cannot tell whether the write happened.
	 */
	public void save()
	{
		try
		{
			File conf = new File(path + CONFIG_FILENAME); 
			FileOutputStream fos = new FileOutputStream(conf);
			props.store(fos, null);
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public String get(String propName)
	{
		String tmp = props.getProperty(propName);
		// Returning "" instead of null lets callers test values with equals("") without a null
		// check.
		return tmp == null ? "" : tmp;
	}
	
	public void set(String propName, String value)
	{
		// Null is stored as "", matching get, since Properties cannot hold a null value.
		if (value == null)
			props.setProperty(propName, "");
		else
			props.setProperty(propName, value);
	}
}

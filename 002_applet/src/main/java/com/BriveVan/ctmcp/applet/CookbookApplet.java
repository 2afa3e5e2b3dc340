package com.BriveVan.ctmcp.applet;

import com.BriveVan.ctmcp.applet.opi.OzBrowserListener;
import com.BriveVan.ctmcp.applet.opi.OzMessage;
import com.BriveVan.ctmcp.applet.opi.OzStub;

import java.io.File;
import java.net.URI;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Finds the Mozart/Oz executable, checks the installation with Validation, then drives Oz through
 * an OzStub. Every public action only prints a message to stderr while ozStub is null.
 */
public class CookbookApplet extends JApplet
{

	//============ CONSTANTES ===============

	/**
	 * UID du serialVersion. 
	 */
	private static final long serialVersionUID = -421717706859810386L;

	/** Le message retourné lorsque Oz est prêt */
	private static final String OZ_READY_MSG = "Oz est prêt";
	private static final String OZ_NOTREADY_MSG = "Oz n'est pas prêt";
	
	//============ ATTRIBUTS ===============
	private OzStub ozStub = null;
	private Validation valid = null;
	private Config config = null;
	private String ozName = null;
	private String ozPath = null;
	private String laboPath = null;
	private OzBrowserListener ozBrowser = null;
	
	//============ CONSTRUCTEURS ===============

	public void init()
	{
		super.init();
		
		// changement du lookandfeel
        try
        {
            UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        try
        {
        	initLabo();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	public void start()
	{
		super.start();
		try
		{
			startLabo();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void stop()
	{
		super.stop();

		// on ferme le système Mozart
		stopOz();
	}
	
	public void destroy()
	{
		super.destroy();
	}
	
	//============ METHODES ===============

	public void clear()
	{
		if (ozStub == null)
			System.err.println("Oz isn't ready !!");
		else
			ozStub.clear();
	}
	
	private void initLabo() throws Exception
	{
		// lecture du fichier de configuration
	    File f = new File(new URI(getCodeBase().toExternalForm()));
	    // The code base is used as a local directory. config.ini is read and written there, and
	    // the same path is passed to Oz at startup.
	    laboPath = f.getAbsolutePath();
	    config = new Config(laboPath);
	    config.load();
	    
	    // *********************************************************
		// *** on vérifie la configuration
		// *** recherche le système Mozart
		boolean found = false;
		// With the empty default settings the empty path is not a directory, so containsOz returns
		// null and the search moves on to PATH.
		File ozdir = new File(config.get(Config.PROP_OZPATH));
		String ozFileName = containsOz(ozdir, config.get(Config.PROP_OZNAME));
		found = (ozFileName != null);
		// si le fichier n'a pas été trouvé on parse la liste des path
		if (!found)
		{
			String pathVar = System.getenv("PATH");
			String[] paths = pathVar.split(File.pathSeparator);
			int i = 0;
			while (i < paths.length && !found)
			{
				ozdir = new File(paths[i]);
				ozFileName = containsOz(ozdir, null);
				found = (ozFileName != null);
				i++;
			}
			// Only a PATH match is saved, so the next launch finds Oz in the first step.
			if (found)
			{
				config.set(Config.PROP_OZPATH, ozdir.getAbsolutePath());
				config.set(Config.PROP_OZNAME, ozFileName);
				config.save();
			}
		}
		
		// on ne l'a pas trouvé : on demande à l'utilisateur où il se trouve
		if (!found)
		{
			JOptionPane.showMessageDialog(null, Errors.MSG_NOMOZART, "Erreur", JOptionPane.ERROR_MESSAGE);
	        JFileChooser chooser = new JFileChooser();
			boolean done = false;
			// The chooser is shown again until a file is approved or the user cancels; any other
			// result, such as an error, repeats the dialog.
			do
			{
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					ozdir = chooser.getSelectedFile();
					// The chosen file is split into directory and name. On later launches that
					// name is used as the prefix containsOz looks for.
					config.set(Config.PROP_OZPATH, ozdir.getParent());
					config.set(Config.PROP_OZNAME, ozdir.getName());
					config.save();
					found = true;
				}
				else if (returnVal == JFileChooser.CANCEL_OPTION)
					done = true;
			}
			while (!found && !done);
		}	
		

		// Both stay null unless Oz was found; they are then taken from the config as saved.
		ozPath = null;
		ozName = null;
		
		if (!found)
			System.out.println("OZ n'a pas été trouvé");
		else
		{
			ozPath = config.get(Config.PROP_OZPATH);
			ozName = config.get(Config.PROP_OZNAME);
		}
	}
	
	private void startLabo() throws Exception
	{
		// on vérifie la validation de l'installation
		valid = new Validation(config);
		// Without a valid installation no OzStub is created, so every later action only reports
		// that Oz is not ready.
		if (!valid.isValid()) return;

		// on crée un nouveau canal de communication
		ozStub = new OzStub(false);

		// on ajoute un listener
		ozBrowser = new OzBrowserListener(this);
		ozStub.addListener(ozBrowser);

		startOz();
	}

	/** Teste si un répertoire contient le binaire de OZ
	 * 
	 * @param dir
	 * @param fileName préfixe du nom de l'exécutable, "ozengine" si null
	 * @return le nom du fichier trouvé dans le répertoire, null sinon
	 */
	private String containsOz(File dir, String fileName)
	{
		String prefix = OzStub.OZENGINE;
		if (fileName != null) prefix = fileName;
		
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			// listFiles can return null even for a directory, for example when it cannot be read.
			if (files == null) return null;
			for (int j = 0; j < files.length; j++)
			{
				File tmpFile = files[j];
				// Returns the first regular file whose name starts with the prefix, in listFiles
				// order; e.g. prefix "ozengine" matches "ozengine.exe".
				if (tmpFile.isFile() && tmpFile.getName().startsWith(prefix)) return tmpFile.getName();
			}
			return null;
		}
		else
			return null;
	}

	/**
	 * Lance le système Mozart.
	 */
	public void startOz() {
		if (ozStub == null) {
			System.err.println(OZ_NOTREADY_MSG);
			return;
		}
		ozStub.startup(ozName, ozPath, laboPath);
	}
	
	/** Arrête le système Mozart */
	public void stopOz() {
		if (ozStub == null)
			System.err.println(OZ_NOTREADY_MSG);
		else {
			ozStub.shutdown();
			// On tempo avant de réinitialiser la référence à l'objet
			try {
				// wait needs this object's monitor; calling it outside the synchronized block
				// throws IllegalMonitorStateException.
				synchronized (this)	{
					wait(10);
				}
			} catch (Exception e)
			{}
			ozStub = null;
		}
	}

	/** restarts the Mozart system */
	public void restartOz()
	{
		if (ozStub == null)
			System.err.println(OZ_NOTREADY_MSG);
		else
		{
			ozStub.restart();
		}
	}
	
	/** tests if Oz is ready */
	public void hello()
	{
		if (ozStub == null)
			System.err.println(OZ_NOTREADY_MSG);
		else
		{
			execute("{Browse '"+OZ_READY_MSG+"'}",true);
		}
	}

	/** Transmit a Browse request to OZ
	 * @param strId name of the variable to add to the Browse window
	 */
	public void askBrowse(String strId)
	{
		if (ozStub == null)
		{
			System.err.println(OZ_NOTREADY_MSG);
			return;
		}
		
		// Each request to Oz is a two-element list: the command name, then its argument.
		ozStub.send(new OzMessage(new OzMessage[] {
				new OzMessage("askBrowse"),
				new OzMessage(strId)
				}
		));
	}

	/** envoie du code Oz/Mozart
	 * @param strCode le code à envoyer
	 * @param clear vide la fenêtre avant l'envoi
	 */
	public void execute(String strCode, boolean clear) {
		if (ozStub == null)
			System.err.println(OZ_NOTREADY_MSG); //$NON-NLS-1$
		else {
			if (clear)
				clear();
			ozStub.send(new OzMessage(new OzMessage[] {
					new OzMessage("feed"), new OzMessage(strCode) }));
		}
	}

	/** Open the editor panel of the OZ window */
	public void openOzPanel()
	{
		if (ozStub == null)
		{
			System.err.println(OZ_NOTREADY_MSG);
			return;
		}
		
		ozStub.send(new OzMessage(new OzMessage[] {
				new OzMessage("panel"),
				new OzMessage("open")
				}
		));
	}

	/** Show an Open File dialog to load an OZ/Mozart file */
	public void openFile()
	{
		if (ozStub == null)
		{
			System.err.println(OZ_NOTREADY_MSG);
			return;
		}
		
		ozStub.openFile();
	}

	/** Show a Save File dialog to ask the user for a filename
	 * 
	 * @param code the Oz/Mozart code to be saved in this file
	 */
	public void saveFile(String code)
	{
		if (ozStub == null)
		{
			System.err.println(OZ_NOTREADY_MSG);
			return;
		}
		
		ozStub.saveFile(code);
	}
	
}

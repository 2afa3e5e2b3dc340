/*
 * Defines the integer outcome codes that Validation returns and switches on, plus the French
 * error-dialog texts shown for those outcomes and for a missing Mozart executable.
 */
package com.BriveVan.ctmcp.applet;

public final class Errors
{
	/**
	 * Codes are compared with ==, so each value must stay distinct; EMPTY_PROPS and BAD_CONFIRM
	 * both send isValid into a new validation dialog.
	 */
	public static final int OK              = 0;
	public static final int BAD_PROPS       = 1;
	public static final int EMPTY_PROPS     = 2;
	public static final int BAD_CONFIRM     = 3;
	public static final int NOT_ALLOWED     = 4;
	/**
	 * Server status 4 and any unrecognised status both map to this code.
	 */
	public static final int NO_NETWORK      = 5;
	public static final int NO_LOCAL        = 6;

	public static final String MSG_BADPROPS = "Votre fichier de configuration n'est pas valide.";
	public static final String MSG_NOTALLOWED = "La validation de votre installation a été refusée. Vérifiez que\n"+
	"vous n'avez pas installé toutes les copies disponibles.";
	public static final String MSG_NONETWORK = "Le serveur de validation n'a pas pu être contacté. Vérifiez votre\n"+
	"connexion Internet et renouvelez l'opération.";
	public static final String MSG_NOLOCAL = "Les informations de validation n'ont pas pu être consultées.\n"+
	"Vérifiez votre installation.";

	/**
	 * Shown both when the confirmation field is left empty and when the server refuses the code.
	 */
	public static final String MSG_NOCONFIRM = "Le code de confirmation n'est pas valide. Consultez votre\n"+
	"courrier électronique afin de le vérifier.";

	public static final String MSG_NOMOZART = "Le système Mozart n'a pas été trouvé sur votre machine. Veuillez\n"+
	"indiquer son fichier exécutable dans la fenêtre suivante.";

	public static final String MSG_BADMOZART = "Le système Mozart ne répond pas. Cliquez sur le bouton\n"+
	"'Relancer Oz' pour le redémarrer.";

}

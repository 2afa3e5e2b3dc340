/*
 * Command-line tool with two modes. With -i it shows a dialog to fill validate.ini, then saves the
 * file with pseudo and password replaced by MD5 hex digests. With -v it reads validate.ini, sends
 * its values plus this host's name and address to the tuner servlet, echoes the returned code in a
 * second request, and on success writes config.ini. main parses and checks the options into a
 * boolean array; doIt runs at most one mode and then calls System.exit(0). Data passes between
 * steps through the propsValidate and propsConfig fields, so readValidateConfig must succeed
 * first.
 */
package com.BriveVan.ctmcp.validate;

import com.BriveVan.SATuner.net.SATunerAnswer;
import com.BriveVan.SATuner.net.SATunerConnection;
import com.BriveVan.SATuner.net.SATunerRequest;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.swing.JOptionPane;

public class Validate {
/* *********************************************************
 *  Description  : Main class of the validation application.
 *                  The process is done here, the 4 steps :
 *                      1/ read data from parameters files
 *                      2/ display the configuration dialog
 *                      3/ request for a validation code on
 *                          the server
 *                      4/ register the installation and
 *                          confirm the selected parameters
 * *********************************************************/

    private final String TUNER_SERVLET_URL = "http://tuner.example/v3/servlet/SATunerServlet" ;

    /**
     * These are indexes into the options array built by main. Slot 0 is not an option: it is set
     * by any unrecognised letter, which makes main print usage and exit.
     */
    private static final int OPTION_WRONG   = 0 ;
    private static final int OPTION_INIT    = 1 ;
    private static final int OPTION_VALIDATE= 2 ;
    private static final int OPTION_DELETE  = 3 ;

    private boolean options[] = null ;


    // Validation config file properties tags
    public static String PROP_USER          = "user" ;
    /**
     * These keys name entries in both ini files and are also used as argument names in the
     * requests built by doValidation. Renaming one changes the file format and the sent arguments
     * together.
     */
    public static String PROP_EMAIL         = "email";
    public static String PROP_CODEVALID     = "codevalid" ;
    public static String PROP_CODECONFIRM   = "codeconfirm" ;
    public static String PROP_CODEDATE      = "codedate" ;
    public static String PROP_NETWORK       = "network" ;
    public static String PROP_NBCOPIES      = "nbCopies" ;
    public static String PROP_PSEUDO        = "pseudo" ;
    public static String PROP_PWD           = "password" ;

    // Error messages definition
    private static final String ERROR_BADPROPS   = "Impossible d'accéder aux informations de validation." ;
    /**
     * Each message is printed on stderr by doValidation, followed by the server's answer in
     * parentheses.
     */
    private static final String MSG_NOTALLOWED   = "La validation de votre installation a été refusée. Vérifiez que vous n'avez pas installé toutes les copies disponibles." ;
    private static final String MSG_NONETWORK    = "Le serveur de validation n'a pas pu être contacté. Vérifiez votre connexion Internet et renouvelez l'opération." ;
    private static final String MSG_NOCONFIRM    = "Le code de confirmation n'est pas valide." ;

    // Config file name
    private static String VALIDATE_FILENAME = "validate.ini" ;
    /**
     * Both names are relative, so java.io.File resolves them against the directory the tool is
     * started from.
     */
    private static String CONFIG_FILENAME = "config.ini" ;

    // Properties
    Properties propsValidate = null ;
    Properties propsConfig   = null ;


    public Validate(boolean options[]) {
        this.options = options ;
    }


    /*
     * doIt(): process the validation
     */
    public void doIt() {
        // -i takes precedence when both flags are set, although main already rejects that
        // combination. The booleans returned by either step are ignored, so the exit status is 0
        // whatever the outcome.
        if (options[OPTION_INIT]) {
            initValidation() ;
        } else
        if (options[OPTION_VALIDATE]) {
            doValidation() ;
        }

        System.exit(0) ;
    }

    private void deleteConfigValidate() {
        File conf = new File(VALIDATE_FILENAME) ;
        conf.delete() ;
    }

    /*
     * readValidateConfig(): read the validation configuration file  "validate.ini", or create empty properties if it doesn't exist yet
     */
    private boolean readValidateConfig() {
        FileInputStream   fis ;
        File conf = new File(VALIDATE_FILENAME) ;
        // A missing file yields defaults: every text field is empty and nbCopies is 1, so
        // doValidation takes the per-machine branch. codeconfirm and codedate are not set here.
        if (!conf.exists()) {
            propsValidate = new Properties() ;
            propsValidate.setProperty(PROP_USER,"") ;
            propsValidate.setProperty(PROP_EMAIL,"") ;
            propsValidate.setProperty(PROP_CODEVALID,"") ;
            propsValidate.setProperty(PROP_PSEUDO,"") ;
            propsValidate.setProperty(PROP_PWD,"") ;
            propsValidate.setProperty(PROP_NETWORK,"") ;
            propsValidate.setProperty(PROP_NBCOPIES,"1") ;
        } else {
            try {
                fis = new FileInputStream(conf) ;
                propsValidate = new Properties() ;
                propsValidate.load(fis) ;
                fis.close() ;
            } catch (Exception e) {
                // On a read failure the field is nulled and false is returned; both callers stop
                // on false before using propsValidate.
                propsValidate = null ;
                return false ;
            }
        }
        return true ;
    }

    private String crypt(String key) {
        // getBytes uses the platform default charset, so non-ASCII text can hash differently on
        // machines with different defaults. A null key throws NullPointerException here.
        byte[] uniqueKey = key.getBytes() ;

        byte[] hash      = (byte[]) null ;

        try {
          hash = (java.security.MessageDigest.getInstance("MD5")).digest(uniqueKey) ;
        } catch (NoSuchAlgorithmException e) {
          throw new Error("no MD5 support in this VM") ;
        }

        StringBuffer hashString = new StringBuffer() ;
        // Integer.toHexString sign-extends negative bytes, so only the last two characters are
        // kept: byte -102 gives ffffff9a, appended as 9a, and byte 5 gives 5, padded to 05. The 16
        // MD5 bytes therefore always produce 32 lowercase hex characters.
        for ( int i = 0 ; i < hash.length ; ++i ) {
          String hex = Integer.toHexString(hash[i]) ;
          if ( hex.length() == 1 ) {
            hashString.append('0') ;
            hashString.append(hex.charAt(hex.length()-1)) ;
          } else {
            hashString.append(hex.substring(hex.length()-2)) ;
          }
        }
        return hashString.toString() ;
    }

    /*
     * saveValidateConfig(): encode sensitive data and save the configuration file "validate.ini"
     */
    private void saveValidateConfig() {
        try {
            // tmpProps is the same object as propsValidate, not a copy, so the fields stay hashed
            // in memory, and a second call would hash the digests again. A later -v run reads
            // these digests back and sends them as the pseudo and password.
            Properties tmpProps = propsValidate ;
            tmpProps.setProperty(PROP_PWD,crypt(tmpProps.getProperty(PROP_PWD))) ;
            tmpProps.setProperty(PROP_PSEUDO,crypt(tmpProps.getProperty(PROP_PSEUDO))) ;
            File conf = new File(VALIDATE_FILENAME) ;
            FileOutputStream fos = new FileOutputStream(conf) ;
            tmpProps.store(fos, null) ;
            fos.close() ;
        } catch (Exception e) {
            // After this failure initValidation still returns true.
            propsValidate = null ;
            e.printStackTrace() ;
        }
    }

    /*
     * writeConfig(): create the configuration file "config.ini"
     */
    private void writeConfig() {
        try {
            File conf = new File(CONFIG_FILENAME) ;
            FileOutputStream fos = new FileOutputStream(conf) ;
            // store writes every entry with no header comment. On failure propsConfig is nulled
            // and the trace printed, but nothing is reported back to doValidation.
            propsConfig.store(fos, null) ;
            fos.close() ;
        } catch (Exception e) {
            propsConfig = null ;
            e.printStackTrace() ;
        }
    }

    /*
     * initValidation(): display the validation initialisation dialog
     */
    private boolean initValidation() {

        if (!readValidateConfig()) {
            JOptionPane.showMessageDialog(null,ERROR_BADPROPS,"Erreur",JOptionPane.ERROR_MESSAGE) ;
            return false ;
        }

        // The dialog receives propsValidate itself. validate.ini is written only when the dialog
        // reports isValidated; otherwise the file is left untouched.
        ValidationDialog vd = new ValidationDialog(propsValidate) ;
        vd.setVisible(true) ;

        if (!vd.isValidated()) {
            return false ;
        }

        saveValidateConfig() ;

        return true ;
    }

    private String hostToLong(String hostname) {
        // Math.abs is applied to the int hash before widening, so a hash of Integer.MIN_VALUE
        // stays negative and gives -2147483648. Example: "abc".hashCode() is 96354, which gives
        // "96354".
        return Long.toString(Math.abs(hostname.hashCode())) ;
    }


    /*
     * doValidation(): request a validation code from the server, then have it confirmed
     *                          and write the configuration file on success
     */
    private boolean doValidation() {
        SATunerRequest request = null ;
        SATunerAnswer  answer = null ;

        if (!readValidateConfig()) {
            System.err.println("validate: " + ERROR_BADPROPS);
            return false ;
        }

        try {
            // Properties rejects null values. Any key missing from an existing validate.ini
            // therefore makes these setProperty calls throw NullPointerException, which the catch
            // below does not cover.
            propsConfig = new Properties() ;
            propsConfig.setProperty(PROP_USER,propsValidate.getProperty(PROP_USER)) ;
            propsConfig.setProperty(PROP_EMAIL,propsValidate.getProperty(PROP_EMAIL)) ;
            propsConfig.setProperty(PROP_CODEVALID,propsValidate.getProperty(PROP_CODEVALID)) ;
            propsConfig.setProperty(PROP_NETWORK,propsValidate.getProperty(PROP_NETWORK)) ;
            propsConfig.setProperty(PROP_NBCOPIES,propsValidate.getProperty(PROP_NBCOPIES)) ;
            InetAddress local = InetAddress.getLocalHost() ;
            String hostname = local.getHostName() ;
            request = new SATunerRequest(9);
            request.putArg(PROP_USER,propsConfig.getProperty(PROP_USER));
            request.putArg(PROP_EMAIL,propsConfig.getProperty(PROP_EMAIL));
            request.putArg(PROP_CODEVALID,propsConfig.getProperty(PROP_CODEVALID));
            request.putArg(PROP_NETWORK,propsValidate.getProperty(PROP_NETWORK));
            request.putArg(PROP_NBCOPIES,propsValidate.getProperty(PROP_NBCOPIES)) ;
            request.putArg("ipaddress",local.getHostAddress()) ;
            request.putArg("hostname",local.getHostName()) ;
            request.putArg(PROP_PSEUDO,propsValidate.getProperty(PROP_PSEUDO)) ;
            request.putArg(PROP_PWD,propsValidate.getProperty(PROP_PWD)) ;
            // A non-numeric nbCopies throws NumberFormatException here, which is also outside the
            // caught exceptions.
            long nbCopiesValue = Long.parseLong(propsValidate.getProperty(PROP_NBCOPIES)) ;

            // if the nbCopies value = 1, we give the hostname to get unique install code by machine
            if  (nbCopiesValue == 1) {
                // codedate ties the install code to the machine when there is a single copy, and
                // to network plus licence code otherwise. For example, network net with codevalid
                // 42 hashes the string net42, so every machine on that network gets the same
                // value.
                propsConfig.setProperty(PROP_CODEDATE, hostToLong(hostname)) ;
            //otheriwse, we uses the identification code for a network : licence + network
            } else {
                propsConfig.setProperty(PROP_CODEDATE, hostToLong(propsValidate.getProperty(PROP_NETWORK) + propsValidate.getProperty(PROP_CODEVALID))) ;
            }
            request.putArg(PROP_CODEDATE,propsConfig.getProperty(PROP_CODEDATE)) ;
            SATunerConnection conn = new SATunerConnection(TUNER_SERVLET_URL) ;
            answer = conn.send(request) ;

            // ANSWER_EXCEPTION carries the exception object caught in SATunerConnection.send, so
            // it is printed without a String cast. ANSWER_NOTSERIALIZABLE falls to default with a
            // null answer, which prints as null.
            switch (answer.getStatus()) {
                case SATunerAnswer.ANSWER_OK :
                    // we get the server validation code and send it waiting for a confirmation code returncode
                    // only if this confirmation code is received can we continue
                    propsConfig.setProperty(PROP_CODECONFIRM,(String)answer.getAnswer()) ;
                    // The received code is stored for config.ini and sent back alone in a second
                    // request. SATunerConnection opens a new URL connection for each send, and
                    // only an OK answer to this request counts as success.
                    request = new SATunerRequest(8);
                    request.putArg(PROP_CODECONFIRM,propsConfig.getProperty(PROP_CODECONFIRM));
                    answer = conn.send(request) ;
                    // Every branch of this inner switch returns, which keeps control from falling
                    // through into the outer ANSWER_NULL case. Any new branch must return as well.
                    switch (answer.getStatus()) {
                        case SATunerAnswer.ANSWER_OK :
                            // config.ini is written only after confirmation. validate.ini is then
                            // deleted only when -s was given.
                            writeConfig() ;
                            if (options[OPTION_DELETE]) deleteConfigValidate() ;
                            System.out.println("validate: validation terminée");
                            return true ;
                        case SATunerAnswer.ANSWER_NULL :

                            System.err.println("validate: " + MSG_NOCONFIRM + " (" + (String)answer.getAnswer()+ ")");
                            return false ;
                        case SATunerAnswer.ANSWER_EXCEPTION :
                            System.err.println("validate: " + MSG_NONETWORK + " (" + answer.getAnswer()+ ")");
                            return false ;
                        default :
                            System.err.println("validate: " + MSG_NONETWORK + " (" + (String)answer.getAnswer()+ ")");
                            return false ;
                    }

                case SATunerAnswer.ANSWER_NULL :
                    System.err.println("validate: " + MSG_NOTALLOWED + " (" + (String)answer.getAnswer()+ ")");
                    return false ;
                case SATunerAnswer.ANSWER_EXCEPTION :
                    System.err.println("validate: " + MSG_NONETWORK + " (" + answer.getAnswer()+ ")");
                    return false ;
                default :
                    System.err.println("validate: " + MSG_NONETWORK + " (" + (String)answer.getAnswer()+ ")");
                    return false ;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace() ;
            return false ;
        }
    }

    private static void usage() {
        System.err.println("");
        System.err.println("Usage : validate [-i] [-v [-s]]");
        System.err.println("");
        System.err.println("    liste des options :");
        System.err.println("        -i\tinitialiser la configuration de la validation");
        System.err.println("        -v\tprocéder à la validation");
        System.err.println("        -s\tsupprimer la configuration après la validation");
        System.err.println("");
        System.exit(0);
    }

    public static void main(String[] args) {

        // With no arguments, usage exits at once. Arguments that are not options leave every flag
        // false, and doIt then only exits.
        if ((args == null) || (args.length == 0)) {
            usage() ;
        }

        // The leading colon suppresses Getopt's own error messages; an unknown letter returns '?'
        // and lands in default.
        Getopt g = new Getopt("validate", args, ":ivs");
        boolean[] options = new boolean[4] ;

        int c;
        while ((c = g.getopt()) != -1) {
            switch(c) {
                case 'i':
                    options[OPTION_INIT] = true ;
                    break;
                case 's':
                    options[OPTION_DELETE] = true ;
                    break;
                case 'v':
                    options[OPTION_VALIDATE] = true ;
                    break;
                default:options[OPTION_WRONG] = true ;
            }
        }

        if (options[OPTION_WRONG]) {
            usage() ;
        }

        // The accepted combinations are -i alone, -v alone, and -v with -s. For example, -i -s
        // fails here, and -s alone fails the next check.
        if (options[OPTION_INIT] && (options[OPTION_VALIDATE] || options[OPTION_DELETE])) {
            System.err.println("validate: -i ne doit pas peut être combinée à une autre option") ;
            usage() ;
        }

        if (!options[OPTION_VALIDATE] && options[OPTION_DELETE]) {
            System.err.println("validate: -s doit être combinée avec -v") ;
            usage() ;
        }

        Validate validate = new Validate(options) ;
        validate.doIt() ;
    }
}

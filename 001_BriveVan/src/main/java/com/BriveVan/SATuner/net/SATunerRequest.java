package com.BriveVan.SATuner.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

public class SATunerRequest implements Serializable {
/* *********************************************************
 *  Description  : SATunner commands interpreter. The object is
                    serialized as the client sends it and then
                    de-serialized on the server side.
                    The object is composed with a command (action)
                    and several arguments.
 * *********************************************************/

    private static final int SERIAL_ID = 0 ;

    // A sample command possibility. To be test
    public static final int DOTEST                  = -1 ;

    // Main commands concerning the subscription updates with the music server databases
    public static final int GET_SUBSCRIPTIONS       = 0 ;
    /**
     * Codes are sent as plain ints. Both sides must agree on these values.
     */
    public static final int GET_USERDATA            = 1 ;
    public static final int GET_LICENCEDATA         = 2 ;
    public static final int SET_TUNERNAME           = 3 ;
    public static final int DO_TOUCH                = 4 ;

    // Commands used by the automated installations
    public static final int REGISTER_INSTALLATION   = 5 ;
    public static final int UNREGISTER_INSTALLATION = 6 ;

    /**
     * Hashtable rejects null keys and values, so putArg throws NullPointerException on a null name
     * or data.
     */
    private Hashtable   args    = null ;
    private int         action  ;


    // ******************************************************* CONSTRUCTOR *********************************************************

    // Must be instantiate by an action code
    public SATunerRequest (int action) {
        this.action = action ;
        args = new Hashtable() ;
    }


    // ******************************************************* PUBLIC METHODS *********************************************************

    // Define an argument for a specified name
    public void putArg (String name, Object data) {
        args.put(name,data) ;
    }

    // Get a specified argument
    public Object getArg (String name) {
        return args.get(name) ;
    }

    // Get the action code
    public int getAction() {
        return action ;
    }


    // ******************************************************* PRIVATE METHODS *********************************************************

    /* writeObject() is invoqued when serializing the object */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Wire layout is int, int, Hashtable. readObject must read the same items in the same
        // order.
        out.writeInt(SERIAL_ID) ;
        out.writeInt(action) ;
        out.writeObject(args) ;
    }

    /* readObject() is invoqued when de-serializing the object */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The leading int is read and discarded, so its value is never checked.
        in.readInt() ;
        action = in.readInt() ;
        args = (Hashtable)in.readObject() ;
    }

}

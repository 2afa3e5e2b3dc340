package com.BriveVan.SATuner.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SATunerAnswer implements Serializable {
/* *********************************************************
 *  Description  : SATunner commands server answer. The object is
                    serialized as the server sends it and then
                    de-serialized on client side.
                    The server answers with a status and an object
                    associated to. The submitted object must be
                    serializable.
 * *********************************************************/

    private static final int SERIAL_ID = 0 ;


    /**
     * Status codes start at 1, so an int field left at its default of 0 matches none of them.
     */
    public static final int ANSWER_OK               = 1 ;
    public static final int ANSWER_NULL             = 2 ;
    public static final int ANSWER_NOTSERIALIZABLE  = 3 ;
    public static final int ANSWER_EXCEPTION        = 4 ;

    private Object answer = null ;
    private int status ;


    // ******************************************************* CONSTRUCTOR *********************************************************

    public SATunerAnswer (int status, Object answer) {
        // A null answer becomes "" so the given status is kept, because the empty string is
        // Serializable.
        if (answer == null)
            this.answer = "" ;
        else
            this.answer = answer ;

        if (this.answer instanceof Serializable) {
            this.status = status ;
        } else {
            // An answer that cannot be serialized is dropped and the caller's status is
            // overridden.
            this.status = ANSWER_NOTSERIALIZABLE ;
            this.answer = null ;
        }
    }


    // ******************************************************* PUBLIC METHODS *********************************************************

    public int getStatus() {
        return status ;
    }

    public Object getAnswer() {
        return answer ;
    }


    // ******************************************************* PRIVATE METHODS *********************************************************

    /* writeObject() is invoqued when serializing the object */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Wire layout is int, int, object. readObject must read the same items in the same order.
        out.writeInt(SERIAL_ID) ;
        out.writeInt(status) ;
        out.writeObject(answer) ;
    }

    /* readObject() is invoqued when de-serializing the object */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The leading int is read and discarded, so its value is never checked. The constructor's
        // null and Serializable rules are not applied again to what is read.
        in.readInt() ;
        status = in.readInt() ;
        answer = in.readObject() ;
    }


}

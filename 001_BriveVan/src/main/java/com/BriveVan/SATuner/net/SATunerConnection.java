package com.BriveVan.SATuner.net;

import com.BriveVan.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class SATunerConnection {
/* *********************************************************
 *  Description  : Client part of the SATunner server requester.
 *                  Establish a connection to the server servlet,
 *                  including the deflate compression, and send a
 *                  SATunerRequest objects to the server and
 *                  receive as a result a SATunerAnswer object.
 *
 *                  Need one parameters to be instantiate :
 *                      - servletURL : an URL for the server servlet
 * *********************************************************/

    private String urlStr = null ;

    // ******************************************************* CONSTRUCTOR *********************************************************

    public SATunerConnection(String servletURL) {
        urlStr = servletURL ;
    }


    // ******************************************************* PUBLIC METHODS *********************************************************

    /* send() must be used by the client to get an answer from the server */
    public SATunerAnswer send(SATunerRequest request) {
        URL                     url = null ;
        SATunerAnswer           answer = null ;

        try {
            url = new URL(urlStr) ;
            URLConnection con = url.openConnection() ;
            // The connection class is logged because the scheme of urlStr decides which
            // implementation handles the request.
            Debug.log("SATunerConnection.send(): URLConnection class = " + con.getClass().getName()) ;
            con.setDoInput(true) ;
            con.setDoOutput(true);
            con.setUseCaches(false);
            // Class.toString adds "class ", so the header value is "java-internal/class
            // com.BriveVan.SATuner.net.SATunerRequest".
            con.setRequestProperty("Content-Type", "java-internal/" + SATunerRequest.class);
            OutputStream os = con.getOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(os);
            ObjectOutputStream oos = new ObjectOutputStream(dos);
            oos.writeObject(request);
            oos.flush();
            // Closing finishes the deflate stream and the connection's output. The request body is
            // only complete after this, and that must happen before getInputStream.
            oos.close();

            InputStream is = con.getInputStream();
            InflaterInputStream iis = new InflaterInputStream(is);
            ObjectInputStream res = new ObjectInputStream(iis) {
                /* only a SATunerAnswer is read back: its text comes as a string, which needs no class */
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any other class in the reply, including an exception object or a Hashtable
                    // sent by the server, fails with InvalidClassException. The IOException catch
                    // below turns that into a local ANSWER_EXCEPTION.
                    if (!desc.getName().equals(SATunerAnswer.class.getName()))
                        throw new InvalidClassException(desc.getName(), "classe refusée dans la réponse du serveur") ;
                    return super.resolveClass(desc) ;
                }
            } ;
            answer = (SATunerAnswer)res.readObject();
            res.close();
            is.close();
        } catch (MalformedURLException mue) {
            answer = new SATunerAnswer(SATunerAnswer.ANSWER_EXCEPTION,mue) ;
        } catch (IOException ioe) {
            answer = new SATunerAnswer(SATunerAnswer.ANSWER_EXCEPTION,ioe) ;
        } catch (ClassNotFoundException cnfe) {
            answer = new SATunerAnswer(SATunerAnswer.ANSWER_EXCEPTION,cnfe) ;
        } catch (Exception e) {
            answer = new SATunerAnswer(SATunerAnswer.ANSWER_EXCEPTION,e) ;
        }

        return answer ;
    }
}

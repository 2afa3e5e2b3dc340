/*
 * Bridges the applet and an Oz engine through one background CommThread that owns all socket and
 * process I/O. Public methods only set flags or enqueue messages, and the thread's loop acts on
 * them every pass of about 10 ms. The loop either launches a local engine that connects back to a
 * fresh ServerSocket or connects to a remote server. It then writes queued OzMessages as
 * length-prefixed frames and turns incoming bytes into OzMessages, which go to the listener as
 * stdout, stderr or browser commands. In local mode each message is preceded by a numbered ping,
 * and sending is held back until the matching pong arrives or a countdown runs out. addListener
 * must come before startup, because the loop calls the listener right after launching.
 */
package com.BriveVan.ctmcp.applet.opi;

import com.BriveVan.ctmcp.applet.Errors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OzStub {


	public static final String	OZENGINE = "ozengine";
	public static final String	OZINTERFACE = "interf.ozf";
	
	/**
	 * Runs the loop that does all engine I/O; other threads only flip its request flags or fill
	 * the queue, and the loop picks them up on its next pass.
	 */
	class CommThread implements Runnable {
		private boolean mustStop = false;
		private boolean mustStart = false;
		private boolean mustRestart = false;
		private boolean mustWaitForPong = false;
		private boolean askOpenFile = false;
		private boolean askSaveFile = false;
		private String codeStr = null;
		
		private String laboPath = null;
		private String ozPath = null;
		private String ozName = null;
		
		/**
		 * Id of the ping whose pong is awaited; pingTimeout counts the loop passes left before
		 * giving up.
		 */
		private String pongId = null;
		private int pingTimeout = 0;
		private boolean pongReceived = false;
		
		/**
		 * Encoded character left unpaired by the last read and carried into the next one; 0 means
		 * none.
		 */
		private int rest = 0;
		
		/**
		 * Buffers raw bytes across reads and hands back each complete OzMessage; the loop treats
		 * null from get as no full message buffered yet.
		 */
		private OzMessage.Maker maker = new OzMessage.Maker();

		public void stopIt() {
			System.out.println("CommThread - asking for stop");
			
			mustStop = true;
		}

		/**
		 * Only records paths and sets a flag, and the loop launches on its next pass. In remote
		 * mode ozPath is the server host name and the other arguments are ignored.
		 */
		public void startIt(String ozName,String ozPath,String laboPath) {
			System.out.println("CommThread - asking for start");
			
			if( remote ) {
				this.ozPath = ozPath;
			}
			else {
				this.ozName = ozName;
				this.ozPath = ozPath;
				this.laboPath = laboPath;
				// Trailing separators let paths be joined by plain concatenation, e.g. "/opt/oz"
				// and "ozengine" give "/opt/oz/ozengine".
				if( !this.ozPath.endsWith(File.separator)) {
					this.ozPath += File.separator;
				}
				if( !this.laboPath.endsWith(File.separator)) {
					this.laboPath += File.separator;
				}
			}
			
			mustStart = true;
		}
		
		public void restartIt() {
			System.out.println("CommThread - asking for restart");
			
			mustRestart = true;
		}
		
		public void openFile() {
			askOpenFile = true;
		}
		
		public void saveFile(String code) {
			askSaveFile = true;
			this.codeStr = code;
		}
		
		/**
		 * Destroys the local process directly from the caller's thread, without touching the
		 * sockets or the loop's flags.
		 */
		public void killEngine() {
			if( ozEngine != null ) {
				ozEngine.destroy();
				System.out.println("Killing Oz engine");
				ozEngine = null;
			}
		}

		/**
		 * On failure it only prints the stack trace and leaves the stream fields as they were.
		 */
		private void launchOz() {
			
			System.out.println("CommThread - launching Oz engine");
			
			if( remote ) {
				try {
			
					System.out.println("CommThread - connection to server");
			
				
					@SuppressWarnings("resource")
					Socket s = new Socket(ozPath,1234);
					
					toOz = new BufferedOutputStream(s.getOutputStream());
					fromOz = new BufferedInputStream(s.getInputStream());
					
					fromOzOut = null;
					fromOzErr = null;
					
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}
			else {
				try {
					if( ozEngine != null ) {
						ozEngine.destroy();
						ozEngine = null;
					}
					
					System.out.println("CommThread - starting Oz engine");
					System.out.println("   --> "+ozPath+ozName+" "+laboPath+OzStub.OZINTERFACE);
					
					// Port 0 lets the system pick a free port, which is passed to the engine as
					// its third argument so it can connect back.
					ServerSocket ss = new ServerSocket(0);
					ProcessBuilder pb =
							  new ProcessBuilder(ozPath+ozName,laboPath+OzStub.OZINTERFACE,Integer.toString(ss.getLocalPort()));
					
					ozEngine = pb.start();
					if( ozEngine == null ) {
						throw new Exception("Impossible de démarrer Oz");
					}
					
					@SuppressWarnings("resource")
					Socket s = ss.accept();
					ss.close();
					
					toOz = new BufferedOutputStream(s.getOutputStream());
					fromOz = new BufferedInputStream(s.getInputStream());
					
					fromOzOut = new BufferedInputStream(ozEngine.getInputStream());
					fromOzErr = new BufferedInputStream(ozEngine.getErrorStream());
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Arms the send gate: until the pong for id arrives or the countdown drops below zero, the
		 * loop sends nothing more. Locally 200 passes of about 10 ms each give roughly 2 seconds.
		 */
		private void waitForPong(String id) {
			pongId = id;
			if( remote ) {
				pingTimeout = 2000;
			}
			else {
				pingTimeout = 200;
			}
			
			pongReceived = false;
			mustWaitForPong = true;
		}

		public void run() {
			String id = null;
			// Each pass handles, in order, file dialogs, stop, start, restart, pong timeout,
			// incoming engine data, process output, at most one outgoing message, and then a 10 ms
			// wait. Only a stop request leaves the loop; an IOException ends just the current
			// pass.
			while(true) {
				try {
					if( askOpenFile ) {
						askOpenFile = false;
						try {
							// The dialog runs on the Swing event thread and this loop blocks until
							// it closes, so no engine I/O happens meanwhile.
							SwingUtilities.invokeAndWait(new Runnable() {
								
								public void run() {
									final JFileChooser chooser = new JFileChooser();
									
									int returnVal = chooser.showOpenDialog(null);
						            FileInputStream fis = null;
									
									if(returnVal == JFileChooser.APPROVE_OPTION) {
							            try{
							                // != null !!!
							                File file = chooser.getSelectedFile();
	
							                fis = new FileInputStream(file);
	
							                // ISO-8859-1 maps each byte to one character, so
							                // decoding 10-byte chunks separately can't split a
							                // character.
							                byte [] buf = new byte[10];
							                String codeStr = "";
	
							                int bread = -1;
							                do {
							                    bread = fis.read(buf);
							                    if ( bread != -1 ) {
	
							                        codeStr += new String(buf, 0, bread, "ISO-8859-1");
	
							                    }
							                }
							                while ( bread != -1 );
							                // The whole file text is passed to the listener's
							                // invokeFunction under the name browser_openFile.
							                invokeJSFun("browser_openFile",codeStr);
							                
							            } 
							            catch( IOException ioe) {
							                ioe.printStackTrace();
							            }
							            finally{
							                try{
							                    if( fis != null ) fis.close();
							                }
							                catch ( IOException e ) { }
							            }
									}									
								}
							});
						}
						catch(InterruptedException ie) {
							ie.printStackTrace();
						}
						catch(InvocationTargetException ite) {
							ite.printStackTrace();
						}
					} 
					if(askSaveFile) {
						askSaveFile = false;
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
								
								
								// Writes the codeStr field captured by saveFile, replacing any
								// existing file content.
								public void run() {
									final JFileChooser chooser = new JFileChooser();
									
									int returnVal = chooser.showSaveDialog(null);
							        FileOutputStream fos = null;
									
									if(returnVal == JFileChooser.APPROVE_OPTION) {
										
							            try{
							                // != null !!!
							                File file = chooser.getSelectedFile();
							                fos = new FileOutputStream(file);
	
							                // ISO-8859-1, as openFile reads it back
							                fos.write(codeStr.getBytes("ISO-8859-1"));
							            } 
							            catch( IOException ioe) {
							                ioe.printStackTrace();
							            }
							            finally{
							                try{
							                    if( fos != null ) fos.close();
							                }
							                catch ( IOException e ) { }
							            }
									}									
								}
							});
						}
						catch(InterruptedException ie) {
							ie.printStackTrace();
						}
						catch(InvocationTargetException ite) {
							ite.printStackTrace();
						}
					} 
					
					if( mustStop ) {
						System.out.println("CommThread - stoppping Oz engine");
						
						// Nulling the queue makes send drop further messages; after the break the
						// thread ends, so a later startup has no loop to act on it.
						msgSendQueue = null; 
						if( fromOz != null ) fromOz.close();
						toOz = null; 
						fromOz = null; 
						fromOzErr = null; 
						fromOzOut = null; 
						
						if( ozEngine != null ) {
							ozEngine.destroy();
							ozEngine = null;
						}

						
						break;
					}
					if ( mustStart ) {
						launchOz();
						mustStart = false;
						mustWaitForPong = false;
						
						((OzBrowserListener)listener).invokeFunction("helloOz()");
					}
					if ( mustRestart ) {
						// Pending messages were meant for the old engine and are discarded; the
						// listener then gets helloOz() as on a fresh start.
						msgSendQueue.clear();
						
						if( fromOz != null ) fromOz.close();
						toOz = null; 
						fromOz = null; 
						fromOzErr = null; 
						fromOzOut = null; 
					
						System.out.println("CommThread - stoppping Oz engine");
						if( ozEngine != null ) {
							ozEngine.destroy();
						}
						
						launchOz();
						mustRestart = false;
						mustWaitForPong = false;
						
						((OzBrowserListener)listener).invokeFunction("helloOz()");
					}
					
					// The countdown moves once per pass. When it drops below zero without a
					// matching pong, a modal error dialog is shown from this thread, which pauses
					// the loop until the dialog is dismissed.
					if( mustWaitForPong ) {
						pingTimeout--;
						
						if( pingTimeout < 0 ) {
							mustWaitForPong = false;
							if( !pongReceived ) {

								System.err.println("Pas de réponse du moteur Oz");
								JOptionPane.showMessageDialog(null, Errors.MSG_BADMOZART,
										"Erreur", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
					
					// available() sizes the buffer, and the copy trims it to the count actually
					// read.
					if( fromOz != null && fromOz.available() > 0 ) {
						if( remote ) {
							byte[] tab = new byte[fromOz.available()];
							tab = Arrays.copyOf(tab, fromOz.read(tab));
							
							maker.push(tab);
							OzMessage reply = maker.get();
							while( reply != null ) {
								sendToListeners(reply);
								reply = maker.get();
							}
							
						}
						else {
							// each byte comes as two characters: high nibble from 'a', low nibble from 'A'
							byte[] tabEncoded = new byte[fromOz.available()];
							tabEncoded = Arrays.copyOf(tabEncoded, fromOz.read(tabEncoded));
							// Two encoded characters make one byte; a carried-over character adds
							// one to the count, e.g. 5 read plus 1 carried gives 3 bytes.
							byte[] tab = new byte[(tabEncoded.length+((rest != 0)?1:0))/2];
							// The carried character is put in front so that pairs stay aligned
							// across reads.
							if( rest != 0 ) {
								byte[] tabEncoded2 = new byte[tabEncoded.length+1];
								for ( int i = 0 ; i < tabEncoded.length ; i++ ) {
									tabEncoded2[i+1] = tabEncoded[i];
								}
								tabEncoded2[0] = (byte)rest;
							
								rest = 0;
								
								tabEncoded = tabEncoded2;
							}
							
							// Worked example: the pair 'b','C' gives (98-97)*16 + (67-65) = 18.
							for( int i = 0 ; i < tab.length ; i++ ) {
								tab[i] = (byte)((tabEncoded[2*i]-'a')*16+(tabEncoded[2*i+1]-'A'));
							}
							
							// keep an unpaired trailing character for the next read
							if( (tabEncoded.length % 2) == 1 ) {
								rest = tabEncoded[tabEncoded.length-1];
							}
							
							
							
							maker.push(tab);
							OzMessage reply = maker.get();
							while( reply != null ) {
								// autonomous pong
								String type = reply.getChild(0).stringValue();
								// A pong with the awaited id releases the send gate early, and
								// pongs with other ids are ignored here. Every reply, pongs
								// included, still goes to sendToListeners.
								if( type.equals("pong") ) {
									id = reply.getChild(1).stringValue();	
									if( id.equals(pongId) ) {
										pongReceived = true;
										mustWaitForPong = false;
									}
								}
								
								
								sendToListeners(reply);
								reply = maker.get();
							}
						}
					}
					
					// Raw process output is decoded with the platform default charset and passed
					// on as text.
					if ( fromOzOut != null && fromOzOut.available() > 0 ) {
						byte[] tab = new byte[fromOzOut.available()];
						tab = Arrays.copyOf(tab, fromOzOut.read(tab));
						((OzBrowserListener)listener).doStdout(new String(tab));
					}
					if ( fromOzErr != null && fromOzErr.available() > 0 ) {
						byte[] tab = new byte[fromOzErr.available()];
						tab = Arrays.copyOf(tab, fromOzErr.read(tab));
						((OzBrowserListener)listener).doStderr(new String(tab));
					}
					
					// At most one message leaves per pass and none while a pong is awaited, so
					// each ping holds back the message queued after it.
					if ( !mustWaitForPong && msgSendQueue != null && !msgSendQueue.isEmpty() ) {
						OzMessage msg = msgSendQueue.poll();
						
						if( !remote && msg.getChild(0).stringValue().equals("ping") ) {
							waitForPong(msg.getChild(1).stringValue());
						}
						
						byte[] bytes = msg.toByteString().toByteArray();
						
						if( toOz != null ) {
							// Each frame is the payload length from intToBytes followed by the
							// payload; flushing pushes the whole frame out of the buffer.
							toOz.write(OzMessage.intToBytes(bytes.length));
							toOz.write(bytes);
							toOz.flush();
						}
					}
					
					// The 10 ms timed wait paces the loop and sets the unit of the pong countdown.
					try {
						synchronized (this) {
							this.wait(10);
						}
					}
					catch(Exception e) {
						
					}
				}
				catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Filled by caller threads and drained by the loop, hence a concurrent queue; it is null once
	 * the loop has stopped.
	 */
	private ConcurrentLinkedQueue<OzMessage> 	msgSendQueue = null;
	private Object 								listener = null;

	private CommThread 							commThread = null;
	private Thread 								thread = null;
	
	private Process 							ozEngine = null;
	private BufferedOutputStream 				toOz = null;
	private BufferedInputStream 				fromOz = null;
	private BufferedInputStream 				fromOzErr = null;
	private BufferedInputStream 				fromOzOut = null;
	
	private boolean								remote = false;
	
	private int									basePingId = 0;
	
	/**
	 * In local mode each message is queued behind a fresh ping, so the loop waits for the engine's
	 * pong before sending it. Returns true even when the queue is gone and the message is dropped.
	 */
	public boolean send(OzMessage msg) {
		if( msgSendQueue != null ) {
			if( !remote ) {
				// Each ping carries its own id, so a late pong can't answer the next ping; ids wrap
				// back to 0 after passing 16384.
				if( basePingId > 16384 ) {
					basePingId = 0;
				}
				
				
				OzMessage pingMsg = new OzMessage(new OzMessage[] { new OzMessage("ping"), 
						new OzMessage(String.valueOf(basePingId++)) });
				msgSendQueue.add(pingMsg);
			}
			msgSendQueue.add(msg);
		}
		return true;
	}
	
	/**
	 * Only the first listener is kept; later calls return false and change nothing.
	 */
	public boolean addListener(Object listenerObj){
		if (listener == null) { 
			listener = listenerObj;
			return true;
		}
		return false;
	}
	private void invokeJSFun(String fun, String arg) {
		((OzBrowserListener)listener).invokeFunction(fun,arg);
	}
	/**
	 * Routes on the first child's string; types other than stdout, stderr and browser are ignored.
	 */
	private void sendToListeners(OzMessage message) {
		String type = message.getChild(0).stringValue();

		if( type.equals ( "stdout" ) ) {
			String text = message.getChild(1).stringValue();
			((OzBrowserListener)listener).doStdout(text);
		}
		else if( type.equals( "stderr" ) )  {
			String text = message.getChild(1).stringValue();
			((OzBrowserListener)listener).doStderr(text);
		}
		else if( type.equals( "browser" ) ) {
			OzMessage cmd = message.getChild(1);
			((OzBrowserListener)listener).doCmd(cmd);
		}
	}



	public OzStub(boolean remote ) throws Exception {
		
		System.out.println("OzStub - creating");
		
		this.remote = remote;
		
		msgSendQueue = new ConcurrentLinkedQueue<OzMessage>();
		
		commThread = new CommThread();
		thread = new Thread(commThread);
		thread.start();
	}

	public void startup(String ozName,String ozPath,String laboPath) {
		System.out.println("OzStub - starting");
		if( commThread != null ) {
			commThread.startIt(ozName,ozPath,laboPath);
		}
	}
	
	/**
	 * Queues a quit message for the engine, then asks the loop to stop.
	 */
	public void shutdown() {
		System.out.println("OzStub - stopping");
		send(new OzMessage(new OzMessage[] { new OzMessage("oz"), new OzMessage("quit")}));
		if( commThread != null ) {
			commThread.stopIt();
		}
		
	}
	public void clear() {
		System.out.println("OzStub - clearing");
		((OzBrowserListener)listener).clear();
	}
	
	public void restart() {
		System.out.println("OzStub - restarting");
		if( commThread != null ) {
			commThread.restartIt();
		}
	}
	
	public void openFile() {
		if( commThread != null ) {
			commThread.openFile();
		}
	}
	
	public void saveFile(String code) {
		if( commThread != null ) {
			commThread.saveFile(code);
		}
	}

	public void killEngine() {
		System.out.println("OzStub - killing");
		if( commThread != null ) {
			commThread.killEngine();
		}
	}

}

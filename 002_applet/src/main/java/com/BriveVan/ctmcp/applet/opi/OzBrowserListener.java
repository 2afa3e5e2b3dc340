/*
 * Keeps a table of value representations built from incoming OzMessage commands and shows them
 * both in this read-only HTML pane and in the hosting web page through JavaScript calls. doCmd is
 * the entry point. Most commands store a new ReprOz object under a key, built from objects already
 * in the table, while browse, update and the raw browse commands push HTML to the page. Because
 * builders look their parts up by key, a part must be told before any value that refers to it; an
 * unknown key puts null inside the new object.
 */
package com.BriveVan.ctmcp.applet.opi;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class OzBrowserListener extends JEditorPane {
	
	private static final long serialVersionUID = 6732880771938285099L;

	private Map<String, ReprOzValue> table = null; 


    /**
     * Page window handle, fetched from the applet on the first JavaScript call and reused
     * afterwards.
     */
    private JSObject fen = null;
    private JApplet applet = null;


    public OzBrowserListener(JApplet applet) {

        super();

        table = new HashMap<String, ReprOzValue>();

        this.applet = applet;
        
        setEditable(false);
        
        setContentType("text/html");
        // The empty root div is the anchor that browse inserts before, so it must stay in the
        // document.
        setText("<html><body><div id=\"root\"></div></body></html>");
    }
    
    /**
     * Each overload obtains the window lazily and logs a JSException instead of throwing, so a
     * failing page call does not stop the caller.
     */
    private void invokeBrowser(String script) {
    	try {
            if (fen == null)
                fen = JSObject.getWindow(applet);
            fen.eval(script);
        } catch (JSException e) {
            e.printStackTrace();
        } 
    }
    
    private void invokeBrowser(String fun, String[] args) {
    	try {
    		if (fen == null)
    			fen = JSObject.getWindow(applet);
    		fen.call(fun, args);
    	} catch (JSException e) {
    		e.printStackTrace();
    	}
    }

    private void invokeBrowser(String fun, String arg) {
    	try {
    		if (fen == null)
    			fen = JSObject.getWindow(applet);
    		fen.call(fun, new String[]{arg});
    	} catch (JSException e) {
    		e.printStackTrace();
    	}
    }
    
    public void doStdout(String text) {
        try {
            invokeBrowser("browser_stdout", new String[]{text});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void doStderr(String text) {
        try {
            invokeBrowser("browser_stderr", new String[]{text});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void doCmd(OzMessage msg) {
		// The first child names the command and the remaining children are its arguments, read as
		// strings; a type matching none of the branches is ignored.
		String type = msg.getChild(0).stringValue();

		if (type.equals("val")) {
			tellVal(msg.getChild(1).stringValue(), 
					msg.getChild(2).stringValue());
		}

		else if (type.equals("tuple")) {
			tellTuple(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2).stringValue(), // KLabel
					msg.getChild(3)); // KFields
		}
		
		else if (type.equals("nuple")) {
			tellNuple(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2)); // KFields
		}
		
		else if (type.equals("record")) {
			tellRecord(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2).stringValue(), // KLabel
					msg.getChild(3)); // KFields
		}
		
		else if (type.equals("transient")) {
			tellTrans(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2).stringValue()); // KContent
		}

		else if (type.equals("par")) {
			tellPar(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2).stringValue()); // KContent
		}
		
		else if (type.equals("cons")) {
			tellCons(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2).stringValue(), // head
					msg.getChild(3).stringValue()); // tail
		}

		else if (type.equals("update")) {
			updateTrans(msg.getChild(1).stringValue(), // KVal
					msg.getChild(2).stringValue()); // KNewContent
		}

		else if (type.equals("browse")) {
			browse(msg.getChild(1).stringValue());
		}

		else if (type.equals("newbrowse")) {
			newbrowse(msg.getChild(1).stringValue());
		}

		else if (type.equals("browseupd")) {
			browseupdate(msg.getChild(1).stringValue(), msg.getChild(2).stringValue());
		}

	}
	
	/**
	 * Sends ready-made HTML straight to the page; nothing is stored in the table or added to this
	 * pane.
	 */
	private void newbrowse(String element) {
		invokeBrowser("browser_addElement", element);
	}

	private void browseupdate(String id, String element) {
		invokeBrowser("browser_replaceElement", new String[]{id, element});
	}

	private void tellVal(String key, String val) {
		table.put(key, new ReprOzValue(key, val));
	}

	private void tellTuple(String key, String label, OzMessage fields) {
		ReprOzValue[] fs = new ReprOzValue[fields.getWidth()];
		for (int i = 0; i < fields.getWidth(); i++) {
			fs[i] = table.get(fields.getChild(i).stringValue()); 
		}
		// The label becomes a plain value under a derived key, so key 12 gives 12label; tellRecord
		// instead looks its label up in the table by key.
		String labkey = key + "label";
		table.put(key, new ReprOzTuple(key, new ReprOzValue(labkey, label),fs));
	}
	
	private void tellNuple(String key, OzMessage fields) {
		ReprOzValue[] fs = new ReprOzValue[fields.getWidth()];
		for (int i = 0; i < fields.getWidth(); i++) {
			fs[i] = table.get(fields.getChild(i).stringValue()); 
		}
		table.put(key, new ReprOzNuple(key, fs));
	}
	
	private void tellCons(String key, String lKey, String rKey) {
		table.put(key, new ReprOzCons(key, table.get(lKey), table.get(rKey)));
	}

	private void tellRecord(String key, String keyLabel, OzMessage arityAndFields) {
		ReprOzValue[] fs = new ReprOzValue[arityAndFields.getWidth()];
		for (int i = 0; i < arityAndFields.getWidth(); i++) {
			fs[i] = table.get(arityAndFields.getChild(i).stringValue()); 
		}
		table.put(key, new ReprOzRecord(key, table.get(keyLabel), fs));
	}

	private void tellTrans(String key, String contentKey) {
		table.put(key, new ReprOzTransient(key, table.get(contentKey)));
	}

	private void tellPar(String key, String contentKey) {
		table.put(key, new ReprOzPar(key, table.get(contentKey)));
	}

		private void updateTrans(String key, String contentKey) {

			// An unknown key is ignored, and a known key must hold a ReprOzTransient or the cast
			// fails.
			if (!table.containsKey(key)) 
				return;
			
			((ReprOzTransient)table.get(key)).setContent(table.get(contentKey));

			// Pass values as arguments so quotes in the HTML cannot break or inject script
			invokeBrowser("browser_replaceElement", new String[]{key, table.get(key).toHTML()});
        
			// After the page is updated, the same HTML replaces the element in this pane whose id
			// attribute equals key.
			HTMLDocument doc = (HTMLDocument)getDocument();
        
			try {
				doc.setOuterHTML(doc.getElement(key), table.get(key).toHTML());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * Each insert goes directly before the root div, so browsed values pile up above it in the
	 * order they were browsed.
	 */
	private void browse(String key) {

		invokeBrowser("browser_addElement", table.get(key).toHTML());

		HTMLDocument doc = (HTMLDocument)getDocument();

		try {
			doc.insertBeforeStart(doc.getElement("root"), "<div>" + table.get(key).toHTML() + "</div>");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops every stored value and empties both the page and this pane, leaving a root div for
	 * later browse calls.
	 */
	public void clear() {
		table.clear();
		invokeBrowser("browser_clear()");
		setText("<div id=\"root\"></div>");
	}

	/**
	 * Runs fun as a script in the page rather than as a named function call.
	 */
	public void invokeFunction(String fun) {
		invokeBrowser(fun);
	}
	
	/**
	 * Calls the page function fun with the single argument arg.
	 */
	public void invokeFunction(String fun, String arg) {
		invokeBrowser(fun, arg);
	}
}

/*
 * An applet that lets page script read and write molecule text on the system clipboard. init
 * registers the two custom flavors and gets the system clipboard, and records the outcome in
 * ready, so getMolfile and setMolfile need init to have run first; until it has, or if it failed,
 * they return an error string. getMolfile turns the clipboard's length-prefixed stream into
 * newline-separated text through MDLCT2Molfile. setMolfile hands the text to TransferableMol,
 * which builds that stream in reverse.
 */
package com.dorsarel.jsdraw;

import java.applet.Applet;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Clipboard extends Applet {
	private String kVersion = "JSDraw Clipboard Utils 1.0.1";
	private java.awt.datatransfer.Clipboard clipboard = null;
	private DataFlavor mdlct = null;
	private DataFlavor rtf = null;
	private String ready = "No";

	public String version(){
		return kVersion;
	}
	
	public void init(){
		SystemFlavorMap flavorMap = (SystemFlavorMap)
		SystemFlavorMap.getDefaultFlavorMap();

		mdlct = new DataFlavor("chemical/x-cdx", "MDLCT");
		// The mapping is registered in both directions, so the native name resolves to the flavor
		// when reading and the flavor resolves to the native name when writing.
		flavorMap.addFlavorForUnencodedNative("MDLCT", mdlct);
		flavorMap.addUnencodedNativeForFlavor(mdlct, "MDLCT");
		
		rtf = new DataFlavor("text/rtf", "Rich Text Format");
		flavorMap.addFlavorForUnencodedNative("Rich Text Format", rtf);
		flavorMap.addUnencodedNativeForFlavor(rtf, "Rich Text Format");
			
		try{
			// On failure clipboard stays null, so later get and set calls return an error string
			// instead of throwing, and ready carries the message for isReady.
			clipboard=Toolkit.getDefaultToolkit().getSystemClipboard(); 
			ready="OK";
		}
		catch(Exception e){
			clipboard=null;
			ready="ERROR: " + e.getMessage();
		}
	}
	
	public void start(){
		try{
			// The javascript: URL calls the page hook only if it is defined, and any failure is
			// swallowed so that starting the applet does not fail.
			this.getAppletContext().showDocument(new URL("javascript:if(typeof(JSDrawClipboard_onstart)=='function')JSDrawClipboard_onstart()"));
		}
		catch(Exception e){}
	}

	
	public String isReady(){
		return ready;
	}
	
	public String getMolfile(){
		if(clipboard==null) return "ERROR: clipboard is not initialized.";
		InputStream mdlct=null;
		try{
			// When the clipboard holds no data of this flavor, the stream stays null and
			// MDLCT2Molfile returns null, not an error string.
			if(clipboard.getContents(null).isDataFlavorSupported(this.mdlct))
				mdlct=(InputStream)clipboard.getContents(null).getTransferData(this.mdlct);
		}
		catch(Exception e){
			return "ERROR: " + e.getMessage();
		}
		return MDLCT2Molfile(mdlct);
	}
	
	public String setMolfile(String molfile, String rtfstr){
		if(clipboard==null) return "ERROR: clipboard is not initialized.";
		if(molfile==null && rtfstr==null) return "ERROR: molfile is blank";
		
		try{
			// A null flavor for an absent string means only the supplied formats are offered; a
			// molfile alone gives a one-flavor list.
			TransferableMol t  = new TransferableMol(molfile, molfile==null?null:mdlct,
					rtfstr, rtfstr==null?null:rtf, null, null);
			clipboard.setContents(t, null);
			return "OK";
		}
		catch(Exception e){
			return "ERROR: " + e.getMessage();
		}
	}
	
	// MDLCT data is a sequence of length-prefixed lines
	static String MDLCT2Molfile(InputStream input)
	{
		if(input==null) return null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			int c;
			BufferedInputStream bis = new BufferedInputStream(input);
			// Each pass reads one unsigned length byte c, copies the next c bytes and appends
			// '\n'; bytes 3 'a' 'b' 'c' 0 give "abc\n\n".
			while((c = bis.read()) != -1)
			{
				for (int i = 0; i < c; i++)
				{
					buf.write(bis.read());
				}
				buf.write((byte)'\n');
			}		
		}
		catch (Exception ex) {
			return null;
		}
		// Bytes are decoded with the platform default charset.
		return buf.toString();
	}

}

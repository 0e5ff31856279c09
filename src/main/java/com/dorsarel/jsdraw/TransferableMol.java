/*
 * A Transferable that offers molecule text as a length-prefixed byte stream, optionally with RTF
 * text, each under the flavor given to the constructor. A null flavor means that format is not
 * offered, and the flavor list, the support test and getTransferData all check the same two
 * fields. The bytes are built only when a reader asks for them.
 */
package com.dorsarel.jsdraw;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TransferableMol implements Transferable {
	private String molfile;
	private DataFlavor mdlct;
	private String rtfstr;
	private DataFlavor rtf;

	public TransferableMol(String molfile, DataFlavor mdlct, String rtfstr, DataFlavor rtf, String jsdrawstr, DataFlavor jsdraw) {
		this.molfile = molfile;
		this.mdlct=mdlct;
		this.rtfstr=rtfstr;
		this.rtf=rtf;
	}

	// Writes each line as a length byte followed by its characters; blank lines become a single space
	static InputStream Molfile2MDLCT(String mol)
	{
		if (mol == null || mol.length()==0) return null;

		// split drops trailing empty strings, so a final newline adds no extra record.
		String[] lines = mol.split("\n");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < lines.length; i++)
			{
				String ln = lines[i];
				int len=ln.length();
				// Trailing '\r' is removed so CRLF and LF input give the same bytes; "abc\r" is
				// written as 3 'a' 'b' 'c'.
				if (len > 0 && ln.charAt(len-1) == '\r') len--;
				if (len == 0)
				{
					// Read back through MDLCT2Molfile, this gives " \n" rather than "\n".
					os.write((byte)1);
					os.write((byte)' ');
				}
				else
				{
					// MDLCT2Molfile reads this byte as the unsigned count of the bytes that
					// follow.
					os.write((byte)len);
					for (int j = 0; j < len; j++)
						os.write((byte)ln.charAt(j));
				}
			}
		}
		catch (Exception ex) {
			return null;
		}

		return new ByteArrayInputStream(os.toByteArray());
	}
	
	//begin Transferable	
    public DataFlavor[] getTransferDataFlavors() {
    	// With no flavor set this returns null rather than an empty array.
    	if(mdlct==null && rtf==null) return null;
    	if(mdlct==null) return new DataFlavor[]{rtf};
    	if(rtf==null) return new DataFlavor[]{mdlct};
    	return new DataFlavor[]{mdlct, rtf};
    }

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return (mdlct!=null && mdlct.equals(flavor)) || (rtf!=null && rtf.equals(flavor));
    }

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// A new stream on every call, so every reader gets the data from its start.
		if(mdlct!=null && mdlct.equals(flavor)) return Molfile2MDLCT(molfile);
		// The RTF string is encoded with the platform default charset, and a null string yields
		// null.
		if(rtf!=null && rtf.equals(flavor)) return rtfstr==null?null:new ByteArrayInputStream(rtfstr.getBytes());
		// This is also reached for a flavor whose field is null.
		throw new UnsupportedFlavorException(flavor);
	}

}

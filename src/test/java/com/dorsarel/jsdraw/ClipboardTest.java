/*
 * Tests the Clipboard applet against the real system clipboard, so it needs an X display. Most
 * tests build the applet with page(), which runs init() so the MDLCT and RTF flavors are mapped to
 * their native names before anything is copied. Each test then checks the returned status strings,
 * the flavors and bytes left on the clipboard, or the MDLCT conversion helpers. Tests share one
 * system clipboard, so each reads back only what its own setMolfile call put there.
 */
package com.dorsarel.jsdraw;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

// Runs under an X display: the applet uses the system clipboard.
public class ClipboardTest {
	// The flavors that init() registers.
	private static final DataFlavor mdlct = new DataFlavor("chemical/x-cdx", "MDLCT"), rtf = new DataFlavor("text/rtf", "Rich Text Format");

	private static Clipboard page() {
		Clipboard applet = new Clipboard();
		applet.init();
		return applet;
	}

	/**
	 * Reads the stream a byte at a time until -1, so transfer data can be compared as whole byte
	 * arrays.
	 */
	private static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) out.write(c);
		return out.toByteArray();
	}

	private static Transferable systemClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
	}

	@Test
	public void startUpIsReady() {
		Clipboard applet = page();
		assertEquals("OK", applet.isReady());
		assertEquals("JSDraw Clipboard Utils 1.0.1", applet.version());
	}

	@Test
	public void startShowsTheOnstartUrl() {
		// Without a handler for javascript:, the URL that start() builds would be rejected as an
		// unknown protocol.
		URL.setURLStreamHandlerFactory(p -> !"javascript".equals(p) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) { throw new UnsupportedOperationException(); }
		});
		List<Object> shown = new ArrayList<>();
		AppletContext context = (AppletContext) Proxy.newProxyInstance(null, new Class<?>[]{AppletContext.class},
				(p, m, a) -> {
					// Records the first argument of any context call, which for showDocument is
					// the URL.
					shown.add(a[0]);
					return null;
				});
		Clipboard applet = page();
		// Only getAppletContext is asked of the stub.
		applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[]{AppletStub.class}, (p, m, a) -> context));
		applet.start();
		assertEquals("[javascript:if(typeof(JSDrawClipboard_onstart)=='function')JSDrawClipboard_onstart()]", shown.toString());
	}

	@Test
	public void copyOffersMdlctAndRtf() throws Exception {
		assertEquals("OK", page().setMolfile("ab\nM  END\n", "{\\rtf1 x}"));
		Transferable t = systemClipboard();
		// Each molfile line becomes a length byte followed by its text: "ab" gives \002ab and "M
		// END" gives \006M  END, and the final newline adds no empty record.
		assertArrayEquals("\002ab\006M  END".getBytes(), bytes((InputStream) t.getTransferData(mdlct)));
		assertArrayEquals("{\\rtf1 x}".getBytes(), bytes((InputStream) t.getTransferData(rtf)));
	}

	@Test
	public void pasteGivesTheMolfileBackEveryTime() {
		Clipboard applet = page();
		assertEquals("OK", applet.setMolfile("abc\nM  END\n", null));
		assertEquals("abc\nM  END\n", applet.getMolfile());
		// Reading does not clear the clipboard, so a second paste gives the same text.
		assertEquals("abc\nM  END\n", applet.getMolfile());
	}

	@Test
	public void errorPaths() {
		Clipboard applet = new Clipboard();
		assertEquals("ERROR: clipboard is not initialized.", applet.getMolfile());
		assertEquals("ERROR: clipboard is not initialized.", applet.setMolfile("x", null));
		applet.init();
		assertEquals("ERROR: molfile is blank", applet.setMolfile(null, null));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("plain"), null);
		// Plain text has no MDLCT flavor, so getMolfile returns null rather than an error string.
		assertNull(applet.getMolfile());
	}

	@Test
	public void mdlctConversions() throws Exception {
		// For "ab\r\n\nc\n\n", \r\n counts as one break, the empty middle line becomes a one-space
		// record \001 and the trailing blank line is dropped.
		assertArrayEquals("\002ab\001 \001c".getBytes(), bytes(TransferableMol.Molfile2MDLCT("ab\r\n\nc\n\n")));
		assertEquals("ab\n \nc\n", Clipboard.MDLCT2Molfile(new ByteArrayInputStream("\002ab\001 \001c".getBytes())));
		// An empty molfile gives no stream at all.
		assertNull(TransferableMol.Molfile2MDLCT(""));
	}

	@Test
	public void onlyTheGivenFlavorsAreOffered() throws Exception {
		Clipboard applet = page();
		SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
		assertTrue(map.getFlavorsForNative("MDLCT").contains(mdlct) && map.getNativesForFlavor(mdlct).contains("MDLCT"));
		assertTrue(map.getFlavorsForNative("Rich Text Format").contains(rtf));
		// With no molfile only RTF is offered; below, with no RTF only MDLCT is offered, so asking
		// for RTF throws.
		applet.setMolfile(null, "{\\rtf1 x}");
		assertEquals(Arrays.asList(rtf), Arrays.asList(systemClipboard().getTransferDataFlavors()));
		applet.setMolfile("x", null);
		assertEquals(Arrays.asList(mdlct), Arrays.asList(systemClipboard().getTransferDataFlavors()));
		try {
			systemClipboard().getTransferData(rtf);
			fail();
		} catch (UnsupportedFlavorException expected) {}
	}
}

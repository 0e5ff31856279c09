// Plays the host's part for the applet, as a browser's plug-in and a page's script would:
// run under an X display as  java -cp target/classes example/ClipboardPage.java [molfile [rtffile]]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.dorsarel.jsdraw.Clipboard;

public class ClipboardPage {
	@SuppressWarnings("removal")
	public static void main(String[] args) throws Exception {
		// The plug-in knows the javascript: protocol, which start() builds its URL with.
		URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				throw new UnsupportedOperationException("javascript: runs in the page");
			}
		});
		AppletContext context = (AppletContext) Proxy.newProxyInstance(null, new Class<?>[]{AppletContext.class},
				(proxy, method, a) -> {
					if (method.getName().equals("showDocument")) System.out.println("showDocument: " + a[0]);
					return null;
				});
		Clipboard applet = new Clipboard();
		applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[]{AppletStub.class},
				(proxy, method, a) -> method.getName().equals("getAppletContext") ? context : null));
		applet.init();
		applet.start();
		System.out.println("version: " + applet.version());
		System.out.println("isReady: " + applet.isReady());
		if (args.length == 0) {
			System.out.println(applet.getMolfile());
			System.exit(0);
		}
		String rtf = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1]))) : null;
		System.out.println("setMolfile: " + applet.setMolfile(new String(Files.readAllBytes(Paths.get(args[0]))), rtf));
		// On X the copied data goes when its owner exits, so the page stays open until Enter.
		System.out.println("Press Enter to close the page.");
		System.in.read();
		System.exit(0);
	}
}

/*
 * Stand-in for the browser that hosts the applets (no registry serves one). It does the host's part
 * and no more: it puts the applet named on the command line in a Frame, gives it an AppletStub and
 * AppletContext that answer the name=value parameters given after the class name, calls init and
 * start, and calls stop and destroy when the frame closes. Code base and document base are the
 * folder or file: URL in the system property "codebase" (default: the current directory);
 * showDocument prints the URL, getImage loads through the Toolkit.
 *
 *   java [-Dcodebase=DIR] -cp target/classes stubs/AppletHost.java <applet class> [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    private final Map<String, String> params = new HashMap<>();
    private URL base;
    private Applet applet;
    private Frame frame;

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            // parameter names are matched ignoring case, as a browser does
            host.params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
        }
        String cb = System.getProperty("codebase", ".");
        host.base = cb.startsWith("file:") ? new URL(cb) : new File(cb).getCanonicalFile().toURI().toURL();
        host.applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        host.frame = new Frame(args[0]);
        host.frame.add(host.applet);
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                host.frame.dispose();
                System.exit(0);
            }
        });
        String w = host.getParameter("width"), h = host.getParameter("height");
        host.appletResize(w != null ? Integer.parseInt(w) : 800, h != null ? Integer.parseInt(h) : 600);
        host.frame.setVisible(true);
        host.applet.init();
        host.applet.start();
    }

    // AppletStub

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

    public Applet getApplet(String name) { return null; }

    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { System.out.println("showDocument " + url); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println(status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}

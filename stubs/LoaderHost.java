/*
 * Applet host example, a plain stand-in written for this project: no browser or applet viewer is
 * available, so this does the host's part and no more. It gives a Loader the four parameters
 * through an AppletStub, calls init() and start() and shows it in a frame.
 * Start: java -cp target/classes stubs/LoaderHost.java URLBASE BASEDIRECTORY CGISOLVER LQNDIRECTORY
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import tordaTix.Loader;

@SuppressWarnings("removal")
public class LoaderHost implements AppletStub {
  static final String[] NAMES = {"urlbase", "basedirectory", "cgisolver", "lqndirectory"};
  Map<String, String> params = new HashMap<>();

  public static void main(String[] args) {
    LoaderHost host = new LoaderHost();
    for (int i = 0; i < args.length && i < NAMES.length; i++)
      host.params.put(NAMES[i], args[i]);
    Loader loader = new Loader();
    loader.setStub(host);
    loader.init();
    loader.start();
    Frame frame = new Frame("Loader");
    frame.add(loader);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    frame.pack();
    frame.setVisible(true);
  }

  public String getParameter(String name) {
    return params.get(name);
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return null;
  }

  public URL getCodeBase() {
    return null;
  }

  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}

/*
 * Runs the Loader applet against stubs/UploadServer.java, which runs in a separate JVM started
 * once for the whole class. Port "0" lets the server choose its port, and a temporary directory
 * serves as the root under which uploads are stored. Each test builds a Loader from a name/value
 * parameter map, fills its three text fields and fires the Load action. It then reads the message
 * the applet leaves in its error label, and some tests also check which files exist under root.
 */
package tordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The upload jobs: the Loader applet sends files through HTMLAccess to the stand-in server. */
public class UploadJobsTest {
  static Process server;
  static Path root;
  static String url;

  @BeforeClass
  public static void startServer() throws Exception {
    root = Files.createTempDirectory("upload");
    // Standard error is merged into standard output, so the single readLine below sees whichever
    // stream the server writes to first.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UploadServer.java", "0",
        root.toString()).redirectErrorStream(true).start();
    // Blocks until the server prints its first line; the URL is taken as the third space-separated
    // word of that line, so the server must print it before the tests can reach it.
    String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    url = line.split(" ")[2];
  }

  @AfterClass
  public static void stopServer() {
    server.destroy();
  }

  /** A Loader given the parameters (name, value, ...) and initialised. */
  static Loader applet(String... nameValues) {
    Map<String, String> p = new HashMap<>();
    // Pairs are read two at a time, so nameValues must have an even length; an odd count throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < nameValues.length; i += 2)
      p.put(nameValues[i], nameValues[i + 1]);
    // Overriding getParameter serves the parameters straight from the map, so no AppletStub is
    // needed; a name that is not in the map gives null.
    Loader l = new Loader() {
      public String getParameter(String name) {
        return p.get(name);
      }
    };
    l.init();
    l.start();
    return l;
  }

  static Loader applet(String urlbase, String basedir) {
    return applet("urlbase", urlbase, "basedirectory", basedir, "cgisolver", "cgi-bin/upload", "lqndirectory", "models");
  }

  /** Fills the fields, clicks Load and returns the applet's message. */
  static String load(Loader l, String email, String file, String content) {
    l.eMail.setText(email);
    l.fileName.setText(file);
    l.fileContent.setText(content);
    // The message is read on the very next line, so the test relies on the upload finishing within
    // this dispatch.
    l.butOk.dispatchEvent(new ActionEvent(l.butOk, ActionEvent.ACTION_PERFORMED, "Load"));
    return l.error.getText();
  }

  @Test
  public void validFileIsStoredWithTheEmailLine() throws Exception {
    String said = load(applet(url, "lqn"), "Jane@uni.ca", "model", "P 0\n-1\n");
    assertEquals("The file model has been transfered successfully", said);
    assertEquals("# Jane@uni.ca\nP 0\n-1\n", Files.readString(root.resolve("lqn/models/jane@model.lqn")));
  }

  @Test
  public void emptyContentOrInvalidIdIsRefusedBeforeSending() {
    Loader l = applet(url, "lqn");
    assertEquals("Error : You can't load an empty file", load(l, "jane@uni.ca", "empty", ""));
    String invalid = "Error : You need to provide valid e-mail address and file name !";
    // An address with no @ and a file name containing a slash both give the same refusal.
    assertEquals(invalid, load(l, "jane.uni.ca", "m", "P 0"));
    assertEquals(invalid, load(l, "jane@uni.ca", "a/m", "P 0"));
    assertFalse(Files.exists(root.resolve("lqn/models/jane@empty.lqn")));
  }

  @Test
  public void serverRefusalIsShown() {
    String said = load(applet(url, "../out"), "jane@uni.ca", "m", "P 0");
    // A basedirectory of ../out makes the target path leave the root; the server's 403 reaches the
    // label as the IOException text.
    assertEquals("java.io.IOException: 403 the path ../out/models/jane@m.lqn leads out of the root", said);
  }

  @Test
  public void serverNotRunningShowsTheConnectionError() throws Exception {
    int port;
    // Binding port 0 and closing the socket gives a port that nothing is likely listening on, so
    // the connection is refused.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    String said = load(applet("http://127.0.0.1:" + port, "lqn"), "jane@uni.ca", "m", "P 0");
    assertTrue(said, said.startsWith("java.net.ConnectException"));
  }

  @Test
  public void missingParameterBuildsNothing() {
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out));
    Loader l;
    try {
      // lqndirectory is left out; standard error is captured to check the message that names all
      // four parameters, and the finally block restores it.
      l = applet("urlbase", url, "basedirectory", "lqn", "cgisolver", "cgi-bin/upload");
    } finally {
      System.setErr(err);
    }
    assertTrue(out.toString().contains("urlbase, basedirectory, cgisolver, lqndirectory"));
    // After a missing parameter, init adds no components and never creates butOk.
    assertEquals(0, l.getComponentCount());
    assertNull(l.butOk);
  }
}

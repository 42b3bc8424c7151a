/*
 * Upload server stand-in, a plain stand-in written for this project: it plays the server's CGI
 * script that the Loader applet sends a file to. It listens on 127.0.0.1 only and takes the POST
 * that HTMLAccess.read sends (form fields option, path, document). For option "-s" it stores the
 * document at path under its root folder, creating folders, and answers success; otherwise it
 * answers the reason it refused (missing field, unknown option, path leading out of the root).
 * Start: java stubs/UploadServer.java PORT ROOT   (PORT 0 takes any free port)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class UploadServer {
  static Path root;

  public static void main(String[] args) throws IOException {
    root = Paths.get(args[1]).toAbsolutePath().normalize();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", UploadServer::handle);
    server.start();
    System.out.println("Upload server http://127.0.0.1:" + server.getAddress().getPort() + " stores under " + root);
  }

  static void handle(HttpExchange ex) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      int i = pair.indexOf('=');
      if (i > 0)
        form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
    }
    String option = form.get("option"), path = form.get("path"), document = form.get("document");
    if (option == null || path == null || document == null) {
      answer(ex, 400, "missing field: option, path and document are needed");
      return;
    }
    if (!option.equals("-s")) {
      answer(ex, 400, "unknown option " + option);
      return;
    }
    Path target = root.resolve(path).normalize();
    if (!target.startsWith(root)) {
      answer(ex, 403, "the path " + path + " leads out of the root");
      return;
    }
    try {
      Files.createDirectories(target.getParent());
      Files.write(target, document.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      answer(ex, 500, "cannot store " + path + ": " + e);
      return;
    }
    System.out.println("stored " + target);
    answer(ex, 200, "stored " + path);
  }

  static void answer(HttpExchange ex, int code, String text) throws IOException {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    OutputStream out = ex.getResponseBody();
    out.write(b);
    out.close();
  }
}

package tordaTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request to the server's CGI script: an HTTP POST of the option, the path and the
 * document as URL-encoded form fields.
 */
public class HTMLAccess {
  HttpURLConnection con;

  HTMLAccess() {
  }

  /**
   * Posts option, path and document to url and returns the server's answer. A refusal (an answer
   * other than 2xx) throws an IOException carrying the server's reason.
   */
  public String read(String url, String option, String path, String document) throws IOException {
    String form = "option=" + encode(option) + "&path=" + encode(path) + "&document=" + encode(document);
    con = (HttpURLConnection) new URL(url).openConnection();
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    OutputStream out = con.getOutputStream();
    out.write(form.getBytes(StandardCharsets.UTF_8));
    out.close();
    int code = con.getResponseCode();
    InputStream in = code / 100 == 2 ? con.getInputStream() : con.getErrorStream();
    String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    if (code / 100 != 2)
      throw new IOException(code + " " + (answer.isEmpty() ? con.getResponseMessage() : answer.trim()));
    return answer;
  }

  /** Ends the connection. */
  public void close() {
    if (con != null) con.disconnect();
  }

  static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}

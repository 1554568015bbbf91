/*
 * Starts one embedded Jetty server per JVM that serves src/main/webapp with its web.xml, plus the
 * test dump servlet, on a free port. Each instance is one browser: an HTTP/1.1 client that either
 * keeps cookies or has none. The static helpers build URIs and form posts and decode bodies as
 * Shift_JIS, which is the encoding the pages use.
 */
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * テスト用の組み込みJetty。src/main/webappをそのweb.xmlで空きポートに公開する(JVMで1つ)。
 * ブラウザ1つ分のクライアント(クッキー付き、またはクッキーなし)も作る。
 */
class TestServer {
  static final Charset SJIS = Charset.forName("Shift_JIS");
  private static Server server;
  private static int port;

  private final HttpClient client;

  TestServer(boolean cookies) throws Exception {
    // Every client starts the server first, so uri() always has a real port to use.
    start();
    HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
    // A separate CookieManager per client gives each browser its own session; without one, only
    // URL-carried session ids keep state.
    if (cookies) builder.cookieHandler(new CookieManager());
    client = builder.build();
  }

  /**
   * synchronized so that concurrent first calls do not start two servers; later calls only return
   * the saved port.
   */
  static synchronized int start() throws Exception {
    if (server == null) {
      // Port 0 lets the system pick a free port, which is then read back from the first connector
      // once the server has started.
      server = new Server(0);
      WebAppContext context = new WebAppContext("src/main/webapp", "/");
      // The dump servlet is added on top of the web.xml mappings and exists only in this server.
      context.addServlet(DumpServlet.class, "/test/dump");
      server.setHandler(context);
      server.start();
      port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }
    return port;
  }

  static URI uri(String path) {
    return URI.create("http://localhost:" + port + path);
  }

  HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
    return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  CompletableFuture<HttpResponse<byte[]>> sendAsync(HttpRequest.Builder request) {
    return client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  static HttpRequest.Builder form(String path, String form) {
    return HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form));
  }

  /** フォームの値をページと同じShift_JISでエンコードする */
  static String sjis(String text) {
    // Encodes the text's Shift_JIS bytes as %XX, to match what the pages' own forms send.
    return URLEncoder.encode(text, SJIS);
  }

  static String text(HttpResponse<byte[]> response) {
    // Every body is decoded as Shift_JIS, whatever charset the response header names.
    return new String(response.body(), SJIS);
  }

  /** GETしてShift_JISの本文を返す */
  String get(String path) throws Exception {
    return text(send(HttpRequest.newBuilder(uri(path))));
  }

  /** フォームをPOSTしてShift_JISの本文を返す */
  String post(String path, String form) throws Exception {
    return text(send(form(path, form)));
  }
}

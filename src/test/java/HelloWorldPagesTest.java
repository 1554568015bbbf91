/*
 * Checks the hello-world sample servlets over HTTP. It covers an exact Content-Length for the
 * Shift_JIS body, gzip sent only when the browser accepts it, two chunks framed on a raw socket,
 * status codes picked by constant name, and how many servlet instances serve overlapping requests.
 * Bodies are read as bytes and decoded as Shift_JIS, so lengths are compared in bytes, not
 * characters.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class HelloWorldPagesTest {
  private final TestServer browser;

  public HelloWorldPagesTest() throws Exception {
    browser = new TestServer(true);
  }

  @Test
  public void anotherHelloWorldSendsContentLengthOfItsShiftJisBody() throws Exception {
    HttpResponse<byte[]> response = browser.send(HttpRequest.newBuilder(TestServer.uri("/servlet/AnotherHelloWorld")));
    assertEquals(200, response.statusCode());
    assertEquals(String.valueOf(response.body().length), response.headers().firstValue("Content-Length").get());
    assertTrue(TestServer.text(response).contains("Another Hello World from サンプル"));
  }

  @Test
  public void compressedHelloWorldGzipsOnlyWhenAccepted() throws Exception {
    // With gzip accepted, Content-Length must match the compressed byte count, not the page's own
    // length.
    HttpResponse<byte[]> zipped = browser.send(HttpRequest.newBuilder(TestServer.uri("/servlet/CompressedHelloWorld"))
        .header("Accept-Encoding", "gzip"));
    assertEquals("gzip", zipped.headers().firstValue("Content-Encoding").get());
    assertEquals(String.valueOf(zipped.body().length), zipped.headers().firstValue("Content-Length").get());
    // The page is unzipped first and then decoded, and its end marker proves that the whole page
    // was compressed.
    String page = new String(new GZIPInputStream(new ByteArrayInputStream(zipped.body())).readAllBytes(),
        TestServer.SJIS);
    assertTrue(page.contains("gzip圧縮送信") && page.endsWith("*** Done! ***</BODY></HTML>"));

    HttpResponse<byte[]> plain = browser.send(HttpRequest.newBuilder(TestServer.uri("/servlet/CompressedHelloWorld")));
    assertFalse(plain.headers().firstValue("Content-Encoding").isPresent());
    assertTrue(TestServer.text(plain).contains("非圧縮送信"));
  }

  @Test
  public void chunkedHelloWorldFramesTwoChunksOverHttp10() throws Exception {
    byte[] raw;
    // A raw socket is used because HttpClient would undo the chunked framing; HTTP/1.0 is sent
    // with no keep-alive, so readAllBytes ends when the server closes.
    try (Socket socket = new Socket("localhost", TestServer.start())) {
      OutputStream out = socket.getOutputStream();
      out.write("GET /servlet/ChunkedHelloWorld HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
      out.flush();
      raw = socket.getInputStream().readAllBytes();
    }
    // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in raw and the
    // chunk data can be copied straight from raw.
    String response = new String(raw, StandardCharsets.ISO_8859_1);
    assertTrue(response.startsWith("HTTP/1.1 200"));
    // chunk-size CRLF chunk-data CRLF ... 0 CRLF CRLF
    int pos = response.indexOf("\r\n\r\n") + 4;
    ByteArrayOutputStream[] chunks = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    for (int i = 0; ; i++) {
      int eol = response.indexOf("\r\n", pos);
      // Chunk sizes are hexadecimal; a size line of 0 ends the body, followed only by the last
      // CRLF.
      int size = Integer.parseInt(response.substring(pos, eol), 16);
      pos = eol + 2;
      if (size == 0) {
        assertEquals("\r\n", response.substring(pos));
        // The zero chunk must come third, which gives exactly two data chunks.
        assertEquals(2, i);
        break;
      }
      chunks[i].write(raw, pos, size);
      pos += size;
      // Each chunk's data must be followed by CRLF before the next size line.
      assertEquals("\r\n", response.substring(pos, pos + 2));
      pos += 2;
    }
    assertTrue(chunks[0].toString("Shift_JIS").contains("サンプル (Part 1)"));
    assertTrue(chunks[1].toString("Shift_JIS").contains("サンプル (Part 2)"));
  }

  @Test
  public void returnStatusCodeAnswersTheNamedCodeElse400() throws Exception {
    assertEquals(404, status("/servlet/ReturnStatusCode?code=SC_NOT_FOUND"));
    assertEquals(409, status("/servlet/ReturnStatusCode?code=SC_CONFLICT"));
    // An unknown constant name and an absent code both give 400.
    assertEquals(400, status("/servlet/ReturnStatusCode?code=SC_NO_SUCH"));
    assertEquals(400, status("/servlet/ReturnStatusCode"));
  }

  @Test
  public void howManyInstancesServesOverlappingRequestsWithTwoInstances() throws Exception {
    // The first request is sent without waiting, and the 1 s pause lets it reach the servlet
    // before the second one starts, so the two overlap.
    CompletableFuture<HttpResponse<byte[]>> first =
        browser.sendAsync(HttpRequest.newBuilder(TestServer.uri("/servlet/HowManyInstances")));
    Thread.sleep(1000);
    String second = browser.get("/servlet/HowManyInstances");
    String firstPage = TestServer.text(first.get());
    // Different instance labels on the two pages show that the overlapping requests were served by
    // two servlet instances, and the second page reports a count of 2.
    assertNotEquals(instance(firstPage), instance(second));
    assertTrue(second.contains("コンテナ内のインスタンスの数: 2"));
  }

  private static String instance(String page) {
    // Takes the text after the instance label up to the next whitespace; (?s) lets the match cross
    // line breaks.
    return page.replaceAll("(?s).*このサーブレットのインスタンス: (\\S+).*", "$1");
  }

  private int status(String path) throws Exception {
    return browser.send(HttpRequest.newBuilder(TestServer.uri(path))).statusCode();
  }
}

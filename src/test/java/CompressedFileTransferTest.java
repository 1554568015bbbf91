/*
 * Drives the compressed file-transfer servlet through the embedded server. A known document name
 * in the query string comes back gzipped, with a Content-Length equal to the compressed size, and
 * it unzips to the exact bytes of the file under src/main/webapp. An unknown name or a name with a
 * ../ step gets 404. A browser whose Accept or Accept-Encoding header does not cover msword or
 * gzip gets 406.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class CompressedFileTransferTest {
  private final TestServer browser;

  public CompressedFileTransferTest() throws Exception {
    browser = new TestServer(true);
  }

  @Test
  public void sendsTheDocumentGzipped() throws Exception {
    HttpResponse<byte[]> response = request("?HelloWorld", "application/msword, */*", "gzip, deflate");
    assertEquals(200, response.statusCode());
    assertEquals("gzip", response.headers().firstValue("Content-Encoding").get());
    assertEquals(String.valueOf(response.body().length), response.headers().firstValue("Content-Length").get());
    assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/servlet/CompressedFileTransfer/HelloWorld.doc")),
        new GZIPInputStream(new ByteArrayInputStream(response.body())).readAllBytes());
  }

  @Test
  public void refusesUnknownAndOutsideNamesAndUnsupportedBrowsers() throws Exception {
    assertEquals(404, request("?NoSuchDocument", "application/msword", "gzip").statusCode());
    // This name leads to the same file through a ../ step, yet it is still refused, which shows
    // that names cannot walk directories.
    assertEquals(404, request("?../CompressedFileTransfer/HelloWorld", "application/msword", "gzip").statusCode());
    assertEquals(406, request("?HelloWorld", "text/html", "gzip").statusCode());
    assertEquals(406, request("?HelloWorld", "application/msword", "identity").statusCode());
  }

  private HttpResponse<byte[]> request(String query, String accept, String encoding) throws Exception {
    return browser.send(HttpRequest.newBuilder(TestServer.uri("/servlet/CompressedFileTransfer" + query))
        .header("Accept", accept).header("Accept-Encoding", encoding));
  }
}

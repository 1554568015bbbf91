/*
 * Calls the test-only dump servlet once. The servlet runs two pairs of request and session dump
 * helpers, so each parameter, header, cookie and session-attribute fragment must appear exactly
 * twice.
 */
import static org.junit.Assert.*;

import java.net.http.HttpRequest;

import org.junit.Test;

public class DumpHelpersTest {

  @Test
  public void bothDumpersPrintParametersHeadersCookiesAndSessionAttributes() throws Exception {
    TestServer browser = new TestServer(false);
    String dump = TestServer.text(browser.send(HttpRequest.newBuilder(TestServer.uri("/test/dump?color=blue"))
        .header("X-Sample", "header-value").header("Cookie", "flavor=vanilla")));
    // SimpleMessageReceptionist と DionHelpChart の両方が出力する
    assertEquals(2, count(dump, "要求パラメタ:\n    color:\n      blue\n"));
    assertEquals(2, count(dump, " : header-value\n"));
    assertEquals(2, count(dump, "クッキー(Cookies):\n  flavor : vanilla\n"));
    assertEquals(2, count(dump, "    sessionKey : sessionValue\n"));
  }

  private static int count(String text, String part) {
    // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts every
    // occurrence, including one at the very end; e.g. "aXbX" split on X gives 3 pieces, so the
    // count is 2.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }
}

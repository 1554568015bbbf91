/*
 * Drives the two pocket-money servlets. Each case reads the balance from the first page instead of
 * assuming a start value, since the balance is shared and earlier requests may have spent from it.
 * Asks that fit are paid, larger asks are refused with the balance unchanged, and non-numeric asks
 * pay 0.
 */
import static org.junit.Assert.*;

import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/** 2つのサーブレットはお母さんの財布(AnotherPocket)を1つ共有する */
public class PocketMoneyTest {

  @Test
  public void anotherPocketMoneyDeductsWhatIsAskedWhileItLasts() throws Exception {
    TestServer browser = new TestServer(true);
    String first = browser.get("/servlet/AnotherPocketMoney");
    assertFalse(first.contains("円の要求"));
    int balance = balance(first);

    // Asking 100 lowers the balance shown on the next page by exactly 100.
    assertEquals(balance - 100, balance(browser.post("/servlet/AnotherPocketMoney", "needMoney=100")));

    // The whole starting balance is now more than what is left, so the ask is refused and the page
    // names the remaining amount.
    String refused = browser.post("/servlet/AnotherPocketMoney", "needMoney=" + balance);
    assertTrue(refused.contains((balance - 100) + "円しか残っていません"));
    assertEquals(balance - 100, balance(refused));

    String notANumber = browser.post("/servlet/AnotherPocketMoney", "needMoney=abc");
    assertFalse(notANumber.contains("円の要求"));
    assertTrue(notANumber.contains("から0円を出します"));
    assertEquals(balance - 100, balance(notANumber));
  }

  @Test
  public void anotherPocketMoneyAgainServesOverlappingRequestsOneAfterTheOther() throws Exception {
    TestServer browser = new TestServer(true);
    int balance = balance(browser.get("/servlet/AnotherPocketMoneyAgain"));
    // Each ask is just over half, so only one can be paid; e.g. with a balance of 1000 each asks
    // 501, the first leaves 499 and the second is refused.
    int ask = balance / 2 + 1;
    CompletableFuture<HttpResponse<byte[]>> first =
        browser.sendAsync(TestServer.form("/servlet/AnotherPocketMoneyAgain", "needMoney=" + ask));
    // The pause lets the first request get in before the second; the second page must then show
    // the balance the first one left.
    Thread.sleep(500);
    String second = browser.post("/servlet/AnotherPocketMoneyAgain", "needMoney=" + ask);
    String firstPage = TestServer.text(first.get());
    assertEquals(balance - ask, balance(firstPage));
    assertTrue(second.contains((balance - ask) + "円しか残っていません"));
    assertEquals(balance - ask, balance(second));
  }

  private static int balance(String page) {
    // The balance may be negative, so the pattern allows a leading minus sign.
    return Integer.parseInt(page.replaceAll("(?s).*ただいまの残金は(-?\\d+)円です.*", "$1"));
  }
}

/*
 * Plays a full day with the chef, master and waitress servlets, each browser being its own client.
 * The chef sets items and stock, the master sets prices, and a customer who has opened the menu
 * keeps later customers waiting until an order is served. The case also covers a refused order, an
 * order with an empty form, and a menu change made while prices are being set. Item names are sent
 * in Shift_JIS so that they match the names on the pages.
 */
import static org.junit.Assert.*;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class RestaurantTest {
  private static final String WAITRESS = "/servlet/RestaurantWaitress";
  private static final String MASTER = "/servlet/RestaurantMaster";
  // 日本語のアイテム名はページと同じShift_JISで送る
  private static final String SALAD = TestServer.sjis("サラダ");

  @Test
  public void theChefSetsTheMenuTheMasterPricesItAndTheWaitressTakesOrders() throws Exception {
    TestServer customer = new TestServer(true);
    TestServer master = new TestServer(true);
    // Before the chef has set a menu, the waitress page says the restaurant is not ready yet.
    assertTrue(customer.get(WAITRESS).contains("開店の用意が出来ておりません"));

    // 空欄の行は飛ばし、数でない仕込数は0
    String menu = new TestServer(true).post("/servlet/RestaurantChef",
        "Selections=Curry&Stock=5&Selections=&Stock=&Selections=" + SALAD + "&Stock=many");
    // The blank middle row is gone, and the non-numeric stock for salad is shown as 0.
    assertTrue(menu.contains("<TR><TD>Curry</TD><TD ALIGN=\"right\">5</TD></TR>\n"
        + "<TR><TD>サラダ</TD><TD ALIGN=\"right\">0</TD></TR>"));

    String priceForm = master.get(MASTER);
    assertTrue(priceForm.contains("<TR><TD>Curry</TD><TH>5</TH>"));
    assertTrue(priceForm.contains("<TR><TD>サラダ</TD><TH>0</TH>"));
    // Prices are paired with items by index, and the reply table shows stock and price side by
    // side.
    assertTrue(master.post(MASTER, "Selections=Curry&Price=800&Selections=" + SALAD + "&Price=300")
        .contains("<TR><TD>Curry</TD><TD ALIGN=\"right\">5</TD><TD ALIGN=\"right\">800</TD></TR>"));

    assertTrue(customer.get(WAITRESS).contains("<TR><TD>サラダ</TD><TD>300</TD>"));
    // 次の客は、メニューが開放されるまで待たされる
    TestServer nextCustomer = new TestServer(true);
    // The first customer has opened the menu and not yet ordered, so this request is still pending
    // after 500 ms.
    CompletableFuture<HttpResponse<byte[]>> nextMenu =
        nextCustomer.sendAsync(HttpRequest.newBuilder(TestServer.uri(WAITRESS)));
    Thread.sleep(500);
    assertFalse(nextMenu.isDone());

    // Salad stock is 0, so the order for 1 is refused, no cooking message appears, and the menu is
    // shown again.
    String tooMuch = customer.post(WAITRESS, "Selections=Curry&Number=&Selections=" + SALAD + "&Number=1");
    assertTrue(tooMuch.contains("サラダ は 0しかおつくりできません<BR>"));
    assertTrue(tooMuch.contains("<TR><TD>Curry</TD><TD>800</TD>"));
    assertFalse(tooMuch.contains("（シェフ）"));
    // A form with counts but no item names asks for the order again, and the next customer keeps
    // waiting.
    assertTrue(customer.post(WAITRESS, "Number=1").contains("もう一度注文をお願いします"));
    // 注文をやり直す間も、次の客は待たされる
    Thread.sleep(500);
    assertFalse(nextMenu.isDone());

    // 負の数とメニューにないアイテムは注文しない
    String served = customer.post(WAITRESS,
        "Selections=Curry&Number=2&Selections=" + SALAD + "&Number=-1&Selections=Pizza&Number=1");
    // Only Curry is cooked: the salad count of -1 and the off-menu Pizza are ignored, and the bill
    // is 2 × 800 = 1600.
    assertTrue(served.contains("Curry を 2 つお作りしました（シェフ）<BR>"));
    assertTrue(served.contains("ご会計は1600円"));
    // Once the order is served, the waiting customer's menu page completes.
    assertTrue(TestServer.text(nextMenu.get()).contains("<TR><TD>Curry</TD><TD>800</TD>"));
    assertTrue(nextCustomer.post(WAITRESS, "Selections=Curry&Number=&Selections=" + SALAD + "&Number=").contains("ご会計は0円"));

    // Stock went from 5 to 3 after two curries were served.
    assertTrue(master.get(MASTER).contains("<TR><TD>Curry</TD><TH>3</TH>"));
    // 価格設定の間にシェフがメニューを変えても、価格は設定され、メニューは開放される
    new TestServer(true).post("/servlet/RestaurantChef", "Selections=Curry&Stock=3");
    // The chef reset the menu after the master's form was loaded, yet the price post still applies
    // to the new items and frees the menu for the next customer.
    assertTrue(master.post(MASTER, "Selections=Curry&Price=900&Selections=" + SALAD + "&Price=300")
        .contains("<TR><TD>Curry</TD><TD ALIGN=\"right\">3</TD><TD ALIGN=\"right\">900</TD></TR>"));
    assertTrue(new TestServer(true).get(WAITRESS).contains("<TR><TD>Curry</TD><TD>900</TD>"));
  }
}

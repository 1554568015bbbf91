/*
 * Sends messages through the receptionist and the message boy, including Japanese text in
 * Shift_JIS, and checks that the manager's list shows each one accepted. Messages with an empty or
 * absent sender or recipient are refused and left out of the list.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleMessageTest {
  private static final String RECEPTIONIST = "/servlet/SimpleMessageReceptionist";

  @Test
  public void everyAcceptedMessageIsListedByTheManager() throws Exception {
    TestServer sender = new TestServer(true);
    assertTrue(sender.get(RECEPTIONIST).contains("いらっしゃいませ。メッセージを承ります。"));
    assertTrue(sender.post(RECEPTIONIST, "fromName=Taro&toName=Hanako&message=first+note")
        .contains("Hanako様へのメッセージは承りました。"));
    Thread.sleep(5); // 一覧は承り時刻(ミリ秒)をキーにする
    // Each value is URL-encoded from Shift_JIS bytes, the same way a browser would send it from
    // these pages.
    String japanese = "fromName=" + TestServer.sjis("太郎") + "&toName=" + TestServer.sjis("花子")
        + "&message=" + TestServer.sjis("表示できますか");
    assertTrue(sender.post(RECEPTIONIST, japanese).contains("花子様へのメッセージは承りました。"));
    Thread.sleep(5);

    TestServer boy = new TestServer(true);
    // The boy's page is fetched first so that the following post comes from a browser that has
    // already seen the form.
    boy.get("/servlet/SimpleMessageBoy");
    assertTrue(boy.post("/servlet/SimpleMessageBoy", "fromName=Boy&toName=Girl&message=via+boy")
        .contains("Girl様へのメッセージは承りました。"));

    // 送信者か宛先が空なら断り、一覧には載せない
    assertTrue(sender.post(RECEPTIONIST, "fromName=&toName=Nobody&message=lost").contains("メッセージが不完全です。"));
    // Here toName is not sent at all, and this too is refused as incomplete.
    assertTrue(boy.post("/servlet/SimpleMessageBoy", "fromName=Ghost&message=lost").contains("メッセージが不完全です。"));

    String list = new TestServer(true).get("/servlet/SimpleMessageManager");
    // None of the refused messages, which all contain "lost", reached the list.
    assertFalse(list.contains("lost"));
    assertTrue(list.contains(" 送信者　　： Taro\n 宛先　　　： Hanako\n メッセージ： first note\n"));
    assertTrue(list.contains(" 送信者　　： 太郎\n 宛先　　　： 花子\n メッセージ： 表示できますか\n"));
    assertTrue(list.contains(" 送信者　　： Boy\n 宛先　　　： Girl\n メッセージ： via boy\n"));
  }
}

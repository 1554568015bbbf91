/*
 * Walks the yes/no help-chart servlet one page at a time. The current step is kept in the session,
 * so each case uses its own client. The cookie-less case checks that the jsessionid in the form
 * action is enough to carry that state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DionHelpChartTest {
  private static final String CHART = "/servlet/DionHelpChart";

  @Test
  public void yesYesReachesTheSharedLineCourse() throws Exception {
    TestServer browser = new TestServer(true);
    assertTrue(browser.get(CHART).contains("START: あなたのお住まいは"));
    assertTrue(browser.get(CHART + "?yesOrNo=yes").contains("ご利用の電話回線はアナログ回線ですか？"));
    // The same query sent a second time moves the chart one more step, which shows that the step
    // comes from the session and not from the URL.
    String answer = browser.get(CHART + "?yesOrNo=yes");
    assertTrue(answer.contains("ADSLコース[電話共用タイプ]をご利用ください"));
    assertTrue(answer.contains("是非DIONにお決めください!!"));
  }

  @Test
  public void anAnswerOtherThanYesOrNoStartsOver() throws Exception {
    TestServer browser = new TestServer(true);
    browser.get(CHART);
    browser.get(CHART + "?yesOrNo=no");
    String page = browser.get(CHART + "?yesOrNo=maybe");
    assertTrue(page.contains("START: あなたのお住まいは"));
    assertFalse(page.contains("是非DIONにお決めください"));

    // 別のページで始まったセッションも最初から
    TestServer other = new TestServer(true);
    // This session was started by another servlet and holds no chart step, so the first answer
    // brings back the start page instead of moving on.
    other.get("/servlet/SimpleMessageReceptionist");
    assertTrue(other.get(CHART + "?yesOrNo=yes").contains("START: あなたのお住まいは"));
  }

  @Test
  public void theFormsJsessionidActionKeepsTheStateWithoutCookies() throws Exception {
    TestServer browser = new TestServer(false);
    String page = browser.get(CHART);
    // Pulls the answer-no target out of the first form's ACTION without its leading ./ so that it
    // can be appended to /servlet/; (?s) lets .*? cross line breaks.
    String action = page.replaceAll("(?s).*?<FORM ACTION=\"\\./(DionHelpChart;jsessionid=[^\"]*yesOrNo=no)\".*", "$1");
    assertTrue(action, action.startsWith("DionHelpChart;jsessionid="));
    assertTrue(browser.post("/servlet/" + action, "").contains("NTT東日本・西日本提供の「フレッツ・ADSL」対応"));
  }
}

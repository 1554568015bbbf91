/*
 * Test servlet at /test/dump. It sets one session attribute and then writes, as Shift_JIS text,
 * the request and session dumps of the inherited receptionist and of a separate chart-servlet
 * instance. That instance is never registered with the container, so init hands it this servlet's
 * config.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** テスト用: サブクラスとしてダンプ用のメソッドを呼ぶサーブレット */
public class DumpServlet extends SimpleMessageReceptionist {
  private final DionHelpChart chart = new DionHelpChart();

  public void init() throws ServletException {
    chart.init(getServletConfig());
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    HttpSession session = request.getSession();
    // The attribute is set before any dump runs, so both session dumps list it.
    session.setAttribute("sessionKey", "sessionValue");
    response.setContentType("text/plain; charset=Shift_JIS");
    PrintWriter out = response.getWriter();
    dumpRequest(request, out);
    dumpSession(request, session, out);
    chart.requestDump(request, out);
    chart.sessionDump(request, session, out);
  }
}

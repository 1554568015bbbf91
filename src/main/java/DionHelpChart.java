/*
 * Runs a yes/no decision chart for choosing a service course across requests, keeping the current
 * step as an Integer under "theUserState" in the HTTP session. Each request reads that step and
 * looks up the next one in the inner class's Yes or No table according to the yesOrNo parameter.
 * It stores the new step, then prints the step's message and Yes/No forms and links whose URLs
 * carry the session id. Steps flagged in finalState are answers, and every table entry for them
 * leads back to step 0. requestDump and sessionDump write request and session details to a given
 * writer.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One instance serves every request, so all per-user progress lives in the session and the shared
 * table is only read.
 */
public class DionHelpChart extends HttpServlet {

  // ユーザの状態遷移を制御するクラス
  public class UserStateControl {

  	/**
  	 * Indexed by step: entries 0 to 7 are questions and 8 to 15 are answers, so the three int
  	 * arrays below must keep the same length of 16.
  	 */
  	String messages[] = new String[] {	// 各ステートに表示するメッセージ
  		"START: あなたのお住まいは\n「DION ADSLコース」の提供エリアですか？",
  		"ご利用の電話回線はアナログ回線ですか？",
  		"NTT東日本・西日本提供の「フレッツ・ADSL」対応\n" 
			+ "DION ADSLコースwith「フレッツ・ADSL」の提供エリアですか？",
  		"ご利用の電話回線はISDN回線ですか？",
  		"毎月の利用時間を決められる倹約派である。",
  		"ISDN回線をアナログ回線に変えてもOK。\n" 
			+ "もしくは新たにアナログ回線を敷く予定",
  		"すでにNTT東日本・西日本提供の\n「フレッツ・ADSL」に申し込んでいる。",
 		"モバイル派？",
  		"ADSLコース[電話共用タイプ]をご利用ください",
  		"ADSLコース[ADSL専用タイプ]をご利用ください",
  		"ADSLコースwith[フレッツ・ADSL]をご利用ください",
  		"今すぐNTT東日本・西日本提供の「フレッツ・ADSL」のお申込を、\n"
			+ "その後ADSLコースwith[フレッツ・ADSL]をご利用ください",
  		"バリバリ「フレッツ・ISDN」コースをご利用ください",
  		"コミコミコースをご利用ください",
  		"マイティコースをご利用ください",
  		"バリバリコースとミニミニコースをご利用ください"
  	};
  	/**
  	 * Example: from step 0, Yes gives 1; from 1, Yes gives 8, whose finalState flag is 1, so
  	 * "ADSLコース[電話共用タイプ]" is shown; from 8 either answer gives 0.
  	 */
  	int nextYesState[] = new int[] {1, 8, 6, 12, 13, 8, 10, 15,
			 0, 0, 0, 0, 0, 0, 0, 0}; 
  			// Yesボタンが押された時のnextステート
  	int nextNoState[] = new int[] {2, 5, 3, 4, 7, 9, 11, 14,
			 0, 0, 0, 0, 0, 0, 0, 0}; 
  			// Noボタンが押された時のnextステート
  	int finalState[] = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,
			 1, 1, 1, 1}; // 最終ステートの判定
  }

  // (dionHelpChartに対する)ユーザの状態遷移を制御するテーブル
  private UserStateControl stateControlTable = new UserStateControl();


  /** Handles the HTTP GET event */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // GET (the anchors) and POST (the forms) share one handler, so both carry the answer the same
    // way.
    performTask(request, response);
  }

  /** Handles the HTTP POST event */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    performTask(request, response);
  }

  /** Returns a String describing this servlet */
  public String getServletInfo() {
    return "DionHelpChart, Version 1.0 by Taro";
  }

  /**
   * Performs the given task, outputting HTML to the given response
   */
  public void performTask(HttpServletRequest request,
			  HttpServletResponse response) {
    // Every failure, checked or not, is rethrown at the end as a RuntimeException so it fits the
    // method's empty throws clause.
    try {
 
      // Kept at 0 and 0 when the session is reset, so the first message is printed without the
      // closing line.
      int theUserState = 0;
      int finalState = 0 ;

      // get session
      HttpSession session = request.getSession(true);
      // 無通信で3000秒を越すとsessionを強制終了
      session.setMaxInactiveInterval(3000);

      // A new session, a session without theUserState (begun on another page), or a request with
      // finalState=true, always starts over at state 0 whatever answer it carries.
      if (session.isNew() || session.getAttribute("theUserState") == null
	  || "true".equals(request.getParameter("finalState"))) {
	// 新しいsession もしくは 最終ステートにおいて
	// ユーザが状態遷移を希望した場合は最初のステートに戻す
	session.setAttribute("theUserState", new Integer(0));
	// The answer parameter is ignored on this path, so a first click always shows the first
	// question.
	theUserState = 0;
      }
      else {
	// 2回目以降のアクセスで
	// ユーザは次の状態へ遷移を要求しているものとして
	
	// 現在のユーザステートを取得
	int previousUserState = 
	  ((Integer)session.getAttribute("theUserState")).intValue();

	// ともかくユーザの選択を取得
	String yesOrNo = request.getParameter("yesOrNo");
	// With no yesOrNo, or a value other than "yes" or "no", theUserState stays 0 and the chart
	// restarts.
	if (yesOrNo != null) {
	  // ユーザのYes/No選択に相応する次のユーザステートを取得
	  if (yesOrNo.equals("yes"))
	    theUserState = stateControlTable.nextYesState [previousUserState];
	  // Both tests run, but only one can match, so the Yes result is never overwritten.
	  if (yesOrNo.equals("no"))
	    theUserState = stateControlTable.nextNoState [previousUserState];
	}

	// ユーザステートをセッションへ保存
	session.setAttribute("theUserState", 
			     new Integer(theUserState));

	// finial か否かのフラグを取得
	finalState = stateControlTable.finalState [theUserState];
      }

      // Set the response type
      response.setContentType("text/html; charset=Shift_JIS");
      
      // javax.servlet.http.Cookie に対して適用
      response.setHeader("Cache-Control", "no-cache=\"set-cookie,set-cookie2\"");

      // Content type and headers are set before the writer is taken so they are included in the
      // response.
      PrintWriter out = response.getWriter();

      // The body sits inside PRE, so the newline characters in the messages appear as line breaks.
      out.println("<HTML>" +
        "<HEAD><TITLE>DION ヘルプチャート(DionHelpChart)");
      out.println("</TITLE></HEAD>" +
        "<BODY><PRE>" +
        "<H1>これでもう迷わなくても大丈夫！\nコース選びヘルプチャート\n" +
        "</H1>");

	// 現在のユーザステート (theUserState) に応じたメッセージを表示
      out.println(stateControlTable.messages [theUserState]);

      // もはや選択の余地無し => 最終ステート
      if (finalState == 1)
	out.println("\n是非DIONにお決めください!!");

      // The forms put the session id into the path with ;jsessionid, so the chart can continue
      // when cookies are off.
      out.println("</PRE>");
      
      // YesとNoボタンを配置
      // POST メソッドで DionHelpChart に渡す
      out.println(
      "<FORM ACTION=\"./DionHelpChart;jsessionid=" + session.getId() +
      "?yesOrNo=yes\" METHOD=\"POST\">" );
      
      out.println("<INPUT TYPE=\"hidden\" NAME=\"jsessionid\" VALUE=\"" +  "\">");
      out.println("<INPUT TYPE=\"submit\" VALUE=\"Yes\"></FORM>");


      // Same as the Yes form except for the answer value in the query string.
      out.println(
	"<FORM ACTION=\"./DionHelpChart;jsessionid=" + session.getId() +
	"?yesOrNo=no\" METHOD=\"POST\">" );

      out.println("<INPUT TYPE=\"hidden\" NAME=\"jsessionid\" VALUE=\"" + "\">");
      out.println("<INPUT TYPE=\"submit\" VALUE=\"No\"></FORM>");

      
      // 「はい」「いいえ」を選択するアンカーを配置
      // GET メソッドで DionHelpChart に渡す
      String url = escapeHtml("http://" + request.getServerName() + ":" +
		    request.getServerPort() + request.getRequestURI()); 
      // The link is built from host, port and request URI with the scheme fixed as http, and
      // escaped before being placed in the attribute.
      out.println(
	"<A HREF=\"" + url + ";jsessionid=" + session.getId() +
	 "?yesOrNo=yes\">はい</A><P>");

      out.println(
        "<A HREF=\"" + url + ";jsessionid=" + session.getId() +
	"?yesOrNo=no\">いいえ</A><P>");

      // Closing the writer ends the response body.
      out.println("</BODY></HTML>");
      out.flush();
      out.close();
      
    } catch(Throwable theException) {
      // The original exception remains available as the cause.
      throw new RuntimeException(theException);
    }
  }

  /** HTML 属性値として出力するための文字参照変換 */
  private static String escapeHtml(String s) {
    // Each of & < > " ' becomes a character reference and everything else is copied. For example,
    // a"b becomes a&quot;b. The buffer grows past its initial length as needed, and a null s
    // throws at s.length().
    StringBuffer buf = new StringBuffer(s.length());
    // Each character is looked at once, so the output is at least as long as the input.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': buf.append("&amp;"); break;
      case '<': buf.append("&lt;"); break;
      case '>': buf.append("&gt;"); break;
      case '"': buf.append("&quot;"); break;
      case '\'': buf.append("&#39;"); break;
      default: buf.append(c);
      }
    }
    // Input with none of the five characters comes back with the same contents.
    return buf.toString();
  }

  /** request dump */
  protected void requestDump(HttpServletRequest request, PrintWriter out)
    throws IOException {

	// Writes plain text lines, so the caller decides where in its page they appear.
	out.println("要求情報：");
	// print reqest info
	out.println("  getAuthType: " + request.getAuthType());
	out.println("  getCharacterEncoding: " + request.getCharacterEncoding());
	out.println("  getContentLength: " + request.getContentLength());
	out.println("  getContentType: " + request.getContentType());
	out.println("  getMethod: " + request.getMethod());
	out.println("  getPathInfo: " + request.getPathInfo());
	out.println("  getPathTranslated: " + request.getPathTranslated());
	out.println("  getProtocol: " + request.getProtocol());
	out.println("  getQueryString: " + request.getQueryString());
	out.println("  getRemoteAddr: " + request.getRemoteAddr());
	out.println("  getRemoteHost: " + request.getRemoteHost());
	out.println("  getRemoteUser: " + request.getRemoteUser());
	out.println("  getRequestURI: " + request.getRequestURI());
	out.println("  getRequestedSessionId: " + request.getRequestedSessionId());
	out.println("  isRequestedSessionIdValid: " +
			request.isRequestedSessionIdValid());
	out.println("  isRequestedSessionIdFromCookie: " +
			request.isRequestedSessionIdFromCookie());
	out.println("  isRequestedSessionIdFromURL: " +
			request.isRequestedSessionIdFromURL());
	out.println("  getScheme: " + request.getScheme());
	out.println("  getServerName: " + request.getServerName());
	out.println("  getServerPort: " + request.getServerPort());

	// getRealPath maps the request URI to a file path through the servlet context, and string
	// concatenation prints a null result as "null".
	ServletContext context = getServletContext();
	out.println("  getRealPath: " + 
		    context.getRealPath(request.getRequestURI()));

	out.println("  getServletPath: " + request.getServletPath());

	out.println();

	out.println("要求パラメタ:");
	// A parameter that is sent more than once prints each of its values on its own line.
	Enumeration parameters = request.getParameterNames();
	while(parameters.hasMoreElements()) {
	  String parameterName = (String) parameters.nextElement();
	  String[] parameterValues = request.getParameterValues(parameterName);
	  out.println("    " + parameterName + ":");
	  for(int i=0; i<parameterValues.length; i++) {
	    out.println("      " + parameterValues[i]);
	  }
	}
	out.println();

	out.println("要求ヘッダのダンプ:");
	// Only the first value of a repeated header is printed, because getHeader returns one value.
	Enumeration headers = request.getHeaderNames();
	while (headers.hasMoreElements()) {
	  String name = (String) headers.nextElement();
	  String value = request.getHeader(name);
	  out.println("  " + name + " : " + value);
	}
	out.println();

	out.println("属性(Attributes):");
	Enumeration attributes = request.getAttributeNames();
	while(attributes.hasMoreElements()) {
	  String attrName = (String) attributes.nextElement();
	  Object value = request.getAttribute(attrName);
	  out.println("  " + attrName + " : " + value.toString());
	}

	out.println();
	out.println("クッキー(Cookies):");

	// getCookies returns null when the request has no cookies, hence the check before the loop.
	Cookie[] cookies = request.getCookies();
	if (cookies != null) {
	  for(int i=0; i<cookies.length; i++) {
	    String name = cookies[i].getName();
	    String value = cookies[i].getValue();
	    out.println("  " + name + " : " + value);
	  }
	}

	out.println();
	out.println("*************");
  }

  /** session dump */
  public void sessionDump(HttpServletRequest request, 
			  HttpSession session, PrintWriter out)
    throws IOException {

	// Unlike requestDump, this prints no closing separator line.
	out.println();
	out.println("セッション情報：");
	out.println("  isRequestedSessionIdValid: " +
			request.isRequestedSessionIdValid());
	out.println("  isRequestedSessionIdFromCookie: " +
			request.isRequestedSessionIdFromCookie());
	out.println("  isRequestedSessionIdFromURL: " + 
			request.isRequestedSessionIdFromURL());

	// The session times are milliseconds since the epoch, shown through Date's local-time
	// toString.
	out.println("  getCreationTime: " + 
			(new Date(session.getCreationTime())).toString());
	out.println("  getId: " + session.getId());
	out.println("  getLastAccessedTime: " + 
			(new Date(session.getLastAccessedTime())).toString());
	// This shows the timeout set in performTask (3000 seconds) when the session came through it.
	out.println("  getMaxInactiveInterval: " +
			session.getMaxInactiveInterval());
	out.println("  属性(Attributes):");

	// Prints every attribute, including theUserState with its current step number.
	Enumeration sessionAttributes = session.getAttributeNames();
	while(sessionAttributes.hasMoreElements()) {
	  String attrName = (String) sessionAttributes.nextElement();
	  Object value = session.getAttribute(attrName);
	  out.println("    " + attrName + " : " + value.toString());
	}
  }
  
}

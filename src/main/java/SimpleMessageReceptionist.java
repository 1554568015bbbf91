/*
 * Accepts a sender, recipient and message from a form, counts visits per session, and hands
 * accepted messages to SimpleMessageManager through session attributes. Each request opens or
 * reuses a session: a new session only gets a greeting and a visit count of 1, while later
 * requests read and re-decode the form parameters. When sender and recipient are both non-empty,
 * the message is stored as "aMessage" and the shared manager is rebound as "aManager", which makes
 * the manager record it. The page then redraws the form, with the sender fixed in a hidden field
 * once known. dumpRequest and dumpSession write diagnostics and are not called from performTask.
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

//Simple Message メッセージ書き込みサービス
public class SimpleMessageReceptionist extends HttpServlet{

  //GETリクエストは、POST処理に追い返す
  public void doGet(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException{
    performTask(request, response);
  }
  //POSTリクエストへの対応
  public void doPost(HttpServletRequest request, HttpServletResponse response)
                     throws ServletException, IOException{
    performTask(request, response);
  }
  //サーブレットの説明（ドキュメント用）
  public String getServletInfo(){
    return "SimpleMessageReceptionist, Version 1.0 by Robin Sample";
  }
  //これが実際の処理
  public void performTask(HttpServletRequest request, HttpServletResponse response){
    try{
      //セッションの準備
      HttpSession httpSession = request.getSession();
      //セッションの期限設定（１時間）
      httpSession.setMaxInactiveInterval(1*60*60);

      // Stays 0 if the session lacks "visitTimes", so the pre-increment below then stores 1.
      int visitTimes=0;//訪問回数のカウント用
      // Empty strings rather than null so the equals checks and form rendering below work on a new
      // session, where parameters are never read.
      String from="";//送信元の名前
      String to="";//相手名の名前
      String message="";//メッセージ
      //レスポンスに対する設定とライタの取り出し
      response.setContentType("text/html; charset=Shift_JIS");
      PrintWriter out = response.getWriter();
      out.println("<HTML><HEAD><TITLE>"+
                  "Simple Message Receptionist</TITLE>");
      //キャッシング抑止を指定
      out.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
      // An Expires value of -1 marks the page as already expired, so the browser fetches the form
      // again instead of showing a cached copy.
      out.println("<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">");

      out.println("</HEAD><BODY><H1>"+
                  "メッセージ受け付けサービス</H1>"+
                  "<PRE>");

      //セッション情報による処理分岐
      if (httpSession.isNew()){
        //新規セッションの場合
        //セッション変数に訪問回数をセットする
        httpSession.setAttribute("visitTimes", new Integer(1));
        // The first request of a session ignores any submitted parameters, so a message sent
        // before the session exists is not accepted.
        out.println("いらっしゃいませ。メッセージを承ります。");
      }
      else {
        //既存セッションの場合
        //セッション変数を訪問回数をカウントアップする
        Integer visitTimesObject = (Integer)httpSession.getAttribute("visitTimes");
        if (visitTimesObject != null) visitTimes = visitTimesObject.intValue();
        // For example, a stored 2 is read, pre-incremented to 3 and stored back.
        httpSession.setAttribute("visitTimes", new Integer(++visitTimes));
        //入力されたパラメータの読み取り
        from = request.getParameter("fromName");
        to = request.getParameter("toName");
        message = request.getParameter("message");
        //パラメータチェック（全部空かどうかだけ）。
        if (from == null) from ="";
        if (to == null) to ="";
        if (message == null) message ="";
 
        // Only sender and recipient are required; an empty message body is accepted.
        if (!from.equals("") && !to.equals("")){
          //日本語（違う言語でも）文字化け対応で文字コード変換
          from = new String(from.getBytes("8859_1"), "Shift_JIS");
          to = new String(to.getBytes("8859_1"), "Shift_JIS");
          message = new String(message.getBytes("8859_1"), "Shift_JIS");
          //メッセージ受け取り
          AMessage aMessage = new AMessage(httpSession, from, to, message, 
                                           new Date(System.currentTimeMillis()));
          //セッション属性に メッセージを登録
          httpSession.setAttribute("aMessage", aMessage);
          //セッション属性に メッセージ管理人 を登録
          //(同じ管理人の再登録ではvalueBoundが呼ばれないので、一度外してから登録する)
          httpSession.removeAttribute("aManager");
          // The manager's valueBound reads "aMessage" from the session during this call, so the
          // message must already be set at this point.
          httpSession.setAttribute("aManager", SimpleMessageManager.simpleMessageManager);
          out.println(escapeHtml(to) + "様へのメッセージは承りました。　"+aMessage.acceptedTime);
          //連続送り防止をここでやるために空文字クリアする
          to ="";
          message="";
        }
        else{
          //パラメータ不足のエラー
          out.println("メッセージが不完全です。修正して送りなおして下さい。");
        }
      }

      out.println("</PRE>");

      //URLエンコーディングをして、セッションを有効化。
      //Cookieを配慮して、URL生成をさせる。
      String requestURL = "http://"+request.getServerName()
                          +":"+request.getServerPort()
                          +request.getRequestURI();
      // encodeURL adds the session ID to the URL when the session is not tracked by cookie, so the
      // next POST returns to the same session.
      requestURL = response.encodeURL(requestURL);

      out.println("　　　*** メッセージをどうぞ ***");
      out.println("<FORM ACTION=\"" + requestURL+"\" METHOD=\"POST\">");
      //送り元の名前の表示・入力

      if (from.equals("")){
        out.println("<BR>あなたのお名前："+
                    "<INPUT TYPE=\"text\" NAME=\"fromName\">");
      }
      else{
        // Once a sender name is known it is shown as text and resent in a hidden field, so this
        // page offers no way to change it.
        out.println("<BR>あなたのお名前： "+escapeHtml(from)+
                    "<INPUT TYPE=\"hidden\" NAME=\"fromName\" VALUE=\""+escapeHtml(from)+"\">");
      }
      //送り先の名前
      out.println("<BR>相手様のお名前："+
                  "<INPUT TYPE=\"text\" NAME=\"toName\" VALUE=\""+escapeHtml(to)+"\">");
      //メッセージ
      out.println("<BR>メッセージ："+
                  "<BR><TEXTAREA NAME=\"message\" ROWS=\"4\" COLS=\"40\"></TEXTAREA>");

      //切り替えボタン
      out.println("<BR><INPUT TYPE=\"submit\" VALUE=\"送る\">");
      out.println("<INPUT TYPE=\"reset\" VALUE=\"やり直す\"></FORM></BODY></HTML>");
      out.flush();
      out.close();
      
      //ストリームのフラッシュ 
      //(出力結果がブラウザ側に到着しないことを避ける)
      response.flushBuffer();
    }
    catch(Throwable theException){
      // performTask declares no checked exceptions, so every failure is rethrown as unchecked.
      throw new RuntimeException(theException);
    }
  }

  //HTML特殊文字のエスケープ
  private static String escapeHtml(String text){
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
               .replace("\"", "&quot;").replace("'", "&#39;");
  }

  //方法に着目した、リクエストの解析の例
protected void dumpRequest(HttpServletRequest request, PrintWriter out) throws IOException{
    // Writes request properties, parameters, headers, attributes and cookies as plain text to out.
    Enumeration parameterNames;

    out.println("要求情報：");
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
    out.println("  isRequestedSessionIdValid: " +request.isRequestedSessionIdValid());
    out.println("  isRequestedSessionIdFromCookie: " +request.isRequestedSessionIdFromCookie());
    out.println("  isRequestedSessionIdFromURL: " +request.isRequestedSessionIdFromURL());
    out.println("  getScheme: " + request.getScheme());
    out.println("  getServerName: " + request.getServerName());
    out.println("  getServerPort: " + request.getServerPort());
    ServletContext sc = getServletContext();
    // getRealPath maps the URI to a filesystem path and may return null, for example when the
    // application is not deployed from a directory.
    out.println("  getRealPath: " + sc.getRealPath(request.getRequestURI()));
    //追加情報　ここから
  	out.println("  getServletPath: " + request.getServletPath());

    //パラメータの取り扱いの例
  	out.println();
	  out.println("要求パラメタ:");
    parameterNames = request.getParameterNames();
    String parameterName;
    while (parameterNames.hasMoreElements()) {
      parameterName = (String) parameterNames.nextElement();
      String[] parameterValues = request.getParameterValues(parameterName);
      //一つのパラメータに複数の値が割り振られている場合の対応
      //(一つのパラメータに対して、複数の値を入力させて、
      //サーブレットに渡すような場合に使う。例えば複数選択可能なリストボックスを
      //作成しそこから選択された項目をサーブレットへ渡す場合。
      out.println("    " + parameterName + ":");
      // Each value is re-decoded from ISO-8859-1 bytes to Shift_JIS, the same way performTask
      // does.
      for(int i=0; i<parameterValues.length; i++){
        //日本語（違う言語でも）文字化け対応で文字コード変換
        String render =new String(parameterValues[i].getBytes("8859_1"),
                                  "Shift_JIS");
        out.println("      " + render);
      }
    }
          
    //HTTPヘッダについて書かれたすべての情報
    out.println();
    out.println("要求ヘッダのダンプ:");
    Enumeration e = request.getHeaderNames();
    while (e.hasMoreElements()) {
      String headerName = (String) e.nextElement();
      String headerValue = request.getHeader(headerName);
      out.println("  " + headerName + " : " + headerValue);
    }
    //属性(Attributes)
    out.println();
    out.println("属性(Attributes):");
    Enumeration attrNames = request.getAttributeNames();
    String attrName;
    while (attrNames.hasMoreElements()) {
      attrName = (String) attrNames.nextElement();
      Object attrValue = request.getAttribute(attrName);
      out.println("  " + attrName + " : " + attrValue.toString());
    }
    //Cookies
    out.println();
    out.println("クッキー(Cookies):");
    Cookie[] cookies = request.getCookies();
    // getCookies returns null when the request carries no cookies, hence the null check before the
    // loop.
    if (cookies != null && cookies.length > 0) {
      for (int i=0; i<cookies.length; i++) {
        String cookieName = cookies[i].getName();
        String cookieValue = cookies[i].getValue();
        out.println("  " + cookieName + " : " + cookieValue);
      }
    }
    out.println();
    out.println("*************");
  }
  //セッションダンプ
public void dumpSession(HttpServletRequest request, HttpSession session,
                          PrintWriter out) throws IOException{
    // Writes the session ID flags, timestamps, timeout and every attribute; the timestamps are
    // milliseconds converted to Date for display.
    out.println();
    out.println("セッション情報：");
    //ID
    out.println("  isRequestedSessionIdValid: " + request.isRequestedSessionIdValid());
    out.println("  isRequestedSessionIdFromCookie: " + request.isRequestedSessionIdFromCookie());
    out.println("  isRequestedSessionIdFromURL: " + request.isRequestedSessionIdFromURL());
    out.println("  getCreationTime: " + new Date(session.getCreationTime()).toString());
    out.println("  getId: " + session.getId());
 	  out.println("  getLastAccessedTime: " +
                new Date(session.getLastAccessedTime()).toString());
  	out.println("  getMaxInactiveInterval: " +
                session.getMaxInactiveInterval());
    //属性(Attributes)
    out.println("  属性(Attributes):");
    Enumeration attrNames = session.getAttributeNames();
    String attrName;
    //属性のループ
    while (attrNames.hasMoreElements()) {
      attrName = (String) attrNames.nextElement();
      Object attrValue = session.getAttribute(attrName);
      // In this application the attributes include "visitTimes", "aMessage" and "aManager", each
      // printed through its own toString.
      out.println("    " + attrName + " : " + attrValue.toString());
    }
  }
}

/*
 * Collects messages submitted through sessions into one shared table and renders them as an HTML
 * list. The init method stores this servlet in a static field so other servlets can bind it as a
 * session attribute. Each binding triggers valueBound, which copies the session's current
 * "aMessage" into a static Hashtable keyed by acceptance time. GET and POST both render the whole
 * table. Both paths need init to have run first, since the table is created there.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SimpleMessageManager extends HttpServlet
                                  implements HttpSessionBindingListener{
  /**
   * Set in init, so it is null until the container initializes this servlet.
   */
  public static SimpleMessageManager simpleMessageManager;//唯一のインスタンス
  /**
   * Keyed by acceptance Date, so a second message with an equal Date replaces the first; Hashtable
   * methods are synchronized, so single reads and writes from concurrent requests don't
   * interleave.
   */
  private static Hashtable messages;   //<Date, AMessage>

  public void init(){
    simpleMessageManager = this;
    messages = new Hashtable();
  }

  public String getServletInfo(){
    return "SimpleMessageManager, Version 1.0 by Robin Sample";
  }

  //セッションに預託される時点でセッション属性として扱われる
  public synchronized void valueBound(HttpSessionBindingEvent event){
    //セッション属性としてのメッセージを参照
    HttpSession httpSession = event.getSession();
    // Reads the message the session holds at binding time, so the caller must set "aMessage"
    // before binding this manager.
    AMessage aMessage = (AMessage)httpSession.getAttribute("aMessage");
    Date acceptedTime = aMessage.acceptedTime;
    messages.put(acceptedTime, aMessage);          
  }
  public synchronized void valueUnbound(HttpSessionBindingEvent event){
    //処理不要
  }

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
  //これが実際の処理
  public void performTask(HttpServletRequest request, HttpServletResponse response){
    try{
      response.setContentType("text/html; charset=Shift_JIS");
      PrintWriter out = response.getWriter();
      out.println("<HTML><HEAD><TITLE>"+
                  "Simple Message Manager");
      out.println("</TITLE></HEAD><BODY><H1>"+
                  "今までに預かったメッセージの一覧です</H1>"+
                  "<PRE>");

      //一覧表つくり
      Enumeration keys = messages.keys();
      // Hashtable enumeration order is not acceptance order, so entries appear in no guaranteed
      // sequence.
      while(keys.hasMoreElements()){
        Date acceptedTime = (Date)keys.nextElement();
        AMessage aMessage = (AMessage)messages.get(acceptedTime);
        out.println();
        // User-entered text is escaped before it goes into the page; the time line below is not,
        // since Date.toString has no markup characters.
        out.println(" 送信者　　： "+ escapeHtml(aMessage.fromName));
        out.println(" 宛先　　　： "+ escapeHtml(aMessage.toName));
        out.println(" メッセージ： "+ escapeHtml(aMessage.message));
        out.println(" 承り時刻　： "+ aMessage.acceptedTime);
      }
      
      out.println("</BODY></HTML>");
      out.flush();
      out.close();
      
      //ストリームのフラッシュ 
      //(出力結果がブラウザ側に到着しないことを避ける)
      response.flushBuffer();
    }
    catch(Throwable theException){
      // Wraps any failure, including an IOException from getWriter, as unchecked because
      // performTask declares no exceptions.
      throw new RuntimeException(theException);
    }
  }

  //HTML特殊文字のエスケープ
  private static String escapeHtml(String text){
    // Null passes through and prints as "null" when concatenated.
    if (text == null) return null;
    // "&" is replaced first so the entities added by later replacements are not escaped again; for
    // example "<" becomes "&lt;", not "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
               .replace("\"", "&quot;").replace("'", "&#39;");
  }
}

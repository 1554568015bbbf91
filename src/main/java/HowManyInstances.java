import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Under SingleThreadModel each instance serves one request at a time, and the container may create
 * several instances to serve parallel requests.
 */
public class HowManyInstances extends HttpServlet implements SingleThreadModel {

  // 本サーブレットの呼び出し回数をカウントするグローバル変数
  static int totalCount = 0;

  // 本サーブレットのインスタンスの呼び出し回数をカウントするインスタンス変数
  int count = 0;

  // すべてのインスタンスを保持するハッシュテーブル
  static Hashtable instances = new Hashtable();

  /** Handles the HTTP GET event */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

    // Call our utility method
    performTask(request, response);
  }

  /** Handles the HTTP POST event */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

    // Call our utility method
    performTask(request, response);
  }

  /** Returns a String describing this servlet */
  public String getServletInfo() {
    return "HowManyInstances, Version 1.0 by Taro";
  }

  /**
   * Performs the given task, outputting HTML to the given response
   */
  public void performTask(HttpServletRequest request,
  			  HttpServletResponse response) {

    try {

      // Set the response type
      response.setContentType("text/html; charset=Shift_JIS");
      PrintWriter out = response.getWriter();
      out.println("<HTML><HEAD><TITLE>HowManyInstances</TITLE></HEAD>");
      out.println("<BODY><H1>HowManyInstancesサーブレット</H1><PRE>");

      /* 本サーブレットの呼び出し回数をカウント */
      count ++;
      out.println("このサーブレットのインスタンス: " + this.toString());
      // Per-instance count. Only one request at a time uses this instance.
      out.println("インスタンス化されてからの呼び出し回数: " + count);
      
      /* インスタンスの数 */
      out.println("コンテナ内のインスタンスの数: " + instances.size());

      /* 
         本サーブレットのすべてのインスタンスがアクセスされた回数をカウント
       */
      synchronized (instances) { totalCount ++; }
      // Static, so it is shared by every instance.
      out.println("インスタンス全部がアクセスされた回数: " + totalCount);
      
      // The 10 second sleep keeps this instance busy, so overlapping requests must wait or go to
      // other instances. The instance count then shows how many exist.
      out.println("</PRE></BODY>");

      // fake some work
      Thread.sleep(10000);
      
      // Clean up
      out.flush();
      out.close();
      response.flushBuffer();

    } catch(Throwable theException) {
      throw new RuntimeException(theException);
    }
  }

  /** Servlet Destroy */
  public void destroy() {

    // インスタンス削除
    instances.remove(this);
    // Removal happens in destroy, so the reported count falls as the container discards instances.
    System.out.println("インスタンス削除: " + this.toString());
    System.out.println("インスタンスの数: " + instances.size());

    super.destroy();
  }

  /** Servlet Initialize */
  public synchronized void init() {

    // インスタンス生成
    instances.put(this, this);
    // The Hashtable is keyed by the instance itself, so each instance appears once.
    System.out.println("インスタンス生成: " + this.toString());
    System.out.println("インスタンスの数: " + instances.size());
    
  }

}

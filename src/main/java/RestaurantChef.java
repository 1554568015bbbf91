/*
 * Runs the kitchen side of the restaurant. A direct request shows or updates today's menu. A
 * request that already carries a Sender request attribute, which only server-side code can set,
 * instead takes the ordered counts off the stock. The menu and a busy flag live in the servlet
 * context and are created once in init, so every servlet in the application shares the same
 * objects. doSetMenu rebuilds the menu from parallel Selections/Stock form arrays and keeps the
 * display order in menu.repertory, while doCook reads parallel Selections/Numbers request
 * attributes.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* 厨房サーブレット
* 本日のメニュー(アイテムと仕込数)を設定する。単価はマスターが設定する。
* ウェイトレスから呼ばれた場合は注文の料理を作り、仕込（残り）数を減らす。
*/

public class RestaurantChef extends HttpServlet {
  //フォームに追加する空欄の行数
  private static final int BLANK_ROWS = 3;

  /**
   *get メソッド
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
    // GET and POST share one path, so query-string and form-body parameters are handled the same
    // way.
    performTask(req, res);
  }

  /**
   *post メソッド
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
    performTask(req, res);
  }

  /**
   *このサーブレットの情報
   */
  public String getServletInfo() {
    return "RestaurantChef, Version 1.0 by Jiro";
  }

  /**
   *アプリケーションスコープ初期化
   *メニューが未作成なら、メニューとメニューの使用権フラッグを作成する
   */
  public void init() {
    // The shared objects are made only when no menu attribute exists yet, so an existing menu and
    // its stock are kept across init calls.
    ServletContext scx = getServletContext();

    //メニュー作成
    if (scx.getAttribute("menu") == null) {
      RestaurantMenu	menu  = new RestaurantMenu();
      scx.setAttribute("menu",menu);
      // The busy flag is created only together with a new menu, so the two appear in the context
      // as a pair.
      RestaurantMenuBusyFlag	busyFlag  = new RestaurantMenuBusyFlag();
      scx.setAttribute("menuBusyFlag",busyFlag);
    }
  }

  /**
   *リクエスト属性Senderの有無で処理を分ける
   *・なし：本日のメニューの設定画面
   *・あり：ウェイトレスからの呼び出し（注文の料理を作る）
   */
  public void performTask(HttpServletRequest req, HttpServletResponse res) {
    // performTask declares no checked exceptions, so any Throwable is rethrown wrapped in a
    // RuntimeException and left to the container.
    try{
    // Sender is a request attribute, not a parameter, so nothing in the query string can switch a
    // browser request to the cooking path.
    if (req.getAttribute("Sender")==null)
    {//パターンA：メニュー設定
      this.doSetMenu(req, res);
    }else{//パターンB：ウェイトレスから
      this.doCook(req, res);
    }
    } catch(Throwable theException){throw new RuntimeException(theException);}
  }

  public void doSetMenu(HttpServletRequest req, HttpServletResponse res){
    try {
	//レスポンスメタデータの最初の部品
	res.setContentType("text/html; charset=Shift_JIS");
	//キャッシュの無視
	res.setHeader("Cache-Control", "no-cache");
	// The writer is taken only after setContentType, so it encodes with Shift_JIS; once getWriter
	// has run, a later charset setting would no longer apply.
	PrintWriter out = res.getWriter();
	out.println("<HTML><HEAD><TITLE>Restaurant Chef</TITLE>");
	out.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
	out.println("</HEAD><BODY><H1>本日のメニューの設定</H1>");

	ServletContext	scx  = getServletContext();
	RestaurantMenu	menu = (RestaurantMenu)scx.getAttribute("menu");

	StringBuffer		url=new StringBuffer("http://");
	url.append(req.getServerName()).append(":").append(req.getServerPort())
		.append(req.getRequestURI());

	String stockString[],selectedItem[];
	selectedItem=req.getParameterValues("Selections");
	stockString=req.getParameterValues("Stock");
	// The menu is updated only when both arrays were sent; otherwise the entry form is shown. Rows
	// pair by index and the shorter array bounds the loop, so a Selections value with no matching
	// Stock is dropped.
	if (selectedItem!=null && stockString!=null) {//設定パラメータを処理する
	  //空欄の行は飛ばして、メニューの表示順を作る
	  Vector names=new Vector();
	  // The old menu is emptied first, so items left out of the form disappear and each stock
	  // value replaces the previous one rather than adding to it.
	  menu.clear();
	  for (int idx=0;idx < selectedItem.length && idx < stockString.length;idx++) {
		String selection=selectedItem[idx].trim();
		// Blank or all-space names are skipped, which drops the empty rows the form always sends,
		// so they never reach the menu or the repertory.
		if (selection.length()==0) continue;
		RestaurantMenuItem item=new RestaurantMenuItem();
		item.selection=selection;
		try {
		  // Text that is not an integer gives stock 0, and negative integers are kept as typed.
		  // For example, Curry/5, blank/blank, Salad/many gives Curry 5 and Salad 0.
		  item.stock=Integer.valueOf(stockString[idx].trim()).intValue();
		}catch(NumberFormatException e) {item.stock=0;}
		menu.addMenuItem(item);
		// names records the order of entry, and that order becomes the repertory that both display
		// loops follow.
		names.addElement(selection);
	  }
	  String[] repertory=new String[names.size()];
	  names.copyInto(repertory);
	  menu.repertory=repertory;
	  //上書き保存
	  scx.setAttribute("menu",menu);

	  //本日のメニューを表示（変更は再度入力を促す）
	  out.println("本日のメニューです.　変更は再度入力してください<BR>");
	  out.println("<TABLE><TR><TH>アイテム</TH><TH>仕込数</TH></TR>");
	  // Each row is fetched by name from the menu that was just filled, so the table shows the
	  // trimmed names and parsed stock values that were actually stored.
	  for (int idx=0;idx<repertory.length;idx++) {
		RestaurantMenuItem item=menu.getItem(repertory[idx]);
		out.println(new StringBuffer("<TR><TD>").append(escapeHtml(item.selection))
			.append("</TD><TD ALIGN=\"right\">").append(item.stock).append("</TD></TR>").toString());
	  }
	  out.println(new StringBuffer("</TABLE><FORM ACTION=\"")
				  .append(url).append("\" METHOD=\"GET\">").toString());
	  out.println("<INPUT TYPE=\"submit\" VALUE=\"メニュー変更\"></FORM></BODY></HTML>");
	}else{//入力フォームを表示（今のメニューと空欄の行）
	  out.println(new StringBuffer("<FORM ACTION=\"")
		  .append(url).append("\" METHOD=\"POST\">").toString());
	  out.println("<TABLE><TR><TH>アイテム</TH><TH>仕込数</TH></TR>");
	  // Before the first setting, repertory is null and rows is 0, so the form shows only the
	  // empty rows.
	  String[] repertory=menu.repertory;
	  int rows=(repertory==null ? 0 : repertory.length);
	  // The form shows the current items and then BLANK_ROWS empty rows for new ones; with two
	  // items that is 2+3=5 rows, the first two filled in.
	  for (int idx=0;idx<rows+BLANK_ROWS;idx++) {
		String selection="";
		String stock="";
		if (idx<rows) {
		  RestaurantMenuItem item=menu.getItem(repertory[idx]);
		  // The name goes inside a double-quoted VALUE attribute, so escaping the quote keeps a
		  // name such as 5" pizza from ending the attribute early.
		  selection=escapeHtml(item.selection);
		  stock=String.valueOf(item.stock);
		}
		out.println(new StringBuffer("<TR><TD><INPUT TYPE=\"text\" NAME=\"Selections\" VALUE=\"")
			.append(selection).append("\"></TD>").toString());
		out.println(new StringBuffer("<TD><INPUT TYPE=\"text\" MAXLENGTH=\"5\" NAME=\"Stock\" VALUE=\"")
			.append(stock).append("\"></TD></TR>").toString());
	  }
	  out.println("</TABLE>");
	  out.println("<INPUT TYPE=\"reset\" VALUE=\"リセット\">");
	  out.println("<INPUT TYPE=\"submit\" VALUE=\"送信\">");
	  out.println("</FORM></BODY></HTML>");
	}
	// The writer is flushed and closed only after the whole page, form or table, has been written.
	out.flush();
	out.close();
	}
	catch(Throwable theException){throw new RuntimeException(theException);}
  }

  /**
   *ウェイトレスから呼ばれた場合の処理
   *注文の数だけ料理を作り、仕込（残り）数を減らす
   */
  public void doCook(HttpServletRequest req, HttpServletResponse res){
    try {
	  ServletContext scx  = getServletContext();

	  PrintWriter out = res.getWriter();

	  RestaurantMenu  menu;
	  RestaurantMenuItem item;
	  int numberOfTheSelection[];

	  // Selections and Numbers are parallel arrays put on the request by the caller and paired by
	  // index. Rows with a count of 0 are skipped and print nothing.
	  menu = (RestaurantMenu)scx.getAttribute("menu");
	  String [] selections=(String [])req.getAttribute("Selections");

	  //注文数を読み込む
	  numberOfTheSelection=(int [])req.getAttribute("Numbers");
	  for(int idx=0;idx<selections.length;idx++) {
		if(numberOfTheSelection[idx]!=0) {
		  item = menu.getItem(selections[idx]);
		  // The count is subtracted in place on the item that is shared through the context; no
		  // stock check is made here.
		  item.stock -= numberOfTheSelection[idx];
		  out.println(new StringBuffer(escapeHtml(selections[idx])).append(" を ")
			  .append(numberOfTheSelection[idx]).append(" つお作りしました（シェフ）<BR>").toString());
		}
	  }
	  // The same menu object is stored back; its items were already changed in place by the loop.
	  this.getServletContext().setAttribute("menu",menu);
    }catch(Throwable theException){throw new RuntimeException(theException);}
  }

  //HTMLに出力する文字列の特殊文字を置き換える
  private static String escapeHtml(String text) {
	// Only &, <, > and " are replaced, one character at a time, so a<b&"c becomes
	// a&lt;b&amp;&quot;c. Single quotes pass through unchanged, and attribute values on these
	// pages use double quotes.
	StringBuffer escaped=new StringBuffer();
	for (int idx=0;idx<text.length();idx++) {
	  char c=text.charAt(idx);
	  switch (c) {
		case '&': escaped.append("&amp;"); break;
		case '<': escaped.append("&lt;"); break;
		case '>': escaped.append("&gt;"); break;
		case '"': escaped.append("&quot;"); break;
		default: escaped.append(c);
	  }
	}
	return escaped.toString();
  }
}

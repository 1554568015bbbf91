/*
 * Serves the price-setting page for the shared menu and, when included by the waitress servlet,
 * reports orders that exceed stock. The menu and a busy flag live in the servlet context under
 * "menu" and "menuBusyFlag"; init creates both when absent, and the waitress servlet's init does
 * the same. A direct request runs in two session stages: the first shows a form of stock and
 * prices and takes the busy flag, and the second stores the posted prices, shows the result and
 * frees the flag. A request carrying the "Sender" attribute skips that flow and only writes
 * shortage lines and a retry notice into the including page.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* マスターサーブレット
* 本日のメニューの在庫数と単価を表示し、単価を設定する。
* ウェイトレスから呼ばれた場合は在庫不足を知らせる。
*/

public class RestaurantMaster extends HttpServlet {
  /**
   *get メソッド
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
         throws ServletException, IOException {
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
    ServletContext scx = getServletContext();

    //メニュー作成
    if (scx.getAttribute("menu") == null) {
      // The flag is created only together with a new menu, so a context that already holds a menu
      // keeps its existing flag.
      RestaurantMenu	menu  = new RestaurantMenu();
      scx.setAttribute("menu",menu);
      RestaurantMenuBusyFlag	busyFlag  = new RestaurantMenuBusyFlag();
      scx.setAttribute("menuBusyFlag",busyFlag);
    }
  }

  /**
   *リクエスト属性Senderの有無で処理を分ける
   *・なし：メニューの価格設定画面
   *・あり：ウェイトレスからの呼び出し（在庫不足の通知）
   */
  public void performTask(HttpServletRequest req, HttpServletResponse res) {
    // Any failure, checked or not, is rethrown as a RuntimeException so that doGet and doPost need
    // not declare it.
    try{
    // The waitress sets "Sender" before including this servlet, and a client cannot set request
    // attributes, so this attribute alone picks the mode.
    if (req.getAttribute("Sender")==null)
    {//パターンA：価格設定
      this.doEditMenu(req, res);
    }else{//パターンB：ウェイトレスから
      this.doCustomerService(req, res);
    }
    } catch(Throwable theException){throw new RuntimeException(theException);}	
  }

  public void doEditMenu(HttpServletRequest req, HttpServletResponse res){
    try {
	HttpSession			session;
	ServletContext	scx;
	Enumeration			selections;

	session=req.getSession();
	// An idle master session lasts an hour, much longer than the waitress's 300 seconds.
	session.setMaxInactiveInterval(3600);
	
	//レスポンスメタデータの最初の部品
	res.setContentType("text/html; charset=Shift_JIS");
	//キャッシュの無視
	res.setHeader("Cache-Control", "no-cache");
	PrintWriter out = res.getWriter();
	out.println("<HTML><HEAD><TITLE>Restaurant Master</TITLE>");
	out.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
	//レスポンスメタデータの二番目の部品	
	out.println("</HEAD><BODY><H1>本日のメニューの価格設定</H1><PRE>");

	//アプリケーションオブジェクトとセッションオブジェクトの取得
	scx  = getServletContext();

	RestaurantMenuBusyFlag	busyFlag=null;
	RestaurantMenu			menu=null;
	String					masterSessionStage=null;

	// Menu and flag come from the context and are shared by every session of both servlets; the
	// stage belongs to this session only.
	menu = (RestaurantMenu)scx.getAttribute("menu");
	masterSessionStage=(String)session.getAttribute("masterSessionStage");
	busyFlag = (RestaurantMenuBusyFlag)scx.getAttribute("menuBusyFlag");

	// The form target is rebuilt from server name, port and request URI with an http scheme, so it
	// posts back to this servlet; the query string is not kept.
	StringBuffer		url=new StringBuffer("http://");
	url.append(req.getServerName()).append(":").append(req.getServerPort())
		.append(req.getRequestURI());

	// A new session or a missing stage means a first visit, and "second" means prices were just
	// saved, so the form is offered again; only stage "first" goes on to save posted prices.
	if ((session.isNew()||masterSessionStage==null||masterSessionStage=="second"))
	{//セッション最初の実行、または設定後の再入力：入力フォームを表示
	  session.setAttribute("masterSessionStage","first");
	  
	  //メニュー使用の権利を取得する
	  while (busyFlag.isBusyFlagOn() ){ busyFlag.freeBusyFlag();
		// Sleeps 250 ms between checks of the flag; an interrupt is ignored and the loop checks
		// again.
		try{
		  Thread.sleep(250);
		}catch(InterruptedException e){};
	  }
	  //ビジーフラッグオン
	  busyFlag.getBusyFlag();

	  out.println("単価を記入");
	  out.println("</PRE>");

	  String newUrlSessionID = res.encodeURL(url.toString());
	  // Without a session cookie the ID is appended as ";jsessionid=", replacing the encodeURL
	  // result, so the posted form reaches the same session and its stage.
	  if (!req.isRequestedSessionIdFromCookie())
		newUrlSessionID = url.append(";jsessionid=").append(session.getId()).toString();
	  out.println(new StringBuffer("<FORM ACTION=\"")
		  .append(newUrlSessionID).append("\" METHOD=\"POST\">").toString());
	  
	  out.println("<TABLE><TR><TH>アイテム</TH><TH>仕込（残り）数</TH><TH>単価</TH></TR>");
	  //メニューの表示順に沿って、本日の仕込値段を記入
	  String[] repertory=menu.repertory;

	  RestaurantMenuItem item;
	  if (repertory!=null) {
		// For each name in repertory order every key is scanned and the matching item is printed;
		// a name with no item prints nothing, and an item missing from repertory is never shown.
		for(int idx=0;idx<repertory.length;idx++) {
		  for (selections=menu.keys(); selections.hasMoreElements(); ) {
			String selection=(String)selections.nextElement();
			item = menu.getItem(selection);
			if (repertory[idx].equals(item.selection)) {
			  // The hidden Selections field and the Price box are written in the same order, so
			  // the posted arrays pair by index.
			  out.println(new StringBuffer("<INPUT TYPE=\"hidden\" NAME=\"Selections\" VALUE=\"")
				  .append(item.selection).append("\">").toString()
				  );
			  out.println(new StringBuffer("<TR><TD>").append(item.selection).append("</TD><TH>")
				  .append(item.stock).append("</TH>").toString()
				  );
			  out.println(new StringBuffer("<TD><INPUT TYPE=\"text\" MAXLENGTH=\"5\" NAME=\"Price\" VALUE=\"")
				  .append(item.price).append("\"></TD></TR>").toString()
				  );
			}
		  }
		}
	  } else {
	  out.println("<TR><TD>シェフがメニューを未設定です</TD></TR>");
	  }

	  out.println("</TABLE>");
	  out.println("<INPUT TYPE=\"reset\" VALUE=\"リセット\">");
	  out.println("<INPUT TYPE=\"submit\" VALUE=\"送信\">");
	  out.println("</FORM></BODY></HTML>");
	}else{//値段設定パラメータを処理する
	  // The stage is set before parsing, so the next request from this session goes back to the
	  // form even if this update fails.
	  session.setAttribute("masterSessionStage","second");
	  RestaurantMenuItem	 item;

	  //値段パラメーターの取得と処理
	  String priceString[],selectedItem[];
	  priceString=req.getParameterValues("Price");
	  selectedItem=req.getParameterValues("Selections");
	  // When no Selections are posted, prices stay as they were and only the table is shown.
	  if (selectedItem!=null)
	  {
		int itemPrice;
		// Price and Selections are matched by index, so both arrays must have equal length.
		// Example: Selections [A, B] with Price ["300", "x"] sets A to 300 and B to 0, because
		// text that does not parse as an integer becomes 0.
		for (int idx=0;idx < priceString.length;idx++) {
		  item = menu.getItem(selectedItem[idx]);
		  if (item==null) continue;//メニューにないアイテムは飛ばす
		  try {
			itemPrice= Integer.valueOf(priceString[idx]).intValue();
		  }catch(NumberFormatException e) {itemPrice=0;}
		  item.price  = itemPrice;
		  // The item is put back under its own selection name, replacing the entry it was read
		  // from.
		  menu.addMenuItem(item);
		}
	  
		//上書き保存
		scx.setAttribute("menu",menu);
	  }
	  //本日のメニューを表示（変更後もう一度入力を促す）
	  out.println("<BODY>本日の設定価格です.　変更は再度入力してください<BR>");
	  out.println("<TABLE><TR><TH>アイテム</TH><TH>仕込数</TH><TH>単価</TH></TR>");

	  menu = (RestaurantMenu)scx.getAttribute("menu");
	  String[] repertory=menu.repertory;
	  if (repertory!=null) {
		for(int idx=0;idx<repertory.length;idx++) {
		  for (selections=menu.keys(); selections.hasMoreElements(); ) {
			String selection=(String)selections.nextElement();
			item = menu.getItem(selection);
			if (repertory[idx].equals(item.selection)) {
			  out.println(new StringBuffer("<TR><TD>").append(item.selection).append("</TD><TD ALIGN=\"right\">")
				  .append(item.stock).append("</TD><TD ALIGN=\"right\">")
				  .append(item.price).append("</TD></TR>").toString());
			}
		  }
		}
	  }else{
	  out.println("<TR><TD>シェフがメニューを未設定です</TD></TR>");
	  }
	  // This GET form carries no fields; the session's "second" stage is what makes the next
	  // request show the price form.
	  out.println(new StringBuffer("</TABLE><FORM ACTION=\"")
				  .append(url).append("\" METHOD=\"GET\">").toString());
	  out.println("<INPUT TYPE=\"submit\" VALUE=\"設定価格変更\"></FORM></BODY></HTML>");
	  //busyFlagの開放
	  busyFlag.freeBusyFlag();
	}
	out.flush();
	out.close();
	}
	catch(Throwable theException){throw new RuntimeException(theException);}
  }

  /**
   *ウェイトレスから呼ばれた場合の処理
   *在庫数を超えた注文について、おつくりできる数を知らせ、注文のやり直しを促す
   */
    public void doCustomerService(HttpServletRequest req, HttpServletResponse res){
    // Output goes into the including response, so no content type or page header is set here; the
    // waitress has already written them.
    try {
	  ServletContext scx  = getServletContext();

	  PrintWriter out = res.getWriter();
	  
	  RestaurantMenu  menu;
	  RestaurantMenuItem item;
	  int numberOfTheSelection[];

	  menu = (RestaurantMenu)scx.getAttribute("menu");
	  // Selections is a String array and Numbers an int array, both set by the waitress and paired
	  // by index.
	  String [] selections=(String [])req.getAttribute("Selections");
	  
	  //注文数を読み込む
	  numberOfTheSelection=(int [])req.getAttribute("Numbers");
	  for(int idx=0;idx<selections.length;idx++) {
		// Zero counts are skipped, and the waitress sets the count to 0 for any item absent from
		// the menu.
		if(numberOfTheSelection[idx]!=0) {
		  item = menu.getItem(selections[idx]);
		  // Example: stock 2 and an order of 5 prints the item name followed by "は 2しかおつくりできません".
		  if (item.stock<numberOfTheSelection[idx]) {
			//在庫不足
			out.println(new StringBuffer(escapeHtml(selections[idx])).append(" は ")
				.append(item.stock).append("しかおつくりできません<BR>").toString());
		  }
		}
	  }
	  out.println("ご注文をやり直してください（マスター）<BR>");
	  this.getServletContext().setAttribute("menu",menu);
    }catch(Throwable theException){throw new RuntimeException(theException);}
  }

  //HTMLに出力する文字列の特殊文字を置き換える
  private static String escapeHtml(String text) {
	// Replaces &, <, > and double quotes with entities and copies every other character, so a&<b
	// becomes a&amp;&lt;b; single quotes are left as they are.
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

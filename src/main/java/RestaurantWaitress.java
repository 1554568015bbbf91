/*
 * Takes orders against the shared menu in two session stages, bracketed by the busy flag kept in
 * the servlet context. A first visit marks the session "first", takes the flag and shows an order
 * form in repertory order. A posted form is parsed into request attributes, totalled and checked
 * against stock. Any excess includes the master servlet, which lists the shortages, and the form
 * is shown again with the flag still held. Otherwise the chef servlet is included, the flag is
 * freed, the stage becomes "second" and the bill is shown; an empty menu or a missing repertory
 * yields only an apology.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* ウェイトレスから注文をとるサーブレット
* form(メニュー)を表示し注文数を受け取る。在庫数を超える注文があった場合には、
* マスターサーブレットを呼び、もう一度メニューを表示して注文数の見直しを行う。問題なければ、
* 厨房サーブレット(RestaurantChef)を呼び、合計金額を表示する。
*/

public class RestaurantWaitress extends HttpServlet {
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
   *メニューを表示する
   */
  public void getOrder(PrintWriter out,HttpServletRequest req,HttpServletResponse res,
									RestaurantMenu menu,HttpSession session){
	// Callers reach this only after checking that repertory is non-null, which the loop below
	// needs.
	RestaurantMenuItem	item;
	Enumeration			selections;

	out.println("<BR>メニューをどうぞ<BR>");
	//フォーム作成
	StringBuffer		url=new StringBuffer("http://");
	url.append(req.getServerName()).append(":").append(req.getServerPort())
		.append(req.getRequestURI());
	// Without a session cookie the ID is appended as ";jsessionid=", so the posted order returns
	// to the same session and its stage.
	String  newUrlSessionID = res.encodeURL(url.toString());
	if (!req.isRequestedSessionIdFromCookie())
	  newUrlSessionID = url.append(";jsessionid=").append(session.getId()).toString();
	out.println(new StringBuffer("<FORM ACTION=\"")
				.append(newUrlSessionID).append("\" METHOD=\"POST\">").toString());
	
	out.println("<TABLE><TR><TH>本日のセレクション</TH><TH>値段</TH><TH>ご注文数</TH></TR>");
	//メニューの表示順に沿って、本日のセレクションと値段を表示

	String[] repertory=menu.repertory;
	// Each repertory name is matched against every key, so an item missing from repertory is never
	// offered.
	for(int idx=0;idx<repertory.length;idx++) {
	  for (selections=menu.keys(); selections.hasMoreElements(); ) {
		String selection=(String)selections.nextElement();
		item = menu.getItem(selection);
		if (repertory[idx].equals(item.selection)) {
		  // The hidden Selections field and the Number box are written in the same order, so the
		  // posted arrays pair by index.
		  out.println(new StringBuffer("<INPUT TYPE=\"hidden\" NAME=\"Selections\" VALUE=\"")
			  .append(item.selection).append("\">").toString()
			  );
		  out.println(new StringBuffer("<TR><TD>").append(item.selection).append("</TD><TD>")
			  .append(item.price).append("</TD>").toString()
			  );
		  // MAXLENGTH 2 limits entry in the browser to two characters, but the server still parses
		  // whatever text arrives.
		  out.println("<TD><INPUT TYPE=\"text\" MAXLENGTH=\"2\" NAME=\"Number\" VALUE=\"\"></TD></TR>");
		}
	  }
	}
 	out.println("</TABLE>");

	out.println("<INPUT TYPE=\"reset\" VALUE=\"リセット\">");
	out.println("<INPUT TYPE=\"submit\" VALUE=\"送信\"></FORM>");
  }
  /**
   *このサーブレットの情報
   */
  public String getServletInfo() {
    return "RestaurantWaitress, Version 1.0 by Jiro";
  }

  /**
   *アプリケーションスコープ初期化
   *メニューが未作成なら、メニューとメニューの使用権フラッグを作成する
   */
  public void init() {
    ServletContext	scx = getServletContext();

    //メニューオブジェクト作成
    if (scx.getAttribute("menu") == null) {
      RestaurantMenu	menu  = new RestaurantMenu();
      scx.setAttribute("menu",menu);
	  RestaurantMenuBusyFlag	busyFlag  = new RestaurantMenuBusyFlag();
	  scx.setAttribute("menuBusyFlag",busyFlag);
    }
  }

  /**
   *getメソッド、Postメソッド 共通実行内容
   *セッションがnewかどうかとセッションのwaitressSessionStageを見て、
   *・第一回目の実行の場合：メニュー使用権を取得してメニュー表示
   *・第二回目の実行の場合：注文を受け取り、マスターまたは厨房のサーブレットを呼ぶ
   *のそれぞれの処理を行う
   */
    public void performTask(HttpServletRequest req, HttpServletResponse res) {
     try{
	ServletContext	scx;
	scx  = this.getServletContext();

	//レスポンスメタデータの最初の部品
	res.setContentType("text/html; charset=Shift_JIS");
	//キャッシュの無視
	res.setHeader("Cache-Control", "no-cache");
	HttpSession			session;

	session=req.getSession();
	String			waitressSessionStage=null;
	waitressSessionStage=(String)session.getAttribute("waitressSessionStage");
	// An idle order session expires after 300 seconds, so a later post starts a new session and is
	// handled as a first visit.
	session.setMaxInactiveInterval(300);

	PrintWriter		out = res.getWriter();
	out.println("<HTML><HEAD><TITLE>Restaurant Waitress</TITLE>");
	out.println("<META HTTP-EQUIV=\"pragma\" CONTENT=\"no-cache\">");
	out.println("<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">");
	out.println("</HEAD><BODY><H1>レストラン・クレス</H1><BR>");

	//メニューの取得
	RestaurantMenuBusyFlag	busyFlag=null;
	// These are the same context objects the master servlet reads and updates.
	RestaurantMenu			menu = (RestaurantMenu)scx.getAttribute("menu");
	busyFlag = (RestaurantMenuBusyFlag)scx.getAttribute("menuBusyFlag");

	
	RestaurantMenuItem	item;
	//メニューが未設定状態の場合にはエラー処理（外部に訴えかけ、立ち去る）
	if (!menu.isEmpty() && menu.repertory!=null) {
	  //セッションの状態によって処理分けする
	  if (!session.isNew() && waitressSessionStage!=null && waitressSessionStage!="second") {
		//パターンＡ：メニュー表示後の注文
		//注文と注文数をセット
		
		req.setAttribute("Sender","Waitress");
		// The "Sender" attribute set above makes an included master servlet report shortages
		// instead of showing its price form.
		String numberString[],selectedItem[];
		numberString=req.getParameterValues("Number");
		// An order needs at least one Number value and a Selections array; otherwise the form is
		// shown again.
		if(numberString!=null && numberString.length!=0 && req.getParameterValues("Selections")!=null) {//注文数とアイテムが送られてきた場合
		  int orderNumber[]=new int[numberString.length];//新しい注文予定数量
		  selectedItem=req.getParameterValues("Selections");
		  // Each count is parsed as an integer, and negative, empty or non-numeric text becomes 0.
		  // Example: ["3", "-1", "ab"] gives [3, 0, 0].
		  for (int idx=0;idx < numberString.length;idx++) {
			try {
			  orderNumber[idx]= Integer.valueOf(numberString[idx]).intValue();
			  if(orderNumber[idx]<0) throw new NumberFormatException();
			}catch(NumberFormatException e){orderNumber[idx]=0;}
		  }//for
		  // The parsed arrays travel as request attributes so an included servlet can read them
		  // without parsing again.
		  req.setAttribute("Selections",selectedItem);
		  req.setAttribute("Numbers",orderNumber);

		  //合計の価格を計算
		  int totalAmount=0;
		  // Selections and counts pair by index, so both arrays must have equal length.
		  for(int idx=0;idx<selectedItem.length;idx++) {
			//メニューにないアイテムの注文は0
			if(menu.getItem(selectedItem[idx])==null) orderNumber[idx]=0;
			if(orderNumber[idx]!=0) {
			  out.println(new StringBuffer(escapeHtml(selectedItem[idx])).append(" を ")
				  .append(orderNumber[idx]).append("<BR>").toString());
			  item = menu.getItem(selectedItem[idx]);
			  // The total adds count times unit price for each known item. Example: 2 at 500 and 1
			  // at 300 give 1300.
			  totalAmount +=orderNumber[idx] * item.price;
			  // One short item is enough to send the whole order back for rework.
			  if (item.stock<orderNumber[idx]) {
				//在庫を超える注文
				req.setAttribute("Cause","toMuchOrder");
			  }
			}
		  }//for

		  out.println("ご注文頂きました（ウェイトレス）<BR>");

		  // On rework the stage stays "first" and the flag stays held, so the next post is again
		  // handled as an order.
		  if(req.getAttribute("Cause")=="toMuchOrder") {
			//もう一度注文を受け直す
			//注文異常をマスターに渡しに行く
			RequestDispatcher rd = scx.getRequestDispatcher("/servlet/RestaurantMaster");
			rd.include(req, res);
			out.println("もう一度メニューをどうぞ（ウェイトレス）<BR>");
			this.getOrder(out,req,res,menu,session);
			//メニュー使用権は保持したまま
		  } else {
			//厨房サーブレットで料理を作る
			RequestDispatcher rd = scx.getRequestDispatcher("/servlet/RestaurantChef");
			rd.include(req, res);
			// Stage "second" makes the next request from this session start over at the form and
			// take the flag again.
			session.setAttribute("waitressSessionStage","second");
			  //busyFlagの開放
			busyFlag.freeBusyFlag();

			//合計金額の表示
			out.println("お食事をごゆっくりどうぞ（ウェイトレス）<BR>");
			out.println(new StringBuffer("ご会計は").append(totalAmount)
					.append("円になります、またお越しください（ウェイトレス）").toString());
			StringBuffer		url=new StringBuffer("http://");
			url.append(req.getServerName()).append(":").append(req.getServerPort())
			.append(req.getRequestURI());
			// This GET form carries no order fields, and the "second" stage sends it to the
			// first-visit branch.
			out.println(new StringBuffer("<FORM ACTION=\"").append(url).append("\" METHOD=\"GET\">").toString());
			out.println("<INPUT TYPE=\"submit\" VALUE=\"新規顧客ご来店\"></FORM>");    
		  }
		}
		else{
		  out.println("申し訳ありません、もう一度注文をお願いします<BR>");
		  this.getOrder(out,req,res,menu,session);//メニュー使用権は保持したまま
		}
	  } else {
		//パターンＢ：セッションが一回目の場合
		//メニュー使用権取得と処理
		session.setAttribute("waitressSessionStage","first");
		// The flag taken here is freed only after a successful order; a rework or a retry keeps
		// it.
		busyFlag.getBusyFlag();
		this.getOrder(out,req,res,menu,session);
	  }//else	  
	}else{//パターン エラーメニューが未設定の場合
	  out.println("申し訳ありません、開店の用意が出来ておりません。またお越しください。");
	  out.println("<BR>");
	}
    out.println("</BODY></HTML>");
	out.flush();
	out.close();
	} catch(Throwable e){throw new RuntimeException(e);}
  }

  //HTMLに出力する文字列の特殊文字を置き換える
  private static String escapeHtml(String text) {
	// Uses the same mapping as the master's copy: &, <, > and double quotes become entities, so an
	// item name such as x<y prints as x&lt;y.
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

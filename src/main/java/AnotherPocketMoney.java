/*
 * Lets a visitor ask for money from a shared balance and shows the result as an HTML page with a
 * form for the next request. init fetches the single AnotherPocket instance that getInstance hands
 * to every caller. performTask reads needMoney, deducts it when the balance covers it, and prints
 * the amounts before and after. It then writes a POST form back to the same URI. A request that
 * opens a new session skips the deduction and only shows the balance and form.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * AnotherPocketMoneyサーブレット。
 * お母さんの財布から、要求された金額を出します。
 */
public class AnotherPocketMoney
	extends	HttpServlet
{
	AnotherPocket mother_sPocketMoney; //お母さんの財布

	// doGetメソッド
	public void doGet(
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		performTask(request, response);
	}


	// doPostメソッド
	public void doPost(
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {
		performTask(request, response);
	}


	// サーブレットのバージョンを返すメソッド
	public String getServletInfo() {
		return "AnotherPocketMoney, Version 1.0 by Hanako";
	}


	public void init(){
		if(mother_sPocketMoney == null){
			mother_sPocketMoney = AnotherPocket.getInstance();
		}
	}

	// タスクの実行を行うメソッド
	public void performTask(
		HttpServletRequest request,
		HttpServletResponse response
	) {
		try {
			//　セッションを取得する
			HttpSession session = request.getSession();

			//　出力タイプの設定
			response.setContentType("text/html; charset=Shift_JIS");
			response.setHeader("Cache-Control",
							   "no-cache=\"set-cookie,set-cookie2\"");

			//　出力オブジェクトの生成
			PrintWriter out = response.getWriter();
			out.println("<HTML><HEAD><TITLE>AnotherPocketMoney");
			out.println("</TITLE></HEAD><BODY><H1>AnotherPocketMoney</H1><PRE>");

			//　初回アクセスでなければ要求を処理する
			if(!session.isNew()) {

				//　要求金額を取得する
				int deduct = 0;
				try{
					// A missing, non-numeric or negative needMoney throws NumberFormatException,
					// which is swallowed and leaves deduct at 0, so the request still passes the
					// balance check but takes nothing.
					int requested = Integer.valueOf(request.getParameter("needMoney")).intValue();
					if(requested < 0){
						throw new NumberFormatException();
					}
					deduct = requested;
					out.println(deduct+"円の要求");
				}catch(NumberFormatException nfe){}

				if(mother_sPocketMoney.balance()>=deduct){

					// With a balance of 10000 and a request of 3000 this prints
					// 10000円の残金から3000円を出します（残り7000円）; the balance is read separately for each
					// figure.
					out.println(mother_sPocketMoney.balance()+"円の残金から"+deduct+"円を出します（残り"+(mother_sPocketMoney.balance()-deduct)+"円）");

					// deduct holds the pocket's monitor and waits up to five seconds before
					// returning, so this call can stall the request that long.
					mother_sPocketMoney.deduct(deduct);

					out.println(deduct+"円を出しました（残り"+mother_sPocketMoney.balance()+"円）");
					
					// 0秒から10秒待つ
					Thread.sleep((long)(Math.random()*10000));
				}else{
					out.println(mother_sPocketMoney.balance()+"円しか残っていません");
				}
			}

			//　残金を表示

			out.println("ただいまの残金は"+mother_sPocketMoney.balance()+"円です");

			out.println("</PRE>");

			//　入力フォームの表示
			String	url = "http://"+request.getServerName()+":"+
						  request.getServerPort()+request.getRequestURI();

			//　URLの書き換え
			url = response.encodeURL(url);
			out.println("<FORM ACTION=\"" + url + "\" METHOD=\"POST\">");
			out.println("<BR>欲しいお金は：<INPUT TYPE=\"text\" NAME=\"needMoney\">");

			out.println("<INPUT TYPE=\"submit\" VALUE=\"おねだり\"></FORM></BODY></HTML>");

			//　クライアントへ送信する
			out.flush();
			out.close();
			response.flushBuffer();
		} catch(Throwable theTrouble) {
			throw new RuntimeException(theTrouble);
		}
	}
}

/*
 * Shows the same money-request page as the unlocked variant, but brackets its critical steps
 * between lock and unlock on the shared AnotherPocket. Those steps are reading the request,
 * checking the balance, deducting and printing the remaining amount. The page is built with a
 * PrintWriter and ends in a POST form back to the same URI. On any Throwable the flag is released
 * before the error is rethrown as a RuntimeException. A request that opens a new session only
 * shows the balance and form.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * AnotherPocketMoneyAgainサーブレット
 *
 * お母さんの家計簿(AnotherPocket)をロックしてから
 * 要求された金額を出します。
 */
public class AnotherPocketMoneyAgain
	extends	HttpServlet
{

	AnotherPocket mother_sPocketMoney; //お母さんの家計簿

	//　doGetメソッド
	public void doGet(
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {

		performTask(request, response); //タスク実行
	}


	//　doPostメソッド
	public void doPost(
		HttpServletRequest request,
		HttpServletResponse response
	) throws ServletException, IOException {

		performTask(request, response); //タスク実行
	}


	//　サーブレットのバージョンを返すメソッド
	public String getServletInfo() {
		return "AnotherPocketMoneyAgain, Version 1.0 by Hanako";
	}


	public void init(){

		if(mother_sPocketMoney == null){

			mother_sPocketMoney = AnotherPocket.getInstance(); //家計簿のインスタンス取得
		}
	}

	//　タスクの実行を行うメソッド
	public void performTask(
		HttpServletRequest request,
		HttpServletResponse response
	) {
		try {
			//セッションを取得する
			HttpSession session = request.getSession();

			//　出力タイプの設定
			response.setContentType("text/html; charset=Shift_JIS");
			response.setHeader("Cache-Control",
							   "no-cache=\"set-cookie,set-cookie2\"");

			//　出力オブジェクトの生成
			PrintWriter out = response.getWriter();
			out.println("<HTML><HEAD><TITLE>AnotherPocketMoneyAgain");
			out.println("</TITLE></HEAD><BODY><H1>AnotherPocketMoneyAgain</H1><PRE>");


			if(!session.isNew()) {

				// Defaults to 0, so an unreadable or negative needMoney deducts nothing.
				int deduct = 0;

				//ロック

				mother_sPocketMoney.lock();

				try{
					int requested = Integer.valueOf(request.getParameter("needMoney")).intValue(); //　要求金額の取得
					if(requested < 0){
						throw new NumberFormatException();
					}
					deduct = requested;
					out.println(deduct+"円の要求");
				}catch(NumberFormatException nfe){}

				if(mother_sPocketMoney.balance()>=deduct){

					out.println(mother_sPocketMoney.balance()+"円の残金から"+deduct+"円を出します（残り"+(mother_sPocketMoney.balance()-deduct)+"円）");
					// The busy flag is still held here, including through the up-to-five-second
					// wait inside deduct, so the before and after amounts printed around it come
					// from the same locked section.
					mother_sPocketMoney.deduct(deduct);
					out.println(deduct+"円を出しました（残り"+mother_sPocketMoney.balance()+"円）");
				}else{
					out.println(mother_sPocketMoney.balance()+"円しか残っていません");
				}
			}

			out.println("ただいまの残金は"+mother_sPocketMoney.balance()+"円です");


			//アンロック
			mother_sPocketMoney.unlock();

			out.println("</PRE>");

			//　入力フォームの表示
			String	url = "http://"+request.getServerName()+":"+
						  request.getServerPort()+request.getRequestURI();
			String sessionUrl = response.encodeURL(url);


			//　クッキーがサポートされていなかったときの処理
			if(!request.isRequestedSessionIdFromCookie()){
				// When the session id did not arrive in a cookie, the form URL is rebuilt from the
				// plain URL by appending ;jsessionid= and the id. This replaces whatever encodeURL
				// returned, so the next POST stays in this session.
				sessionUrl = url + ";jsessionid=" + session.getId();
			}

			out.println("<FORM ACTION=\"" + sessionUrl +
						"\" METHOD=\"POST\">");
			out.println("<BR>欲しいお金は：<INPUT TYPE=\"text\" NAME=\"needMoney\">");
			out.println("<INPUT TYPE=\"submit\" VALUE=\"おねだり\"></FORM></BODY></HTML>");

			// クライアントへ送信する
			out.flush();
			out.close();
			response.flushBuffer();
		} catch(Throwable theTrouble) {
			//ロックしたまま止まった場合もアンロック
			mother_sPocketMoney.unlock();
			throw new RuntimeException(theTrouble);
		}
	}

}

/*
 * Answers with the HTTP status named by the "code" request parameter, so a browser's handling of
 * each status can be observed. The parameter is matched against a list of HttpServletResponse
 * constant names, and a match selects the constant at the same index. No match, including a
 * missing parameter, selects 400. A short HTML page naming the code is written and sendError is
 * called with it; only IOException is caught, and it is logged to standard error.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
*
*HttpServletResponseインターフェイスのsendError(int sc)メソッドに指定する
*引数のパラメータと戻すコードの関係を示す。指定したコードをブラウザ側でどのように
*表示するかは、ブラウザの設定に依存する。
*/
public class ReturnStatusCode extends HttpServlet{ 
  /**
   *get メソッド
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException{
  performTask(req, res);
  }
  
  /**
   *post メソッド
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException{
  performTask(req, res);
  }

  /**
   *このサーブレットの情報
   */
  public String getServletInfo(){
    return "ReurnStatusCode, Version 1.0 by Jiro";
  }
  
  public void performTask(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException{	
	   try {
		  // Names and values are parallel arrays: entry i of one describes entry i of the other,
		  // so any insertion must go into both at the same position.
		  String [] constNameList={"SC_CONTINUE",
		  "SC_SWITCHING_PROTOCOLS",
		  "SC_OK",
		  "SC_CREATED",
		  "SC_ACCEPTED",
		  "SC_NON_AUTHORITATIVE_INFORMATION",
		  "SC_NO_CONTENT",
		  "SC_RESET_CONTENT",
		  "SC_PARTIAL_CONTENT",
		  "SC_MULTIPLE_CHOICES",
		  "SC_MOVED_PERMANENTLY",
		  "SC_MOVED_TEMPORARILY",
		  "SC_SEE_OTHER",
		  "SC_NOT_MODIFIED",
		  "SC_USE_PROXY",
		  "SC_BAD_REQUEST",
		  "SC_UNAUTHORIZED",
		  "SC_PAYMENT_REQUIRED",
		  "SC_FORBIDDEN",
		  "SC_NOT_FOUND",
		  "SC_METHOD_NOT_ALLOWED",
		  "SC_NOT_ACCEPTABLE",
		  "SC_PROXY_AUTHENTICATION_REQUIRED",
		  "SC_REQUEST_TIMEOUT",
		  "SC_CONFLICT",
		  "SC_GONE",
		  "SC_LENGTH_REQUIRED",
		  "SC_PRECONDITION_FAILED",
		  "SC_REQUEST_ENTITY_TOO_LARGE",
		  "SC_REQUEST_URI_TOO_LONG",
		  "SC_UNSUPPORTED_MEDIA_TYPE",
		  "SC_REQUESTED_RANGE_NOT_SATISFIABLE",
		  "SC_EXPECTATION_FAILED",
		  "SC_INTERNAL_SERVER_ERROR",
		  "SC_NOT_IMPLEMENTED",
		  "SC_BAD_GATEWAY",
		  "SC_SERVICE_UNAVAILABLE",
		  "SC_GATEWAY_TIMEOUT",
		  "SC_HTTP_VERSION_NOT_SUPPORTED"};

		  int [] constValueList={HttpServletResponse.SC_CONTINUE,
						 HttpServletResponse.SC_SWITCHING_PROTOCOLS,
						 HttpServletResponse.SC_OK,
						 HttpServletResponse.SC_CREATED,
						 HttpServletResponse.SC_ACCEPTED,
						 HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION,
						 HttpServletResponse.SC_NO_CONTENT,
						 HttpServletResponse.SC_RESET_CONTENT,
						 HttpServletResponse.SC_PARTIAL_CONTENT,
						 HttpServletResponse.SC_MULTIPLE_CHOICES,
						 HttpServletResponse.SC_MOVED_PERMANENTLY,
						 HttpServletResponse.SC_MOVED_TEMPORARILY,
						 HttpServletResponse.SC_SEE_OTHER,
						 HttpServletResponse.SC_NOT_MODIFIED,
						 HttpServletResponse.SC_USE_PROXY,
						 HttpServletResponse.SC_BAD_REQUEST,
						 HttpServletResponse.SC_UNAUTHORIZED,
						 HttpServletResponse.SC_PAYMENT_REQUIRED,
						 HttpServletResponse.SC_FORBIDDEN,
						 HttpServletResponse.SC_NOT_FOUND,
						 HttpServletResponse.SC_METHOD_NOT_ALLOWED,
						 HttpServletResponse.SC_NOT_ACCEPTABLE,
						 HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED,
						 HttpServletResponse.SC_REQUEST_TIMEOUT,
						 HttpServletResponse.SC_CONFLICT,
						 HttpServletResponse.SC_GONE,
						 HttpServletResponse.SC_LENGTH_REQUIRED,
						 HttpServletResponse.SC_PRECONDITION_FAILED,
						 HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
						 HttpServletResponse.SC_REQUEST_URI_TOO_LONG,
						 HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
						 HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE,
						 HttpServletResponse.SC_EXPECTATION_FAILED,
						 HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						 HttpServletResponse.SC_NOT_IMPLEMENTED,
						 HttpServletResponse.SC_BAD_GATEWAY,
						 HttpServletResponse.SC_SERVICE_UNAVAILABLE,
						 HttpServletResponse.SC_GATEWAY_TIMEOUT,
						 HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED};
		  
		  // Matching is exact and case-sensitive, so SC_NOT_FOUND matches but 404 or sc_not_found
		  // do not.
		  String requestedValue=req.getParameter("code");
			  
		  // These defaults stand when nothing matches; a null parameter never equals a name.
		  int returnCode=HttpServletResponse.SC_BAD_REQUEST;
		  String returnMessage="コード:400 SC_BAD_REQUESTを返します";
		  for(int i=0;i<constNameList.length;i++) {
			// The names are all distinct, so at most one entry matches even though the loop does
			// not stop. Example: code=SC_NOT_FOUND gives 404 and the message コード:404
			// SC_NOT_FOUNDを返します.
			if(constNameList[i].equals(requestedValue)) {
			   returnCode=constValueList[i];
			   returnMessage=new StringBuffer("コード:").append(constValueList[i])
							  			.append(" ").append(constNameList[i])
										.append("を返します").toString();
			 }
		   }

		  res.setContentType("text/html; charset=Shift_JIS");
		  PrintWriter out = res.getWriter();

		  out.println("<HTML><BODY><BIG>");
		  out.println(returnMessage);
		  out.println("</BIG></BODY></HTML>");
		  
		  //指定されたステータスコードを返す
		  res.sendError(returnCode); 

		  out.flush();
		  out.close();
		  res.flushBuffer();

		} catch (IOException theException) {
		 // Failures from getWriter, sendError or flushing are only logged, and the response is
		 // left as it stands.
		 System.err.println(
			  new StringBuffer("ReturnStatusCode error: ").append(theException.getMessage())
														  .toString());
		}
   }
}

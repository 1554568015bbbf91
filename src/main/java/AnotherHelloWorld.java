/*
 * Serves a small fixed HTML page for GET and POST alike. The page is encoded to Shift_JIS in
 * memory first, so the exact byte count can be sent as Content-Length before any body bytes. doGet
 * and doPost both hand off to performTask. performTask builds the page in a ByteArrayOutputStream,
 * sets the length header, then copies the bytes to the response stream. Encoding and I/O failures
 * are only printed to standard error, and the caller sees no exception.
 */
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AnotherHelloWorld
	extends	HttpServlet
{
	//　doGetメソッド
	public void doGet(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws ServletException, IOException {
		performTask(request, response);
	}
	// doPostメソッド
	public void doPost(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws ServletException, IOException {
		performTask(request, response);
	}
	// サーブレットのバージョンを返すメソッド
	public String getServletInfo() {
		return "AnotherHelloWorld for Content-Length evaluation, Version 1.0 by Hanako";
	}
	// タスクの実行を行うメソッド
	public void performTask(
		HttpServletRequest  request,
		HttpServletResponse response
	) {
		try {
			//　応答オブジェクトのレスポンスヘッダに"Content-Type: text/html"を設定
			response.setContentType("text/html");
	
			//　ブラウザへ送るデータの送信出力ストリームを応答オブジェクトから得る
			OutputStream os   = response.getOutputStream();

			//　バイト配列を出力先とするByteArrayOutputStreamオブジェクトを生成
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
	
			//　文字コードShift_JISに変換するOutputStreamWriterオブジェクトを生成
			OutputStreamWriter osw	= new OutputStreamWriter(bytes, "Shift_JIS");
	
			//　現在の文字コード変換タイプを標準出力に出力
			System.out.println("OutputStreamWriter.getEncoding: " + osw.getEncoding());
	
			//　OutputStreamWriterオブジェクトからのBufferedWriterオブジェクトを生成
	
			Writer out = new BufferedWriter(osw);
	
			//　HTMLタグをバッファリング
			out.write("<HTML>");
			out.write("<HEAD><TITLE>Another Hello World</TITLE></HEAD>");
			// サンプル is four characters but eight bytes in Shift_JIS, which is why the length is
			// measured on the encoded bytes rather than on the strings.
			out.write("<BODY><BIG>Another Hello World from サンプル</BIG></BODY>");
			out.write("</HTML>");
			out.write("\r\n");
			// This flush pushes the BufferedWriter and encoder contents into bytes; without it
			// bytes.size() below would undercount, possibly to zero.
			out.flush();
	
			//　ByteArrayOutputStreamオブジェクトの文字列表現を標準出力に出力
			System.out.println("ByteArrayOutputStream: " + bytes.toString());
	
			//　応答パケットのContent-Lengthヘッダとして、ByteArrayOutputStreamのサイズを設定
			response.setContentLength(	bytes.size());
	
			//　バッファリングされたデータを応答オブジェクトからの出力ストリームへ送信
			bytes.writeTo(os);
			os.flush();
	
			//　各ストリームを閉じる
			out.close();
			osw.close();
			bytes.close();
			os.close();
	
			response.flushBuffer();
		} catch(UnsupportedEncodingException e) { // 文字コードが未サポートの例外処理
			System.err.println("Encoding not supported: " + e.getMessage());
		} catch(IOException e) { // 入出力例外処理
			System.err.println("IOException during AnotherHelloWorld.performTask: " + e.getMessage());
		}
	}
}

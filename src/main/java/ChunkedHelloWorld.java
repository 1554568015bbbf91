/*
 * Sends a two-part HTML page in HTTP chunked framing that it assembles by hand. Each part is
 * encoded to Shift_JIS and its byte length is written as a hex size line. The size line and its
 * data then go to the response stream in one write. baos receives whatever the writer flushes,
 * while bytes holds a part's data as baos is cleared for the size line. The final write adds the
 * terminating zero-size chunk, and errors are printed to standard error only.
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

public class ChunkedHelloWorld
	extends HttpServlet
{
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
		return "ChunkedHelloWorld for Persistent-Connection evaluation, Version 1.0 by Hanako";
	}
	// タスクの実行を行うメソッド
	public void performTask(
		HttpServletRequest request,
		HttpServletResponse response
	) {
		try {
			//　応答オブジェクトのレスポンスヘッダに"Content-Type: text/html"を設定
			response.setContentType("text/html");

			//　chunked転送と持続的接続のヘッダを設定
			response.setHeader("Transfer-Encoding", "Chunked");
			response.setHeader("Connection", "Keep-Alive");
	
			// バイト出力ストリームの応答オブジェクトの出力ストリームを取得
			OutputStream os = response.getOutputStream();
	
			//　出力バイト配列の大きさ依存を防ぐための2つのByteArrayOutputStreamオブジェクトを生成
			//　出力をバッファリングするためのbaosオブジェクト
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
	
			// chunked用の複数のバイト列を保持するための一時的に保存用のbytesオブジェクト
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
	
			// バイトストームからのShift_JISの変換を行うOutputStreamWriterオブジェクトを生成
			OutputStreamWriter osw = new OutputStreamWriter(baos,"Shift_JIS");
	
			//　現在の文字コード変換タイプを標準出力に出力
			System.out.println("OutputStreamWriter.getEncoding: " + osw.getEncoding());
	
			//　OutputStreamWriterオブジェクトからBufferedWriterオブジェクトの生成
	
			Writer out = new BufferedWriter(osw);
	
			//　HTMLタグの行をバッファリング
			out.write("<HTML>");
			out.write("<HEAD><TITLE>Chunked Hello World: Part 1</TITLE></HEAD>");
			out.write("<BODY><BIG>Chunked Hello World from サンプル (Part 1)</BIG></BODY>");
			out.flush();
	
			//　出力バイトストリームをbytesにコピー後、出力バイトストリームをリセット
			baos.writeTo(bytes);
	
			//　Integer.toHexStringで
			//　データのバイト数を16進の数字列に変換します
			out.write(Integer.toHexString(baos.size())+"\r\n");
	
			//　OutputStreamWriterの出力先のByteArrayOutputStreamをリセット
			baos.reset();
			// The size line written above still sits in the BufferedWriter, so resetting baos
			// first and flushing now leaves baos holding only that line. baos.size() was read
			// before that write, so it counts only the part's data: 100 bytes becomes 64 then CR
			// LF.
			out.flush();
	
			//　chunk-sizeの後ろにデータを並べるためにbytesからbaosへ移す
			bytes.writeTo(baos);
	
			//　bytesをリセット
			bytes.reset();
	
			//　ByteArrayOutputStreamオブジェクトの文字列表現を標準出力に出力
			System.out.println("ByteArrayOutputStream: " +  bytes.toString());
	
			//　baosをブラウザに送る
			baos.writeTo(os);
			// Clearing baos after the send keeps part 1 bytes out of the next chunk's length.
			baos.reset();
			os.flush();
	
			//　Part2をOutputStreamWriterにバッファリング
			out.write("<HEAD><TITLE>Chunked Hello World: Part 1</TITLE></HEAD>");
			out.write("<BODY><BIG>Chunked Hello World from サンプル (Part 2)</BIG></BODY>");
			out.write("</HTML>");
			out.flush();
	
			//　おなじくbaosのデータをbytesへ転送
			baos.writeTo(bytes);
	
			//　chunk-size：16進数表記、chunk-data
			out.write("\r\n"+Integer.toHexString(baos.size())+
					  "\r\n");
			// As before, the size comes from the part 2 data alone, and the leading CR LF ends the
			// previous chunk's data. This reset discards the data copy, so only the size line
			// lands in baos on flush.
			baos.reset();
			out.flush();
	
			bytes.writeTo(baos);
	
			bytes.reset();
	
			//　最後のchunkを表す0と終端のCR/LFを送出します。
			out.write("\r\n0\r\n\r\n");
			// Flushing appends the CR LF ending part 2, the zero-size last chunk and the empty
			// trailer line after the data copied back from bytes.
			out.flush();
	
			//　ByteArrayOutputStreamオブジェクトの文字列表現を標準出力に出力
			System.out.println("ByteArrayOutputStream: " +  bytes.toString());
	
			//　baosをブラウザに送る
			baos.writeTo(os);
			baos.reset();
			os.flush();
	
			// 各ストリームを閉じる
			out.close();
			osw.close();
			bytes.close();
			os.close();
	
			//応答をコミットする
			response.flushBuffer();
		} catch(UnsupportedEncodingException e) { // 文字コードが未サポートの例外処理
			System.err.println("Encoding not supported: " + e.getMessage());
		} catch(IOException e) { // 入出力例外処理
			System.err.println("IOException during AnotherHelloWorld.performTask: " + e.getMessage());
		}
	}
}

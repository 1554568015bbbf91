/*
 * Generates a long Shift_JIS HTML page and sends it gzip-compressed when Accept-Encoding contains
 * gzip, otherwise uncompressed. In both cases Content-Length is set to the exact byte count.
 * performTask chooses the stream chain into one ByteArrayOutputStream and tags the title with the
 * mode used. writeHtml writes the same body through either chain, and I/O errors propagate from
 * performTask to the container.
 */
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompressedHelloWorld
	extends	HttpServlet
{
	// doGetメソッド
	public void doGet(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws IOException, ServletException {
		performTask(request, response);
	}
	//　doPostメソッド
	public void doPost(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws IOException, ServletException {
		performTask(request, response);
	}
	//　サーブレットのバージョンを返すメソッド
	public String getServletInfo() {
		return "CompressedHelloWorld, Version 1.0 by Hanako";
	}
	//　タスクの実行を行うメソッド
	public void performTask(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws IOException, ServletException{

		//　応答オブジェクトのレスポンスヘッダに"Content-Type: text/html"を設定
		response.setContentType("text/html; charset=Shift_JIS");

		//　応答オブジェクトから、ブラウザへ送るデータの送信出力ストリーム取得
		OutputStream os	= response.getOutputStream();
		//　ByteArrayOutputStreamオブジェクトを生成

		ByteArrayOutputStream	baos = new ByteArrayOutputStream(1024);


		//　要求オブジェクトから"accept-encoding"ヘッダの値を読み取り
		String acceptedEncodings = request.getHeader("accept-encoding");

		//　String.indexOfメソッドを使用して、この値が"gzip"を含むかチェックします。
		//　含んでいた場合、クライアントブラウザがgzip圧縮サポートしていることを意味します。
		if(acceptedEncodings != null &&
		   acceptedEncodings.indexOf("gzip") != -1){
			// クライアントがgzip圧縮データを受け入れることができると仮定して、ストリームを組み立て
			GZIPOutputStream gzipos = new GZIPOutputStream(baos);
			OutputStreamWriter osw	= new OutputStreamWriter(gzipos, "Shift_JIS");

			String zipped = " : gzip圧縮送信";

			//　応答オブジェクトのResponseHeaderへContent-Encoding: gzipヘッダを出力
			//　(ブラウザへgzip圧縮されたデータを送信したことを指定)
			response.setHeader("Content-Encoding", "gzip");

			//　gzipベースのストリームの外側にBufferedWriterオブジェクトを生成
			Writer out = new BufferedWriter(osw);
			//　メソッドwriteHtmlを呼び出す
			writeHtml(out,zipped);
			// The writer is flushed before finish so every buffered character is encoded and
			// compressed; finish and close then complete the gzip data so baos.size() is final.
			out.flush();
			//　出力ストリームは閉じず、ファイナルを出力
			gzipos.finish();
			//　出力ストリームを閉じて、圧縮プロセスを完成させる
			gzipos.close();

		}else{

			OutputStreamWriter osw	= new OutputStreamWriter(baos, "Shift_JIS");
			String zipped = " : 非圧縮送信";

			//　バイト配列ベースのストリームの外側にBufferedWriterオブジェクトを生成
			Writer out = new BufferedWriter(osw);
			writeHtml(out,zipped); //メソッドwriteHtmlを呼び出す

			// Without this flush the text would stay in the writer buffers and Content-Length
			// would undercount the page.
			out.flush();
		}

		//　ContentLength ヘッダを同期化
		response.setContentLength(baos.size());
		//　baosからosへ出力ストリーム送る
		baos.writeTo(os);

		//　baosを閉じ、osを閉じる
		baos.close();
		os.close();
		response.flushBuffer();


	}
	// writeHtmlメソッド
	private void writeHtml(Writer out, String zipped)
		throws IOException{

		String helloworld;
		int line,space;

		out.write("<HTML><HEAD>");
		out.write("<TITLE>CompressedHelloWorld"+ zipped+
				  "</TITLE></HEAD>");
		out.write("<BODY><H1>Compressed Hello World from " +
				  "㈱サンプル" + zipped + "</H1>");
		out.write("<HR>");

		//　繰り返し出力する文字列
		helloworld	= "Compressed Hello World from " +
								 "㈱サンプル" + " ";
		line = 0;
		space = 0;

		// 1000 characters are emitted, cycling through helloworld by i % length. Every 34th index
		// (0, 34, …, 986) starts a new line, giving 30 lines.
		for (int i = 0; i < 1000; i++) {
			if (i % 34 == 0) {
				out.write("<BR>");
				line++;
				//書式指定 波打つように
				space = (int)(20 * (1 + Math.sin((double)line / 10 * Math.PI)));
				for (int j = 0; j < space; j++) {
					out.write("　");
				}
			}
			out.write(helloworld.charAt(i % helloworld.length()));
		}

		out.write("<BR>*** Done! ***</BODY></HTML>");
	}
}

/*
 * Sends a .doc file gzip-compressed with an exact Content-Length. The file is named by the query
 * string and looked up in the directory the request URI maps to. Both headers are checked first:
 * Accept must contain application/msword and Accept-Encoding must contain gzip. The whole file is
 * compressed into memory before anything is written, so the header can carry the compressed size.
 * A bad file name ends in a 404 with a message, and a browser lacking either capability gets a
 * 406.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompressedFileTransfer
	extends	HttpServlet
{
	//　doGetメソッド
	public void doGet(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws ServletException, IOException {
		performTask(request, response);
	}
	//　doPostメソッド
	public void doPost(
		HttpServletRequest  request,
		HttpServletResponse response
	) throws ServletException, IOException {
		performTask(request, response);
	}
	// サーブレットのバージョンを返すメソッド
	public String getServletInfo() {
		return "CompressedFileTransfer for zipped Word file transfer, Version 1.0 by Hanako";
	}

	//　タスクの実行を行うメソッド
	public void performTask(
		HttpServletRequest  request,
		HttpServletResponse response
	) {
		try{
			String  accepttypes = request.getHeader("Accept"); //要求ヘッダのAcceptを取得

			//MIMEタイプがWordかを調べる
			if(accepttypes != null && accepttypes.indexOf("application/msword") != -1){

				response.setHeader("Content-Type","application/msword"); //応答パケットのヘッダのContent-Type設定
				response.setHeader("Accept-Ranges","bytes"); //応答パケットのヘッダのAccept-Ranges設定

				// The whole query string becomes the name, so ?HelloWorld gives HelloWorld.doc;
				// with no query string the concatenation yields null.doc.
				String fileName = request.getQueryString()+".doc"; //ファイル名取得

				// 絶対パスのファイル・ディレクトリ名を得る
			    ServletContext context = getServletContext();
			    // getRealPath maps the request URI itself, and the file is then looked up beneath
			    // that path as if it were a directory.
			    String fileDirectory = context.getRealPath(request.getRequestURI());
				String file  = fileDirectory+"/"+fileName; //ファイルパス取得

				//ファイル取得 エラー処理
				FileInputStream	fis = null;
				try{
					// ディレクトリ外のファイルを指すファイル名は受け付けない
					if(fileName.indexOf("..") != -1 || fileName.indexOf('/') != -1 ||
					   fileName.indexOf('\\') != -1){
						// Names containing .., a slash or a backslash are rejected by throwing
						// here, so they share the FileNotFoundException path below with files that
						// cannot be opened.
						throw new IOException();
					}
					fis = new FileInputStream(file);
				}catch(IOException e){
					throw new FileNotFoundException("ファイル名が違います。クエリ文字を入れなおしてください（例：?HelloWorld）");
				}

				String acceptedEncodings	= request.getHeader("Accept-Encoding"); //エンコーディングタイプを取得

				//エンコーディングがgzipかを調べる
				if(acceptedEncodings != null &&
				   acceptedEncodings.indexOf("gzip") != -1){

					OutputStream os = response.getOutputStream(); //バイト出力ストリーム準備
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); //バイト配列へのバッファリングストリーム準備
					GZIPOutputStream gzipos = new GZIPOutputStream(baos); //gzip圧縮ストリーム準備

					response.setHeader("Content-Encoding","gzip"); //応答パケットのヘッダのcontent-Encoding設定

					int totalBytesRead = 0; //読み込んだバイト数求める変数
					byte buffer[]	= new byte[4096]; //ファイルをbufferにバッファリング
					int		bytesRead = 0;

					//ファイルのエンドに達するまでファイルを読む
					while(true) {

						bytesRead = fis.read(buffer); //ファイルからbufferへ読み込む
						if (bytesRead == -1) { //エンドを判定
							break;
						}

						gzipos.write(buffer,0,bytesRead); //圧縮ストリームに書き込み

						totalBytesRead += bytesRead; //バイト数加算

					}

					// 各ストリームを閉じる
					fis.close();
					// finish writes the remaining compressed data and the gzip trailer into baos;
					// only after this does baos.size() give the full compressed length.
					gzipos.finish();
					gzipos.close();

					response.setContentLength(baos.size()); //応答パケットのContentLengthへ設定

					//下にログを吐く
					System.out.println("File: "+file);
					// totalBytesRead is used only for this log line, which compares the original
					// and compressed sizes.
					System.out.println("Original byte size: "+totalBytesRead);
					System.out.println("Compressed byte size: "+baos.size());
					baos.writeTo(os);

					// 各ストリームを閉じる
					baos.close();
					os.close();

					response.flushBuffer();

				}
				else {fis.close();throw new Exception("あなたのブラウザはgzip圧縮をサポートしていません");}
			}
			else {throw new Exception("あなたのブラウザはMS-Wordをサポートしていません");}
		}catch(
			final FileNotFoundException e
		){e.printStackTrace();
		  // The FileNotFoundException catch comes before the general Exception one, so file-name
		  // failures answer 404 while missing msword or gzip support answers 406. A failure in
		  // sendError itself is only printed.
		  try{
		  response.sendError(HttpServletResponse.SC_NOT_FOUND,e.getMessage());
		  }catch(IOException anotherException){anotherException.printStackTrace();}
		}catch(
			final Exception e
		){e.printStackTrace();
		  try{
		  response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,e.getMessage());
		  }catch(IOException anotherException){anotherException.printStackTrace();}
		}
	}
}

import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * AMessageクラス。
 * メッセージの発信者、受信者、メッセージ本文、受信時間と
 * セッションを保持します。
 */
public class AMessage
{
	public HttpSession session;
	public String fromName;
	public String toName;
	public String message;
	public Date acceptedTime;

	/**
	 * AMessageコンストラクタ
	 *
	 * @param session セッション
	 * @param fromName 発信者名
	 * @param toName 受信者名
	 * @param message メッセージ本文
	 * @param acceptedTime メッセージ受信時間
	 */
	AMessage(HttpSession session, String fromName, String toName,
			String message, Date acceptedTime)
	{
		this.session = session;
		this.fromName = fromName;
		this.toName = toName;
		this.message = message;
		this.acceptedTime = acceptedTime;
	}
}

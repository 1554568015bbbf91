/*
 * Sets Shift_JIS as the request encoding before the rest of the chain runs, so form parameters
 * decode to the same strings the Shift_JIS pages displayed. It takes effect only if no parameter
 * has been read before it.
 */
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
* レストランのフォームの文字コード設定フィルター
* 厨房・マスター・ウェイトレスのページはShift_JISなので、そのフォームも
* Shift_JISとして読ませる。（アイテム名は変換し直さずにそのまま比べられる）
*/

public class RestaurantFormEncodingFilter implements Filter {
  public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
         throws IOException, ServletException {
    req.setCharacterEncoding("Shift_JIS");
    chain.doFilter(req, res);
  }
}

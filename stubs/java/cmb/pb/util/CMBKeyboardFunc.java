package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Stand-in for China Merchants Bank's CMBKeyboardFunc (cmb.pb.util): the bank's secure keyboard
 * for its payment pages. There is no such keyboard here, so no URL is taken as a keyboard call
 * and the payment page answers nothing paid.
 */
public class CMBKeyboardFunc {

    public CMBKeyboardFunc(Activity activity) {
    }

    public boolean HandleUrlCall(WebView webView, String url) {
        return false;
    }
}

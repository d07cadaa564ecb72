/*
 * Sends page JavaScript alerts to a debug log in place of a dialog. Confirming the result lets the
 * script continue, and returning true marks the alert as handled.
 */
package webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class LoggingWebChromeClient extends WebChromeClient
{
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        android.support.v4.media.AppHelpers.debug("WebViewDemo", message);
        result.confirm();
        return true;
    }
}

/*
 * Sends every JavaScript alert from a WebView straight to the default WebChromeClient handling,
 * with nothing changed.
 */
package app.floating;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AlertWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}

/*
 * Sets up a WebView for the in-app pages and wires the calls from native code into the pages. When
 * the detail page finishes loading, it receives the token, user id, image URL and image size held
 * in FloatingInfoService. When the home page finishes loading, it is asked for its login state,
 * and the answer goes to LoginStateCallback. The detail call relies on BitmapSaveUploadTask having
 * stored imgUrl, and on the crop listener having stored the size, before the page loads.
 */
package app.floating;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nutil.FloatingInfoService;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewConfigurator {
  /** 配置 WebView */
  public void configure(WebView wv, String tag) {
    // The user agent below is the default string with the tag and "/1" appended, so a tag T adds
    // T/1.
    WebSettings settings = wv.getSettings();

    // 基础设置
    settings.setUserAgentString(settings.getUserAgentString() + tag + "/1");
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);

    // 内容缩放相关
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);

    // 缓存和存储
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    // The cache mode set just above serves any cached copy, even an expired one, before going to
    // the network.
    settings.setAllowFileAccess(true);
    settings.setLoadsImagesAutomatically(true);

    // DOM Storage 和数据库
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);

    // 额外的文件访问设置
    settings.setAllowFileAccess(true);

    // 设置 WebViewClient
    wv.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 默认实现会取消加载
            super.onReceivedSslError(view, handler, error);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(
                "WebViewUtil",
                Thread.currentThread().getName() + " onPageFinished url=" + (url != null ? url.replace("http", "") : null));
            if (url != null) {
              // Matches the same route as AppConstants.doctorExamDetailUrl.
              if (url.contains("#/pages/pluging/doctorExam/Detail")) {
                if (view != null) {
                  try {
                    callJsStartScreenshotExplain(view);
                  } catch (JSONException e) {
                    // The checked JSONException is rethrown unchecked out of onPageFinished.
                    throw rethrow(e);
                  }
                }
              }
              if (url.contains("#/pages/home/index")) {
                if (view != null) {
                  // The home page's reply to getLoginState is handed to LoginStateCallback.
                  callJsGetLoginState(view, LoginStateCallback.INSTANCE);
                }
              }
            }
          }
        });
    wv.setWebChromeClient(new AlertWebChromeClient());
  }

  /** 截图解析界面：传递 token、userId、图片地址及宽高 */
  public final void callJsStartScreenshotExplain(WebView wv) throws JSONException {
    // A null token, userId or imgUrl is left out of the JSON, since put with a null value removes
    // the key.
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("token", FloatingInfoService.token);
    jsonObject.put("userId", FloatingInfoService.userId);
    jsonObject.put("imgUrl", FloatingInfoService.imgUrl);
    jsonObject.put("imgWidth", FloatingInfoService.savedWidth);
    jsonObject.put("imgHeight", FloatingInfoService.savedHeight);

    String json = jsonObject.toString();
    Log.d("WebViewUtil", Thread.currentThread().getName() + " callJsStartScreenshotExplain");
    // The JSON text is inlined as an object literal argument, giving
    // startScreenshotExplain({"token":...,"imgWidth":...}).
    String js = "javascript:startScreenshotExplain(" + json + ")";
    // No callback is passed, so the page function's return value is dropped.
    wv.evaluateJavascript(js, null);
  }

  /** 调用页面的 getLoginState，结果交给 onCb */
  public final void callJsGetLoginState(WebView wv, Function1 onCb) {
    String js = "javascript:getLoginState()";
    // The page's return value arrives as JSON-encoded text and is passed to onCb as a String.
    wv.evaluateJavascript(js, new StringValueCallback(onCb));
  }

  // 不经声明地重新抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

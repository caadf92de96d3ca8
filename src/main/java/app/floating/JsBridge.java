/*
 * Exposes methods to page JavaScript. They report whether the floating window shows, store the
 * page's token and user id in FloatingInfoService's static fields, and ask for the window to be
 * shown or hidden by posting EventCode 11 or 10 on the default EventBus.
 */
package app.floating;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nutil.FloatingInfoService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/** JavaScript 调用原生代码接口 */
public final class JsBridge {
  @JavascriptInterface
  public final String getFloatWindowStatus() throws JSONException {
    // Reports 1 only when the service is running and the floating button is visible.
    int openFlag =
        FloatingInfoService.running
                && FloatingInfoService.floatViewVisible
            ? 1
            : 0;
    // Returns text such as {"openFlag":1}.
    JSONObject ret = new JSONObject();
    ret.put("openFlag", openFlag);
    String jsonString = ret.toString();

    Log.d("JSCallNative", jsonString);
    return jsonString;
  }

  @JavascriptInterface
  public final void setLoginState(String data) {
    try {
      Log.d("JSCallNative", "setLoginState");

      // Malformed JSON is caught below and only printed, leaving the stored token and user id as
      // they were; a missing key gives an empty string through optString.
      JSONObject jsonObject = new JSONObject(data);

      String token = jsonObject.optString("token");
      String userId = jsonObject.optString("userId");
      FloatingInfoService.token = token;
      FloatingInfoService.userId = userId;
      if (FloatingInfoService.running) {}
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public final void toggleFloatWindow(int state) {
    // Any state other than 1 or 0 posts nothing.
    if (state == 1) {
      EventBus.getDefault().post(new EventCode(11));
    }
    if (state == 0) {
      EventBus.getDefault().post(new EventCode(10));
    }
  }
}

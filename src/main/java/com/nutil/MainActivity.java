/*
 * Shows the doctor exam home page in a full-screen WebView that carries the JsBridge. When
 * EventCode 11 arrives, it opens the floating window in steps: first overlay permission, then
 * screen-capture consent, then FloatingInfoService started with the granted result.
 */
package com.nutil;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import app.floating.AppConstants;
import app.floating.EventCode;
import app.floating.JsBridge;
import app.floating.WebViewConfigurator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 主页面：打开医生检查首页，页面要求时开启悬浮窗 */
public class MainActivity extends Activity {
  /**
   * This ties the consent result in onActivityResult to the request made in onEvent.
   */
  public static final int REQUEST_CAPTURE = 1;
  public WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
    new WebViewConfigurator().configure(webView, "MainActivity");
    webView.addJavascriptInterface(new JsBridge(), AppConstants.jsBridgeName);
    setContentView(webView);
    webView.loadUrl(AppConstants.doctorExamUrl);
    // The activity is registered while it lives, and onDestroy unregisters it so events stop
    // reaching a finished activity.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /** EventCode(11) opens the floating window: overlay permission first, then the capture consent. */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventCode event) {
    if (event.code != 11) return;
    // Without the permission, only the settings screen opens, and the page must ask again once
    // permission is granted.
    if (!Settings.canDrawOverlays(this)) {
      startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
      return;
    }
    MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
    startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A refused or cancelled consent starts no service.
    if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
      startForegroundService(new Intent(this, FloatingInfoService.class)
          .putExtra(FloatingInfoService.EXTRA_RESULT_CODE, resultCode)
          .putExtra(FloatingInfoService.EXTRA_DATA, data));
    }
  }
}

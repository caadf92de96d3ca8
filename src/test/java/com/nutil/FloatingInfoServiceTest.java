package com.nutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.floating.AppConstants;
import app.floating.JsBridge;

import com.sinldo.mvra.R;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FloatingInfoServiceTest {
  private ServiceController<FloatingInfoService> controller;
  private FloatingInfoService service;

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    // Static fields outlive a test, so a token left by one test would leak into the next.
    FloatingInfoService.token = FloatingInfoService.userId = FloatingInfoService.imgUrl = null;
    // Only create() runs, so the windows exist but no start command or consent has been given.
    controller = Robolectric.buildService(FloatingInfoService.class).create();
    service = controller.get();
  }

  @After
  public void tearDown() throws Exception {
    // This is skipped when a test already destroyed the service, as the bridge test does, since a
    // second onDestroy would remove the windows again.
    if (FloatingInfoService.running) controller.destroy();
    StandIn.start();
  }

  private static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  /** Shows the crop screen with a 640x960 shot and drags the frame's bottom-right corner out by 20 px. */
  private void cropAndConfirm() {
    service.showCropScreen(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888));
    // Idling the main looper lays out the overlay, so the crop view gets a size and onSizeChanged
    // places the image and the crop rectangle.
    shadowOf(Looper.getMainLooper()).idle();
    CropImageView crop = service.cropView;
    RectF before = new RectF(crop.cropRect);
    // A down exactly on the bottom-right corner selects resize mode 4. The 20 px move fits because
    // the crop rectangle starts a quarter of the image inside each edge.
    touch(crop, MotionEvent.ACTION_DOWN, before.right, before.bottom);
    touch(crop, MotionEvent.ACTION_MOVE, before.right + 20, before.bottom + 20);
    touch(crop, MotionEvent.ACTION_UP, before.right + 20, before.bottom + 20);
    assertEquals(new RectF(before.left, before.top, before.right + 20, before.bottom + 20), crop.cropRect);
    service.cropScreenView.findViewById(R.id.crop_confirm).performClick();
  }

  /** Waits for the reply to be logged and the temp file, deleted last, to be gone. */
  private void awaitReply(String prefix) throws InterruptedException {
    // This polls up to 200 times, 50 ms apart, for about 10 seconds in all.
    for (int i = 0; i < 200; i++) {
      if (ShadowLog.getLogsForTag("FileUploader").stream().anyMatch(l -> l.msg.startsWith(prefix))
          && service.getFilesDir().listFiles().length == 0) return;
      Thread.sleep(50);
    }
    throw new AssertionError("no reply logged, or the temp file is left: " + prefix);
  }

  @Test
  public void cropConfirmUploadsTheCropAndOpensTheDetailPage() throws Exception {
    FloatingInfoService.token = "token-1";
    FloatingInfoService.userId = "user-1";
    cropAndConfirm();
    assertEquals(View.GONE, service.cropScreenView.getVisibility());
    assertEquals(View.VISIBLE, service.floatView.getVisibility());
    awaitReply("Success");
    // This runs the work posted to the main looper after the upload, such as loading the detail
    // page.
    shadowOf(Looper.getMainLooper()).idle();

    CropImageView crop = service.cropView;
    // The scale is screen pixels per bitmap pixel, and dividing the crop size by it gives the
    // expected cut. For example, a 160 px wide crop at scale 0.5 gives 320 px.
    float scale = crop.imageRect.width() / 640;
    BufferedImage uploaded = ImageIO.read(new URL(FloatingInfoService.imgUrl));
    assertEquals(Math.round(crop.cropRect.width() / scale), uploaded.getWidth());
    assertEquals(Math.round(crop.cropRect.height() / scale), uploaded.getHeight());
    assertEquals("token-1", StandIn.server.authorization);
    ShadowWebView web = shadowOf(service.detailWebView);
    assertEquals(AppConstants.doctorExamDetailUrl, web.getLastLoadedUrl());
    assertEquals(View.VISIBLE, service.detailView.getVisibility());

    // When the detail page finishes, the client calls startScreenshotExplain with a JSON argument,
    // which is cut out between the first '(' and the closing ')'.
    web.getWebViewClient().onPageFinished(service.detailWebView, AppConstants.doctorExamDetailUrl);
    String js = web.getLastEvaluatedJavascript();
    assertTrue(js, js.startsWith("javascript:startScreenshotExplain("));
    JSONObject sent = new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
    assertEquals("token-1", sent.getString("token"));
    assertEquals("user-1", sent.getString("userId"));
    assertEquals(FloatingInfoService.imgUrl, sent.getString("imgUrl"));
    assertEquals(uploaded.getWidth(), sent.getInt("imgWidth"));
    assertEquals(uploaded.getHeight(), sent.getInt("imgHeight"));
  }

  @Test
  public void failedUploadDeletesTheFileAndOpensNothing() throws Exception {
    StandIn.stop();
    cropAndConfirm();
    awaitReply("Error");
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(FloatingInfoService.imgUrl);
    assertNull(shadowOf(service.detailWebView).getLastLoadedUrl());
    assertEquals(View.GONE, service.detailView.getVisibility());
  }

  @Test
  public void startCommandKeepsTheConsentAndRunsInTheForeground() {
    controller.withIntent(new Intent()
        .putExtra(FloatingInfoService.EXTRA_RESULT_CODE, Activity.RESULT_OK)
        .putExtra(FloatingInfoService.EXTRA_DATA, new Intent("consent"))).startCommand(0, 1);
    assertEquals(Activity.RESULT_OK, service.resultCode);
    assertEquals("consent", service.resultData.getAction());
    assertNotNull(shadowOf(service).getLastForegroundNotification());
  }

  @Test
  public void bridgeReportsTheWindowAndClosesIt() throws Exception {
    JsBridge bridge = new JsBridge();
    // openFlag is 1 while the button shows and 0 once the crop screen replaces it.
    assertEquals(1, new JSONObject(bridge.getFloatWindowStatus()).getInt("openFlag"));
    service.showCropScreen(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    assertEquals(0, new JSONObject(bridge.getFloatWindowStatus()).getInt("openFlag"));

    // Closing the window from the page makes the service stop itself. destroy then runs onDestroy,
    // which clears the flags.
    bridge.toggleFloatWindow(0);
    assertTrue(shadowOf(service).isStoppedBySelf());
    controller.destroy();
    assertFalse(FloatingInfoService.running);
    assertEquals(0, new JSONObject(bridge.getFloatWindowStatus()).getInt("openFlag"));
  }

  @Test
  public void loginStateComesFromTheBridgeAndFromTheHomePage() {
    JsBridge bridge = new JsBridge();
    bridge.setLoginState("{\"token\":\"t1\",\"userId\":\"u1\",\"userName\":\"n\"}");
    assertEquals("t1", FloatingInfoService.token);
    assertEquals("u1", FloatingInfoService.userId);
    // Text that is not JSON leaves the stored token as it was.
    bridge.setLoginState("not json");
    assertEquals("t1", FloatingInfoService.token);

    ShadowWebView web = shadowOf(service.detailWebView);
    // A finished home page makes the client ask the page for getLoginState(), and the callback's
    // value is stored the same way setLoginState stores it.
    web.getWebViewClient().onPageFinished(service.detailWebView, "https://service.example/#/pages/home/index");
    assertEquals("javascript:getLoginState()", web.getLastEvaluatedJavascript());
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"token\":\"t2\",\"userId\":\"u2\"}");
    assertEquals("t2", FloatingInfoService.token);
    assertEquals("u2", FloatingInfoService.userId);
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
    assertEquals("t2", FloatingInfoService.token);
  }

  @Test
  public void dragMovesTheFloatingButtonByTheFingersTravel() {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.floatView.getLayoutParams();
    int x = params.x;
    int y = params.y;
    // The button moves by the finger's total travel from the down point: (70 - 10, 5 - 10) = (60,
    // -5).
    touch(service.floatView, MotionEvent.ACTION_DOWN, 10, 10);
    touch(service.floatView, MotionEvent.ACTION_MOVE, 40, 25);
    touch(service.floatView, MotionEvent.ACTION_MOVE, 70, 5);
    assertEquals(x + 60, params.x);
    assertEquals(y - 5, params.y);
  }

  @Test
  public void closeHidesTheDetailPanel() {
    service.detailView.setVisibility(View.VISIBLE);
    service.detailView.findViewById(R.id.detail_close).performClick();
    assertEquals(View.GONE, service.detailView.getVisibility());
  }
}

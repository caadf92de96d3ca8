/*
 * Runs three overlay windows over other apps: a draggable button, a full-screen crop screen, and a
 * detail panel whose WebView carries the JsBridge. The last two are added hidden. MainActivity
 * starts the service with the capture consent, which onStartCommand keeps. A tap on the button
 * mirrors the screen once through startCapture, and the first frame replaces the button on the
 * crop screen. The static fields are shared with other classes in the process; for example,
 * AuthInterceptor reads the login token. EventCode 10 on the EventBus stops the service.
 */
package com.nutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import app.floating.AppConstants;
import app.floating.CropConfirmClickListener;
import app.floating.DragTouchListener;
import app.floating.EventCode;
import app.floating.HideViewClickListener;
import app.floating.JsBridge;
import app.floating.WebViewConfigurator;

import com.sinldo.mvra.R;

import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 悬浮窗服务：截图按钮、裁剪界面和详情面板三个悬浮窗口。The screen-capture consent comes in the
 * start intent as EXTRA_RESULT_CODE and EXTRA_DATA.
 */
public class FloatingInfoService extends Service {
  /**
   * These are the intent extra keys under which MainActivity passes the consent result code and
   * its data.
   */
  public static final String EXTRA_RESULT_CODE = "resultCode";
  public static final String EXTRA_DATA = "data";

  /**
   * This is set true in onCreate and false in onDestroy, so other code can tell whether the
   * windows exist.
   */
  public static boolean running;
  /**
   * This is true while the floating button shows. onCreate sets it, and showCropScreen and
   * onDestroy clear it.
   */
  public static boolean floatViewVisible;
  /** Login token from the page. */
  public static String token;
  /** Login userId from the page. */
  public static String userId;
  /** Uploaded screenshot's URL. */
  public static String imgUrl;
  public static int savedWidth;
  public static int savedHeight;

  public WindowManager windowManager;
  public View floatView;
  public View cropScreenView;
  public View detailView;
  public CropImageView cropView;
  public WebView detailWebView;

  public int resultCode;
  public Intent resultData;
  /**
   * These are created together on the first capture and reused for later ones. virtualDisplay is
   * non-null exactly when all three are set.
   */
  public MediaProjection projection;
  public ImageReader imageReader;
  public VirtualDisplay virtualDisplay;

  @Override
  public void onCreate() {
    super.onCreate();
    running = true;
    EventBus.getDefault().register(this);
    windowManager = getSystemService(WindowManager.class);
    LayoutInflater inflater = LayoutInflater.from(this);

    floatView = inflater.inflate(R.layout.float_view, null);
    WindowManager.LayoutParams floatParams = overlayParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    // The detector tells a tap from a drag. A single tap starts a capture, while DragTouchListener
    // moves the button.
    GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // Answering true claims the down event, so the detector reports the gesture as handled
        // from its start.
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        startCapture();
        return true;
      }
    });
    floatView.setOnTouchListener(new DragTouchListener(windowManager, floatParams, detector));
    windowManager.addView(floatView, floatParams);

    cropScreenView = inflater.inflate(R.layout.crop_view, null);
    WindowManager.LayoutParams cropScreenParams = overlayParams(ViewGroup.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    cropView = cropScreenView.findViewById(R.id.crop_image);
    cropScreenView.findViewById(R.id.crop_confirm)
        .setOnClickListener(new CropConfirmClickListener(this, cropScreenView, cropScreenParams));
    cropScreenView.setVisibility(View.GONE);
    windowManager.addView(cropScreenView, cropScreenParams);

    detailView = inflater.inflate(R.layout.detail_view, null);
    WindowManager.LayoutParams detailParams = overlayParams(ViewGroup.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    detailWebView = detailView.findViewById(R.id.detail_web);
    new WebViewConfigurator().configure(detailWebView, "FloatingInfo");
    detailWebView.addJavascriptInterface(new JsBridge(), AppConstants.jsBridgeName);
    detailView.findViewById(R.id.detail_close)
        .setOnClickListener(new HideViewClickListener(this, detailView, detailParams));
    detailView.setVisibility(View.GONE);
    windowManager.addView(detailView, detailParams);

    floatViewVisible = true;
  }

  /**
   * Both axes get the same size. TOP|START gravity makes params.x and params.y offsets from the
   * screen's top-left corner, and dragging the button changes those offsets.
   */
  private static WindowManager.LayoutParams overlayParams(int size, int flags) {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
    params.gravity = Gravity.TOP | Gravity.START;
    return params;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    NotificationManager manager = getSystemService(NotificationManager.class);
    // Creating a channel that already exists with the same values does nothing, so every start
    // command can repeat this call.
    manager.createNotificationChannel(
        new NotificationChannel("floating", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    Notification notification = new Notification.Builder(this, "floating")
        .setSmallIcon(android.R.drawable.ic_menu_camera)
        .setContentTitle(getString(R.string.app_name))
        .build();
    // Capture may only start once the service runs in the foreground.
    startForeground(1, notification);
    // Without the extras, these read as 0 and null.
    resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
    resultData = intent.getParcelableExtra(EXTRA_DATA);
    // The service is not recreated with a null intent after its process is killed.
    return START_NOT_STICKY;
  }

  /** Captures the screen once through the kept consent and shows the shot on the crop screen. */
  public void startCapture() {
    Handler main = new Handler(Looper.getMainLooper());
    // Setup runs only on the first capture. Later captures reuse the projection, reader and
    // display.
    if (virtualDisplay == null) {
      projection = getSystemService(MediaProjectionManager.class).getMediaProjection(resultCode, resultData);
      // Newer Android versions require a registered callback before createVirtualDisplay. This
      // callback handles no events.
      projection.registerCallback(new MediaProjection.Callback() {}, main);
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getRealMetrics(metrics);
      // The reader uses the real screen size, system bars included, in RGBA_8888 with two buffers.
      imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
      // The display is created without a surface, so nothing is drawn until the last line of this
      // method attaches the reader's surface.
      virtualDisplay = projection.createVirtualDisplay("capture", metrics.widthPixels, metrics.heightPixels,
          metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);
    }
    // The listener is set again on every capture because it removes itself after one frame. It
    // runs on the main thread, where the windows may be changed.
    imageReader.setOnImageAvailableListener(reader -> {
      Image image = reader.acquireLatestImage();
      if (image == null) return;
      // Only the first image is taken; the display stops drawing until the next capture.
      reader.setOnImageAvailableListener(null, null);
      virtualDisplay.setSurface(null);
      Image.Plane plane = image.getPlanes()[0];
      ByteBuffer buffer = plane.getBuffer();
      // Rows can be padded. For example, a rowStride of 4352 bytes over a pixelStride of 4 gives
      // 1088 pixels for a 1080-wide screen. The buffer is therefore copied into a bitmap that
      // wide, then cut to the real width.
      int rowPixels = plane.getRowStride() / plane.getPixelStride();
      Bitmap padded = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
      padded.copyPixelsFromBuffer(buffer);
      Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
      // The pixels are already copied, so the image can go back to the reader before the crop
      // screen shows.
      image.close();
      showCropScreen(bitmap);
    }, main);
    // Attaching the surface starts the mirroring. The listener above detaches it after the first
    // image.
    virtualDisplay.setSurface(imageReader.getSurface());
  }

  /** Shows the crop screen with the given screenshot in place of the floating button. */
  public void showCropScreen(Bitmap bitmap) {
    // This touches views, so it runs on the main thread, where the capture listener calls it.
    cropView.setImageBitmap(bitmap);
    cropScreenView.setVisibility(View.VISIBLE);
    floatView.setVisibility(View.GONE);
    floatViewVisible = false;
  }

  /** Loads the detail page in the panel and shows it; callable from any thread. */
  public static void reloadDetailPage(FloatingInfoService service) {
    // The work is posted to the main looper because the WebView and the views may only be used
    // there. A caller on another thread returns before the load begins.
    new Handler(Looper.getMainLooper()).post(() -> {
      service.detailWebView.loadUrl(AppConstants.doctorExamDetailUrl);
      service.detailView.setVisibility(View.VISIBLE);
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventCode event) {
    if (event.code == 10) {
      stopSelf();
    }
  }

  @Override
  public void onDestroy() {
    // Every window added in onCreate is removed here; otherwise it would stay on screen after the
    // service ends.
    windowManager.removeView(floatView);
    windowManager.removeView(cropScreenView);
    windowManager.removeView(detailView);
    EventBus.getDefault().unregister(this);
    // The capture objects exist only if a capture ever started.
    if (virtualDisplay != null) {
      virtualDisplay.release();
      imageReader.close();
      projection.stop();
    }
    running = floatViewVisible = false;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service is not bindable and is used only through start commands.
    return null;
  }
}

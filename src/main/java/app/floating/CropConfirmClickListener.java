/*
 * Handles the crop confirm tap. It takes the cropped image from the service's crop view, records
 * its size, names a timestamped JPEG in the app files directory and hands both to a new background
 * BitmapSaveUploadTask. Whether or not a bitmap came back, it then hides the crop screen, shows
 * the floating button again and marks it visible.
 */
package app.floating;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

import com.nutil.CropImageView;
import com.nutil.FloatingInfoService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CropConfirmClickListener implements View.OnClickListener {
  public final FloatingInfoService service;

  public CropConfirmClickListener(
      FloatingInfoService service, View view, WindowManager.LayoutParams windowParams) {
    this.service = service;
  }

  @Override
  public final void onClick(View v) {
    CropImageView cropImageView = this.service.cropView;
    Bitmap bitmap = null;
    if (cropImageView != null) {

      bitmap = cropImageView.getCropImage();
    }
    if (bitmap != null) {
      // These sizes are sent later to the detail page as imgWidth and imgHeight by
      // WebViewConfigurator.
      FloatingInfoService.savedWidth = bitmap.getWidth();
      FloatingInfoService.savedHeight = bitmap.getHeight();

      final File filesDir = this.service.getFilesDir();
      final String prefix = "img";
      final String extension = "jpg";
      // Uses the device locale. Millisecond precision keeps file names unique across quick repeated
      // taps.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
      // Gives names of the form img_yyyyMMdd_HHmmssSSS.jpg.
      final String fileName = prefix + "_" + sdf.format(new Date()) + "." + extension;

      final File file = new File(filesDir, fileName);

      final BitmapSaveUploadTask task = new BitmapSaveUploadTask(bitmap, file, this);
      // Each tap that yields a bitmap starts its own thread, so the save and upload never block
      // the click handler.
      new Thread(task).start();
    }

    View view = this.service.cropScreenView;
    if (view != null) {
      view.setVisibility(View.GONE);
    }

    view = this.service.floatView;
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }

    // JsBridge reads this flag when it reports openFlag to the page.
    FloatingInfoService.floatViewVisible = true;
  }
}

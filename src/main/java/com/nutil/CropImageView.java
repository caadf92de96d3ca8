package com.nutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.floating.CropFrameDrawable;

/**
 * Shows a bitmap scaled to fit, with a crop rectangle framed by CropFrameDrawable. A drag inside
 * the rectangle moves it, a drag at a corner resizes it.
 */
public class CropImageView extends View {
  public Bitmap bitmap;
  /** Where the bitmap is drawn, in view coordinates. */
  public final RectF imageRect = new RectF();
  public final RectF cropRect = new RectF();
  public final CropFrameDrawable frame;
  /** -1 no drag, 0 moving, 1 to 4 resizing at the top-left, top-right, bottom-left, bottom-right corner. */
  public int dragMode = -1;
  public float lastX;
  public float lastY;

  public CropImageView(Context context) {
    this(context, null);
  }

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    frame = new CropFrameDrawable(context);
  }

  public void setImageBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    fitImage();
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    fitImage();
  }

  /** Scales the bitmap to fit the view, centred, and puts the crop rectangle over its middle half. */
  private void fitImage() {
    // Before layout the view size is zero. onSizeChanged calls this again once the view has a
    // size.
    if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
    // The smaller ratio keeps the whole bitmap visible. For example, a 640x960 bitmap in a
    // 1080x1920 view gets min(1.6875, 2.0) = 1.6875, so it is drawn 1080x1620 starting at y = 150.
    float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    float w = bitmap.getWidth() * scale;
    float h = bitmap.getHeight() * scale;
    imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    cropRect.set(imageRect);
    // A quarter off each side leaves the middle half. In the example above, 1080x1620 becomes a
    // 540x810 crop rectangle.
    cropRect.inset(w / 4, h / 4);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap == null) return;
    canvas.drawBitmap(bitmap, null, imageRect, null);
    Rect bounds = new Rect();
    cropRect.round(bounds);
    frame.setBounds(bounds);
    frame.draw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    // A corner is grabbed within its bracket, and the rectangle keeps at least one bracket of size.
    int cornerPx = frame.dpToPx(getContext(), frame.cornerSize);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        boolean nearLeft = Math.abs(x - cropRect.left) <= cornerPx / 2f;
        boolean nearRight = Math.abs(x - cropRect.right) <= cornerPx / 2f;
        boolean nearTop = Math.abs(y - cropRect.top) <= cornerPx / 2f;
        boolean nearBottom = Math.abs(y - cropRect.bottom) <= cornerPx / 2f;
        if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
          // Top corners give 1 or 2 and bottom corners 3 or 4, with the right side adding one. A
          // corner wins over a move even when the touch is also inside.
          dragMode = (nearTop ? 1 : 3) + (nearLeft ? 0 : 1);
        } else {
          // A touch outside the rectangle and away from its corners drags nothing until the next
          // down.
          dragMode = cropRect.contains(x, y) ? 0 : -1;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = x - lastX;
        float dy = y - lastY;
        if (dragMode == 0) {
          // The limits keep the rectangle inside imageRect. The lower limit is never positive and
          // the upper never negative while it is inside.
          cropRect.offset(
              clamp(dx, imageRect.left - cropRect.left, imageRect.right - cropRect.right),
              clamp(dy, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom));
        } else if (dragMode > 0) {
          if (dragMode == 1 || dragMode == 3) {
            // The left edge stays within the image and at least one bracket left of the right
            // edge. The other three edges follow the same rule.
            cropRect.left = clamp(cropRect.left + dx, imageRect.left, cropRect.right - cornerPx);
          } else {
            cropRect.right = clamp(cropRect.right + dx, cropRect.left + cornerPx, imageRect.right);
          }
          if (dragMode <= 2) {
            cropRect.top = clamp(cropRect.top + dy, imageRect.top, cropRect.bottom - cornerPx);
          } else {
            cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + cornerPx, imageRect.bottom);
          }
        }
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragMode = -1;
        break;
    }
    // These are updated on every event, so each move is measured from the previous touch, and the
    // first move from the down point.
    lastX = x;
    lastY = y;
    // Every touch is consumed, so the moves and the up after a down keep arriving here.
    return true;
  }

  private static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  /** The bitmap's pixels under the crop rectangle, or null when there is no bitmap. */
  public Bitmap getCropImage() {
    if (bitmap == null) return null;
    // This is the same scale fitImage used, because imageRect keeps the bitmap's aspect ratio.
    float scale = imageRect.width() / bitmap.getWidth();
    int left = Math.round((cropRect.left - imageRect.left) / scale);
    int top = Math.round((cropRect.top - imageRect.top) / scale);
    // Rounding could reach one pixel past the bitmap's edge, so the size is capped to what
    // remains. For example, 540 / 1.6875 = 320 pixels.
    int width = Math.min(Math.round(cropRect.width() / scale), bitmap.getWidth() - left);
    int height = Math.min(Math.round(cropRect.height() / scale), bitmap.getHeight() - top);
    return Bitmap.createBitmap(bitmap, left, top, width, height);
  }
}

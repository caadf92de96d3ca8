/*
 * Draws a crop frame: a thin white rectangle with thick white L-shaped strokes at its four
 * corners. setBounds widens the bounds it is given by half the corner size on each side, and draw
 * insets by that same amount. That puts the thin rectangle exactly on the bounds the caller asked
 * for and leaves room for the wide corner strokes past its edge. Sizes are recomputed from the dp
 * corner size on every draw.
 */
package app.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CropFrameDrawable extends Drawable {
  /**
   * Corner size in dp; half of its pixel value is the inset and outset on each side.
   */
  public int cornerSize = 50;
  public Paint borderPaint = new Paint();
  public Paint cornerPaint = new Paint();
  /**
   * Kept to read the screen density for each dp conversion.
   */
  public Context context;

  public CropFrameDrawable(Context context) {
    borderPaint.setARGB(200, 50, 50, 50);
    borderPaint.setStrokeWidth(1f);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(Color.WHITE);

    cornerPaint.setARGB(200, 50, 50, 50);
    // The 7-pixel stroke reaches 3.5 pixels on each side of a line, which is why several corner
    // lines below start or end 3.5 pixels further out.
    cornerPaint.setStrokeWidth(7f);
    cornerPaint.setStyle(Paint.Style.STROKE);
    cornerPaint.setAntiAlias(true);
    cornerPaint.setColor(Color.WHITE);

    this.context = context;
  }

  /**
   * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.0 gives (int)
   * 100.5 = 100, and at density 1.5 gives (int) 75.5 = 75.
   */
  public int dpToPx(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  @Override
  public void draw(Canvas canvas) {
    final Rect mBounds = this.getBounds();
    int left = mBounds.left, top = mBounds.top, right = mBounds.right, bottom = mBounds.bottom;
    // With density 2.0 the inset is 100 / 2 = 50, so bounds stored as (50,50)-(450,350) draw the
    // border at (100,100)-(400,300).
    canvas.drawRect(
        new Rect(
            left + dpToPx(context, cornerSize) / 2,
            top + dpToPx(context, cornerSize) / 2,
            right - dpToPx(context, cornerSize) / 2,
            bottom - dpToPx(context, cornerSize) / 2),
        borderPaint);
    // Top-left horizontal arm: starting 3.5 pixels left of the corner fills the outer square that
    // the butt-capped vertical arm leaves open.
    canvas.drawLine(
        left + dpToPx(context, cornerSize) / 2 - 3.5f,
        top + dpToPx(context, cornerSize) / 2,
        left - 8f + dpToPx(context, cornerSize),
        top + dpToPx(context, cornerSize) / 2,
        cornerPaint);
    // Top-left vertical arm, a fixed 30 pixels long rather than a dp length.
    canvas.drawLine(
        left + dpToPx(context, cornerSize) / 2,
        top + dpToPx(context, cornerSize) / 2,
        left + dpToPx(context, cornerSize) / 2,
        top + dpToPx(context, cornerSize) / 2 + 30,
        cornerPaint);
    // Top-right horizontal arm, running inward from 8 pixels short of the full corner size to the
    // corner itself.
    canvas.drawLine(
        right - dpToPx(context, cornerSize) + 8f,
        top + dpToPx(context, cornerSize) / 2,
        right - dpToPx(context, cornerSize) / 2,
        top + dpToPx(context, cornerSize) / 2,
        cornerPaint);
    // Top-right vertical arm, starting 3.5 pixels above the corner to fill its outer square.
    canvas.drawLine(
        right - dpToPx(context, cornerSize) / 2,
        top + dpToPx(context, cornerSize) / 2 - 3.5f,
        right - dpToPx(context, cornerSize) / 2,
        top + dpToPx(context, cornerSize) / 2 + 30,
        cornerPaint);
    // Bottom-left horizontal arm, mirroring the top-left one.
    canvas.drawLine(
        left + dpToPx(context, cornerSize) / 2 - 3.5f,
        bottom - dpToPx(context, cornerSize) / 2,
        left - 8f + dpToPx(context, cornerSize),
        bottom - dpToPx(context, cornerSize) / 2,
        cornerPaint);
    // Bottom-left vertical arm, 30 pixels running upward.
    canvas.drawLine(
        left + dpToPx(context, cornerSize) / 2,
        bottom - dpToPx(context, cornerSize) / 2,
        left + dpToPx(context, cornerSize) / 2,
        bottom - dpToPx(context, cornerSize) / 2 - 30,
        cornerPaint);
    canvas.drawLine(
        right - dpToPx(context, cornerSize) + 8f,
        bottom - dpToPx(context, cornerSize) / 2,
        right - dpToPx(context, cornerSize) / 2,
        bottom - dpToPx(context, cornerSize) / 2,
        cornerPaint);
    // Bottom-right vertical arm, running 3.5 pixels below the corner to fill the outer square.
    canvas.drawLine(
        right - dpToPx(context, cornerSize) / 2,
        bottom - dpToPx(context, cornerSize) / 2 - 30,
        right - dpToPx(context, cornerSize) / 2,
        bottom - dpToPx(context, cornerSize) / 2 + 3.5f,
        cornerPaint);
  }

  @Override
  public int getOpacity() {
    // Alpha and color filters are ignored.
    return PixelFormat.UNKNOWN;
  }

  @Override
  public void setAlpha(int alpha) {}

  @Override
  public void setColorFilter(ColorFilter colorFilter) {}

  @Override
  public void setBounds(Rect bounds) {
    // Only this Rect overload widens the bounds; a call to the four-int setBounds reaches Drawable
    // unchanged, and draw would then still inset from it.
    super.setBounds(
        new Rect(
            bounds.left - dpToPx(context, cornerSize) / 2,
            bounds.top - dpToPx(context, cornerSize) / 2,
            bounds.right + dpToPx(context, cornerSize) / 2,
            bounds.bottom + dpToPx(context, cornerSize) / 2));
  }
}

/*
 * Moves a floating window with the finger. On each move it adds the distance on the raw screen
 * since the previous event to the window's layout x and y, and applies the change through the
 * WindowManager. Every event is also passed to a GestureDetector, whose answer is returned.
 */
package app.floating;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/** 封装拖拽逻辑 */
public final class DragTouchListener implements View.OnTouchListener {
  public final WindowManager windowManager;
  public final WindowManager.LayoutParams layoutParams;
  public final GestureDetector gestureDetector;
  /**
   * Raw screen position of the previous event, set again on each press and each move.
   */
  public int lastX;
  public int lastY;

  public DragTouchListener(
      WindowManager windowManager, WindowManager.LayoutParams layoutParams, GestureDetector gestureDetector) {
    this.windowManager = windowManager;
    this.layoutParams = layoutParams;
    this.gestureDetector = gestureDetector;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Raw coordinates do not shift as the window moves under the finger, unlike view-relative
        // ones.
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        break;

      case MotionEvent.ACTION_MOVE:
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // If the last x was 200 and the finger is now at 215, the window's x grows by 15.
        int dx = x - lastX;
        int dy = y - lastY;
        lastX = x;
        lastY = y;
        layoutParams.x += dx;
        layoutParams.y += dy;
        windowManager.updateViewLayout(view, layoutParams);
        break;
    }
    return gestureDetector.onTouchEvent(event);
  }
}

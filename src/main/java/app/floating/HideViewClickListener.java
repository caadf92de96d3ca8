/*
 * Hides the service's detail view on click if that view exists; the view and layout parameters
 * given to the constructor are not kept.
 */
package app.floating;

import android.view.View;
import android.view.WindowManager;

import com.nutil.FloatingInfoService;

public final class HideViewClickListener implements View.OnClickListener {
  public final FloatingInfoService service;

  public HideViewClickListener(FloatingInfoService service, View view, WindowManager.LayoutParams windowParams) {
    this.service = service;
  }
  @Override
  public final void onClick(View v) {
    View view = this.service.detailView;
    if(view != null)
      view.setVisibility(View.GONE);
  }
}

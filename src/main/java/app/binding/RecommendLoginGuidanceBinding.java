/*
 * Wraps a FrameLayout root and the recommend_login_guidance LinearLayout beneath it. No inflate
 * method exists here, so it only binds a view tree that already exists, as
 * SettingFragmentBinding.bind does for its layout_login child.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class RecommendLoginGuidanceBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LinearLayout recommendLoginGuidance;

  public RecommendLoginGuidanceBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout recommendLoginGuidance) {
    this.rootView = rootView;
    this.recommendLoginGuidance = recommendLoginGuidance;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a single lookup, any failure reports recommend_login_guidance. The passed view must
   * itself be a FrameLayout, or the cast before construction throws ClassCastException.
   */
  @NonNull
  public static RecommendLoginGuidanceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.recommend_login_guidance;
      LinearLayout recommendLoginGuidance = ViewBindings.findChildViewById(rootView, id);
      if (recommendLoginGuidance == null) {
        break missingId;
      }

      return new RecommendLoginGuidanceBinding((FrameLayout) rootView, recommendLoginGuidance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

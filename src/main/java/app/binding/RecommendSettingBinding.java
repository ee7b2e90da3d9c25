/*
 * Inflates view_holder_setting_recommend, or wraps an existing root, and exposes the
 * ConstraintLayout root, the recommend_title TextView and the show_button Switch as public final
 * fields. inflate always funnels into bind, which requires both child ids and throws, naming the
 * first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class RecommendSettingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView recommendTitle;

  @NonNull
  public final Switch showButton;

  public RecommendSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView recommendTitle, @NonNull Switch showButton) {
    this.rootView = rootView;
    this.recommendTitle = recommendTitle;
    this.showButton = showButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout root is returned; when attachToParent is true, parent must
    // be non-null for the manual addView.
    View root = inflater.inflate(R.layout.view_holder_setting_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.recommend_title;
      TextView recommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendTitle == null) {
        break missingId;
      }

      id = R.id.show_button;
      // If both ids are missing, only recommend_title is reported, because its lookup runs first
      // and breaks out immediately.
      Switch showButton = ViewBindings.findChildViewById(rootView, id);
      if (showButton == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after both children are found, so a wrong root type
      // shows up as ClassCastException only when no child is missing.
      return new RecommendSettingBinding((ConstraintLayout) rootView, recommendTitle, showButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the view_holder_setting_other layout, a LinearLayout root holding two
 * ConstraintLayouts, two TextViews and an ImageView. inflate creates the layout and passes its
 * root to bind, which gathers the five children by id and constructs the binding. The fields are
 * final, so one binding always refers to one view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SettingOtherHolderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout helpLayout;

  @NonNull
  public final TextView helpText;

  @NonNull
  public final ImageView recommendArrow;

  @NonNull
  public final ConstraintLayout recommendLayout;

  @NonNull
  public final TextView recommendText;

  /**
   * Assigns the views without checks; passing views that come from different trees is not
   * prevented here, whereas bind takes them all from one root.
   */
  public SettingOtherHolderBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout helpLayout, @NonNull TextView helpText,
      @NonNull ImageView recommendArrow, @NonNull ConstraintLayout recommendLayout,
      @NonNull TextView recommendText) {
    this.rootView = rootView;
    this.helpLayout = helpLayout;
    this.helpText = helpText;
    this.recommendArrow = recommendArrow;
    this.recommendLayout = recommendLayout;
    this.recommendText = recommendText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToRoot false, with parent used only for layout parameters.
   * It is attached afterwards by addView when attachToParent is true, and parent must then be
   * non-null.
   */
  @NonNull
  public static SettingOtherHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_holder_setting_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up help_layout, help_text, recommend_arrow, recommend_layout and recommend_text in that
   * order, stopping at the first null. Example: with recommend_arrow and recommend_text both
   * absent, the message names recommend_arrow only. The LinearLayout cast is reached only after
   * all five are found.
   */
  @NonNull
  public static SettingOtherHolderBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.help_layout;
      ConstraintLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.help_text;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.recommend_arrow;
      ImageView recommendArrow = ViewBindings.findChildViewById(rootView, id);
      if (recommendArrow == null) {
        break missingId;
      }

      id = R.id.recommend_layout;
      ConstraintLayout recommendLayout = ViewBindings.findChildViewById(rootView, id);
      if (recommendLayout == null) {
        break missingId;
      }

      id = R.id.recommend_text;
      TextView recommendText = ViewBindings.findChildViewById(rootView, id);
      if (recommendText == null) {
        break missingId;
      }

      return new SettingOtherHolderBinding((LinearLayout) rootView, helpLayout, helpText,
          recommendArrow, recommendLayout, recommendText);
    }
    // Converts the id of the failed lookup into its resource name and reports it in a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated garrano_fragment_info_detail view tree so callers use typed fields instead of
 * repeated id searches. inflate creates the tree unattached, adds it to parent only on request,
 * and passes it to bind. bind checks each required child in a fixed order and builds the holder.
 * The root must be an ObservableScrollView because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;

/**
 * Holder for garrano_fragment_info_detail. The two guide lines may be null; all other fields are
 * required, and bind throws if one is missing.
 */
public final class InfoDetailBinding implements ViewBinding {
  @NonNull
  public final ObservableScrollView rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView data;

  @Nullable
  public final Guideline leftGuideLine;

  @NonNull
  public final ImageView icon;

  /**
   * Same object as rootView, because bind stores the cast root in both fields.
   */
  @NonNull
  public final ObservableScrollView layout;

  @Nullable
  public final Guideline rightGuideLine;

  @NonNull
  public final Button targetPageButton;

  @NonNull
  public final TextView title;

  /**
   * The parameter order differs from the field order, and bind passes its arguments positionally
   * in this order.
   */
  public InfoDetailBinding(@NonNull ObservableScrollView rootView, @NonNull HeaderView headerView,
      @NonNull TextView body, @NonNull TextView data, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull ObservableScrollView layout,
      @Nullable Guideline leftGuideLine, @Nullable Guideline rightGuideLine,
      @NonNull Button targetPageButton) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.body = body;
    this.data = data;
    this.icon = icon;
    this.title = title;
    this.layout = layout;
    this.leftGuideLine = leftGuideLine;
    this.rightGuideLine = rightGuideLine;
    this.targetPageButton = targetPageButton;
  }

  @Override
  @NonNull
  public ObservableScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the parent supply layout parameters without
    // adding the view. The add below happens only on request, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_info_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first missing
    // view. For example, if header_view is found but info_detail_body is not, id is
    // R.id.info_detail_body and the message below names that resource.
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.info_detail_body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.info_detail_data;
      TextView data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.info_detail_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info_detail_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This cast runs before the button check, so a root of another type fails with
      // ClassCastException even when the button is also missing.
      ObservableScrollView layout = (ObservableScrollView) rootView;

      // The guide lines are optional and may be absent in some layout variants.
      Guideline leftGuideLine = ViewBindings.findChildViewById(rootView, R.id.left_guide_line);

      Guideline rightGuideLine = ViewBindings.findChildViewById(rootView, R.id.right_guide_line);

      id = R.id.target_page_button;
      Button targetPageButton = ViewBindings.findChildViewById(rootView, id);
      if (targetPageButton == null) {
        break missingId;
      }

      return new InfoDetailBinding((ObservableScrollView) rootView, headerView, body, data, icon,
          title, layout, leftGuideLine, rightGuideLine, targetPageButton);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies which
    // layout child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

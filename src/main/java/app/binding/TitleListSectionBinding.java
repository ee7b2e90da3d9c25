/*
 * Binds a layout whose ConstraintLayout root holds a FilterSettingButtonView and a label TextView.
 * inflate builds the tree, optionally adds it to parent, and calls bind. bind looks up both views
 * by id and throws a NullPointerException naming the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FilterSettingButtonView;

public final class TitleListSectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FilterSettingButtonView filterSettingButton;

  @NonNull
  public final TextView sectionLabelView;

  public TitleListSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FilterSettingButtonView filterSettingButton,
      @NonNull TextView sectionLabelView) {
    this.rootView = rootView;
    this.filterSettingButton = filterSettingButton;
    this.sectionLabelView = sectionLabelView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleListSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so only the addView below attaches the view; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_holder_title_list_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleListSectionBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    // filter_setting_button is checked first, so if both views are absent the message names it.
    // Both must be descendants of the root, since the root itself is not searched.
    missingId: {
      id = R.id.filter_setting_button;
      // The generic result is cast here, so a view of another class under this id throws
      // ClassCastException instead of the missing-view exception.
      FilterSettingButtonView filterSettingButton = ViewBindings.findChildViewById(rootView, id);
      if (filterSettingButton == null) {
        break missingId;
      }

      id = R.id.section_label_view;
      TextView sectionLabelView = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabelView == null) {
        break missingId;
      }

      // A root of any class other than ConstraintLayout throws ClassCastException at this cast.
      return new TitleListSectionBinding((ConstraintLayout) rootView, filterSettingButton,
          sectionLabelView);
    }
    // Worked case: with the button present and section_label_view absent, id holds
    // R.id.section_label_view, and the message ends in id/section_label_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

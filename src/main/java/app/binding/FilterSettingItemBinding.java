/*
 * Inflates view_filter_setting_item straight into a parent the caller supplies and binds its two
 * text views, with that parent serving as the binding root. inflate needs a non-null parent
 * because the layout's views are attached to it and then looked up beneath it by bind. bind can
 * also be called on its own with any view that already contains both ids.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class FilterSettingItemBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView settingTextView;

  @NonNull
  public final TextView settingValueView;

  public FilterSettingItemBinding(@NonNull View rootView, @NonNull TextView settingTextView,
      @NonNull TextView settingValueView) {
    this.rootView = rootView;
    this.settingTextView = settingTextView;
    this.settingValueView = settingValueView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked before inflating, so a null parent fails with a message that names it rather than
    // failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, and bind(parent) then finds them
    // among parent's children, so getRoot returns parent rather than a separately inflated root.
    inflater.inflate(R.layout.view_filter_setting_item, parent);
    return bind(parent);
  }

  @NonNull
  public static FilterSettingItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.setting_text_view;
      TextView settingTextView = ViewBindings.findChildViewById(rootView, id);
      if (settingTextView == null) {
        break missingId;
      }

      id = R.id.setting_value_view;
      TextView settingValueView = ViewBindings.findChildViewById(rootView, id);
      if (settingValueView == null) {
        break missingId;
      }

      return new FilterSettingItemBinding(rootView, settingTextView, settingValueView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

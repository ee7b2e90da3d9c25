/*
 * Inflates activity_search_filter_unlimited and binds its header, radio group and three radio
 * buttons as required views, plus an optional scroll view. Both inflate overloads end in bind, and
 * the one-argument form inflates with no parent and never attaches. bind throws on the first
 * missing required view but accepts a missing scroll_view, leaving scrollView null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

public final class SearchFilterUnlimitedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RadioButton radioContains;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioUnlimitedOnly;

  @NonNull
  public final RadioButton radioUnspecified;

  /**
   * Null whenever bind finds no scroll_view under the root, so callers must check it before use.
   */
  @Nullable
  public final ScrollView scrollView;

  public SearchFilterUnlimitedBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull RadioButton radioContains,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioUnlimitedOnly,
      @NonNull RadioButton radioUnspecified, @Nullable ScrollView scrollView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.radioContains = radioContains;
    this.radioGroup = radioGroup;
    this.radioUnlimitedOnly = radioUnlimitedOnly;
    this.radioUnspecified = radioUnspecified;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFilterUnlimitedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to derive layout params from, and passing
    // false keeps the three-argument form from calling addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchFilterUnlimitedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search_filter_unlimited, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFilterUnlimitedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.radio_contains;
      RadioButton radioContains = ViewBindings.findChildViewById(rootView, id);
      if (radioContains == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radio_unlimited_only;
      RadioButton radioUnlimitedOnly = ViewBindings.findChildViewById(rootView, id);
      if (radioUnlimitedOnly == null) {
        break missingId;
      }

      id = R.id.radio_unspecified;
      RadioButton radioUnspecified = ViewBindings.findChildViewById(rootView, id);
      if (radioUnspecified == null) {
        break missingId;
      }

      // Looked up without setting id or breaking, so a missing scroll view never triggers the
      // exception and null goes straight into the constructor.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);

      // The cast makes bind fail with ClassCastException if the given view is not a
      // ConstraintLayout, even when every required id was found.
      return new SearchFilterUnlimitedBinding((ConstraintLayout) rootView, headerView,
          radioContains, radioGroup, radioUnlimitedOnly, radioUnspecified, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

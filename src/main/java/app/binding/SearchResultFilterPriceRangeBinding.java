/*
 * Binds the search result price-range filter screen: a header, a scroll view, a radio group, eight
 * price radio buttons, and lower and upper price entry fields with their labels. Two inflate
 * overloads lead into one that inflates without attaching, optionally adds the root to the parent,
 * and passes it to bind. bind searches for twenty children under the root in a fixed order and
 * builds the binding only when every one is found, casting the root to LinearLayout. Callers read
 * and change the views through the public final fields; the binding keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;

public final class SearchResultFilterPriceRangeBinding implements ViewBinding {
  /**
   * The same object as the view passed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout accordionView;

  @NonNull
  public final EditText editTextLowerValue;

  @NonNull
  public final EditText editTextUpperValue;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RelativeLayout highestPriceView;

  @NonNull
  public final RelativeLayout lowestPriceView;

  @NonNull
  public final RadioButton radio1000OrLess;

  @NonNull
  public final RadioButton radio1001OrMore;

  @NonNull
  public final RadioButton radio100OrLess;

  @NonNull
  public final RadioButton radio300OrLess;

  @NonNull
  public final RadioButton radio600OrLess;

  @NonNull
  public final RadioButton radioFree;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioManualLimit;

  @NonNull
  public final RadioButton radioUnspecified;

  @NonNull
  public final ObservableScrollView scrollView;

  @NonNull
  public final TextView textLower;

  @NonNull
  public final TextView textLowerPrice;

  @NonNull
  public final TextView textUpper;

  @NonNull
  public final TextView textUpperPrice;

  public SearchResultFilterPriceRangeBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout accordionView, @NonNull EditText editTextLowerValue,
      @NonNull EditText editTextUpperValue, @NonNull HeaderView headerView,
      @NonNull RelativeLayout highestPriceView, @NonNull RelativeLayout lowestPriceView,
      @NonNull RadioButton radio1000OrLess, @NonNull RadioButton radio1001OrMore,
      @NonNull RadioButton radio100OrLess, @NonNull RadioButton radio300OrLess,
      @NonNull RadioButton radio600OrLess, @NonNull RadioButton radioFree,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioManualLimit,
      @NonNull RadioButton radioUnspecified, @NonNull ObservableScrollView scrollView,
      @NonNull TextView textLower, @NonNull TextView textLowerPrice, @NonNull TextView textUpper,
      @NonNull TextView textUpperPrice) {
    this.rootView = rootView;
    this.accordionView = accordionView;
    this.editTextLowerValue = editTextLowerValue;
    this.editTextUpperValue = editTextUpperValue;
    this.headerView = headerView;
    this.highestPriceView = highestPriceView;
    this.lowestPriceView = lowestPriceView;
    this.radio1000OrLess = radio1000OrLess;
    this.radio1001OrMore = radio1001OrMore;
    this.radio100OrLess = radio100OrLess;
    this.radio300OrLess = radio300OrLess;
    this.radio600OrLess = radio600OrLess;
    this.radioFree = radioFree;
    this.radioGroup = radioGroup;
    this.radioManualLimit = radioManualLimit;
    this.radioUnspecified = radioUnspecified;
    this.scrollView = scrollView;
    this.textLower = textLower;
    this.textLowerPrice = textLowerPrice;
    this.textUpper = textUpper;
    this.textUpperPrice = textUpperPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultFilterPriceRangeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no layout params for the root, so the layout_
    // attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultFilterPriceRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout's root, which bind needs;
    // passing the parent still lets the root's layout params be built for that parent.
    View root = inflater.inflate(R.layout.activity_search_result_filter_price_range, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultFilterPriceRangeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failing view can be named in the exception.
    int id;
    // Lookups run in field order; with radio_free and scroll_view both absent, for example, id is
    // left at radio_free after the break and the message names it.
    missingId: {
      id = R.id.accordion_view;
      // findChildViewById searches only the root's descendants and returns null for a root that is
      // not a ViewGroup, so none of these ids can be matched on the root element itself.
      RelativeLayout accordionView = ViewBindings.findChildViewById(rootView, id);
      if (accordionView == null) {
        break missingId;
      }

      id = R.id.edit_text_lower_value;
      EditText editTextLowerValue = ViewBindings.findChildViewById(rootView, id);
      if (editTextLowerValue == null) {
        break missingId;
      }

      id = R.id.edit_text_upper_value;
      EditText editTextUpperValue = ViewBindings.findChildViewById(rootView, id);
      if (editTextUpperValue == null) {
        break missingId;
      }

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.highest_price_view;
      RelativeLayout highestPriceView = ViewBindings.findChildViewById(rootView, id);
      if (highestPriceView == null) {
        break missingId;
      }

      id = R.id.lowest_price_view;
      RelativeLayout lowestPriceView = ViewBindings.findChildViewById(rootView, id);
      if (lowestPriceView == null) {
        break missingId;
      }

      id = R.id.radio_1000_or_less;
      RadioButton radio1000OrLess = ViewBindings.findChildViewById(rootView, id);
      if (radio1000OrLess == null) {
        break missingId;
      }

      id = R.id.radio_1001_or_more;
      RadioButton radio1001OrMore = ViewBindings.findChildViewById(rootView, id);
      if (radio1001OrMore == null) {
        break missingId;
      }

      id = R.id.radio_100_or_less;
      RadioButton radio100OrLess = ViewBindings.findChildViewById(rootView, id);
      if (radio100OrLess == null) {
        break missingId;
      }

      id = R.id.radio_300_or_less;
      RadioButton radio300OrLess = ViewBindings.findChildViewById(rootView, id);
      if (radio300OrLess == null) {
        break missingId;
      }

      id = R.id.radio_600_or_less;
      RadioButton radio600OrLess = ViewBindings.findChildViewById(rootView, id);
      if (radio600OrLess == null) {
        break missingId;
      }

      id = R.id.radio_free;
      RadioButton radioFree = ViewBindings.findChildViewById(rootView, id);
      if (radioFree == null) {
        break missingId;
      }

      // The group is found by its own id, apart from the buttons; bind does not check that the
      // buttons sit inside it.
      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radio_manual_limit;
      RadioButton radioManualLimit = ViewBindings.findChildViewById(rootView, id);
      if (radioManualLimit == null) {
        break missingId;
      }

      id = R.id.radio_unspecified;
      RadioButton radioUnspecified = ViewBindings.findChildViewById(rootView, id);
      if (radioUnspecified == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      // The lookup's generic return type means a view with this id but of the wrong class fails
      // with ClassCastException at this assignment, not with the missing-view message.
      ObservableScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.text_lower;
      TextView textLower = ViewBindings.findChildViewById(rootView, id);
      if (textLower == null) {
        break missingId;
      }

      id = R.id.text_lower_price;
      TextView textLowerPrice = ViewBindings.findChildViewById(rootView, id);
      if (textLowerPrice == null) {
        break missingId;
      }

      id = R.id.text_upper;
      TextView textUpper = ViewBindings.findChildViewById(rootView, id);
      if (textUpper == null) {
        break missingId;
      }

      id = R.id.text_upper_price;
      TextView textUpperPrice = ViewBindings.findChildViewById(rootView, id);
      if (textUpperPrice == null) {
        break missingId;
      }

      // All twenty lookups succeeded; the root cast throws ClassCastException if the layout's root
      // is not a LinearLayout.
      return new SearchResultFilterPriceRangeBinding((LinearLayout) rootView, accordionView,
          editTextLowerValue, editTextUpperValue, headerView, highestPriceView, lowestPriceView,
          radio1000OrLess, radio1001OrMore, radio100OrLess, radio300OrLess, radio600OrLess,
          radioFree, radioGroup, radioManualLimit, radioUnspecified, scrollView, textLower,
          textLowerPrice, textUpper, textUpperPrice);
    }
    // Reached only through a break, so id is the last id tried, the one whose view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

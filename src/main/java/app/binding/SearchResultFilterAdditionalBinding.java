/*
 * Inflates fragment_search_result_filter_additional and binds four checkboxes, four text views and
 * a header view as required views, plus an optional scroll view. inflate inflates the layout
 * detached, adds the root to parent if asked, and hands the root to bind, while the one-argument
 * overload uses no parent. bind checks the ids in declaration order and throws, naming the first
 * missing required one, whereas a missing scroll_view only leaves scrollView null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

public final class SearchResultFilterAdditionalBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkboxComplete;

  @NonNull
  public final CheckBox checkboxNew;

  @NonNull
  public final CheckBox checkboxSale;

  @NonNull
  public final CheckBox checkboxSample;

  @NonNull
  public final HeaderView headerView;

  /**
   * Null whenever bind finds no scroll_view below the root; the required view fields are the ones
   * bind guarantees to be non-null.
   */
  @Nullable
  public final ScrollView scrollView;

  @NonNull
  public final TextView textComplete;

  @NonNull
  public final TextView textNew;

  @NonNull
  public final TextView textSale;

  @NonNull
  public final TextView textSample;

  /**
   * Stores its arguments without checks, so bind is the only place that enforces that the required
   * views exist.
   */
  public SearchResultFilterAdditionalBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkboxComplete, @NonNull CheckBox checkboxNew,
      @NonNull CheckBox checkboxSale, @NonNull CheckBox checkboxSample,
      @NonNull HeaderView headerView, @Nullable ScrollView scrollView,
      @NonNull TextView textComplete, @NonNull TextView textNew, @NonNull TextView textSale,
      @NonNull TextView textSample) {
    this.rootView = rootView;
    this.checkboxComplete = checkboxComplete;
    this.checkboxNew = checkboxNew;
    this.checkboxSale = checkboxSale;
    this.checkboxSample = checkboxSample;
    this.headerView = headerView;
    this.scrollView = scrollView;
    this.textComplete = textComplete;
    this.textNew = textNew;
    this.textSale = textSale;
    this.textSample = textSample;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultFilterAdditionalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from the layout's own attributes and is not
    // added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultFilterAdditionalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_result_filter_additional, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultFilterAdditionalBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.checkbox_complete;
      CheckBox checkboxComplete = ViewBindings.findChildViewById(rootView, id);
      if (checkboxComplete == null) {
        break missingId;
      }

      id = R.id.checkbox_new;
      CheckBox checkboxNew = ViewBindings.findChildViewById(rootView, id);
      if (checkboxNew == null) {
        break missingId;
      }

      id = R.id.checkbox_sale;
      CheckBox checkboxSale = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSale == null) {
        break missingId;
      }

      id = R.id.checkbox_sample;
      CheckBox checkboxSample = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSample == null) {
        break missingId;
      }

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // This optional lookup leaves id holding header_view's id, but the next required step
      // reassigns id before any later break, so the reported name always matches the view that was
      // missing. Example: with text_new absent, id is set to text_new just before its null check,
      // and that name appears in the message.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);

      id = R.id.text_complete;
      TextView textComplete = ViewBindings.findChildViewById(rootView, id);
      if (textComplete == null) {
        break missingId;
      }

      id = R.id.text_new;
      TextView textNew = ViewBindings.findChildViewById(rootView, id);
      if (textNew == null) {
        break missingId;
      }

      id = R.id.text_sale;
      TextView textSale = ViewBindings.findChildViewById(rootView, id);
      if (textSale == null) {
        break missingId;
      }

      id = R.id.text_sample;
      TextView textSample = ViewBindings.findChildViewById(rootView, id);
      if (textSample == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new SearchResultFilterAdditionalBinding((ConstraintLayout) rootView, checkboxComplete,
          checkboxNew, checkboxSale, checkboxSample, headerView, scrollView, textComplete, textNew,
          textSale, textSample);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

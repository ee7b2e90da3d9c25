/*
 * Inflates the activity_input_keyword layout, or wraps one already inflated, and exposes its
 * LinearLayout root plus five required child views as public final fields. Both inflate overloads
 * funnel into bind. bind verifies each child id in a fixed order and throws, naming the first one
 * that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

public final class InputKeywordBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ConstraintLayout inputKeyword;

  @NonNull
  public final EditText keyword;

  @NonNull
  public final ImageView keywordIcon;

  @NonNull
  public final RecyclerView suggestRecyclerView;

  public InputKeywordBinding(@NonNull LinearLayout rootView, @NonNull HeaderView headerView,
      @NonNull ConstraintLayout inputKeyword, @NonNull EditText keyword,
      @NonNull ImageView keywordIcon, @NonNull RecyclerView suggestRecyclerView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.inputKeyword = inputKeyword;
    this.keyword = keyword;
    this.keywordIcon = keywordIcon;
    this.suggestRecyclerView = suggestRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputKeywordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the root is created without layout params derived
    // from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputKeywordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches manually afterwards, so this call
    // returns the layout's own root rather than parent, which is what bind needs; parent is still
    // used to generate the root's layout params. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_input_keyword, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputKeywordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Searches start below rootView, so an id placed on the root itself would not satisfy this
      // check.
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.input_keyword;
      ConstraintLayout inputKeyword = ViewBindings.findChildViewById(rootView, id);
      if (inputKeyword == null) {
        break missingId;
      }

      id = R.id.keyword;
      EditText keyword = ViewBindings.findChildViewById(rootView, id);
      if (keyword == null) {
        break missingId;
      }

      id = R.id.keyword_icon;
      ImageView keywordIcon = ViewBindings.findChildViewById(rootView, id);
      if (keywordIcon == null) {
        break missingId;
      }

      id = R.id.suggest_recycler_view;
      RecyclerView suggestRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (suggestRecyclerView == null) {
        break missingId;
      }

      // The cast runs only after all five children were found, so a layout whose root is not a
      // LinearLayout fails with ClassCastException rather than with the missing-view error.
      return new InputKeywordBinding((LinearLayout) rootView, headerView, inputKeyword, keyword,
          keywordIcon, suggestRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

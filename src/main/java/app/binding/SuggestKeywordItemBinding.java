/*
 * Binds a view_holder_suggest_keyword_item row. Its root ConstraintLayout doubles as keywordLayout
 * and must contain a keyword_text view, the only child looked up.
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

public final class SuggestKeywordItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout keywordLayout;

  @NonNull
  public final TextView keywordText;

  public SuggestKeywordItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout keywordLayout, @NonNull TextView keywordText) {
    this.rootView = rootView;
    this.keywordLayout = keywordLayout;
    this.keywordText = keywordText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuggestKeywordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, taking layout params from parent, and is added to parent only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_holder_suggest_keyword_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuggestKeywordItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root itself is reused as keywordLayout, so rootView and keywordLayout are the same
      // object. This cast runs first, so a root that is not a ConstraintLayout throws a
      // ClassCastException before any lookup.
      ConstraintLayout keywordLayout = (ConstraintLayout) rootView;

      id = R.id.keyword_text;
      TextView keywordText = ViewBindings.findChildViewById(rootView, id);
      if (keywordText == null) {
        break missingId;
      }

      return new SuggestKeywordItemBinding((ConstraintLayout) rootView, keywordLayout, keywordText);
    }
    // Reached only when keyword_text is absent, since that is the single lookup that can break out
    // of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

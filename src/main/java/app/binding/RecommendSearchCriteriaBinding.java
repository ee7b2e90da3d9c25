/*
 * Binds the recommend_search_criteria layout, whose FrameLayout root contains one required text
 * child. inflate creates the tree unattached, adds it to parent only on request, and then calls
 * bind, which finds the text view or throws with its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class RecommendSearchCriteriaBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Refers to the root itself, because bind assigns the same cast object to both rootView and
   * criteria.
   */
  @NonNull
  public final FrameLayout criteria;

  @NonNull
  public final TextView recommendSearchText;

  public RecommendSearchCriteriaBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout criteria, @NonNull TextView recommendSearchText) {
    this.rootView = rootView;
    this.criteria = criteria;
    this.recommendSearchText = recommendSearchText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendSearchCriteriaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recommend_search_criteria, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendSearchCriteriaBinding bind(@NonNull View rootView) {
    // Cast before the lookup, so a root that is not a FrameLayout fails with ClassCastException
    // before the text view is checked.
    FrameLayout criteria = (FrameLayout) rootView;

    int id;
    missingId: {
      id = R.id.recommend_search_text;
      TextView recommendSearchText = ViewBindings.findChildViewById(rootView, id);
      if (recommendSearchText == null) {
        break missingId;
      }

      return new RecommendSearchCriteriaBinding((FrameLayout) rootView, criteria, recommendSearchText);
    }
    // id here is always R.id.recommend_search_text, the only child checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

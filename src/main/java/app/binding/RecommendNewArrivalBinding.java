/*
 * Wraps a view tree whose root is a FrameLayout and looks up its two TextView children by id once,
 * so callers read them as fields instead of searching again. bind checks both children and throws
 * with the name of the first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class RecommendNewArrivalBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView recommendNewArrivalCount;

  @NonNull
  public final TextView recommendNewArrivalTitle;

  /**
   * Stores the references as given; the non-null annotations are not checked at runtime, and only
   * bind guarantees that the values are non-null.
   */
  public RecommendNewArrivalBinding(@NonNull FrameLayout rootView,
      @NonNull TextView recommendNewArrivalCount, @NonNull TextView recommendNewArrivalTitle) {
    this.rootView = rootView;
    this.recommendNewArrivalCount = recommendNewArrivalCount;
    this.recommendNewArrivalTitle = recommendNewArrivalTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendNewArrivalBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing child view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.recommend_new_arrival_count;
      // If both children are absent, this lookup fails first, so the error names
      // recommend_new_arrival_count.
      TextView recommendNewArrivalCount = ViewBindings.findChildViewById(rootView, id);
      if (recommendNewArrivalCount == null) {
        break missingId;
      }

      id = R.id.recommend_new_arrival_title;
      TextView recommendNewArrivalTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendNewArrivalTitle == null) {
        break missingId;
      }

      return new RecommendNewArrivalBinding((FrameLayout) rootView, recommendNewArrivalCount,
          recommendNewArrivalTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

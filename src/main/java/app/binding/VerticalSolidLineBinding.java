/*
 * Wraps an existing vertical solid line layout, exposing its root ConstraintLayout and the single
 * line view inside it. bind performs one lookup, so it throws directly without a labeled block,
 * naming view_vertical_solid_line when that child is missing.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class VerticalSolidLineBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View viewVerticalSolidLine;

  public VerticalSolidLineBinding(@NonNull ConstraintLayout rootView,
      @NonNull View viewVerticalSolidLine) {
    this.rootView = rootView;
    this.viewVerticalSolidLine = viewVerticalSolidLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalSolidLineBinding bind(@NonNull View rootView) {
    View viewVerticalSolidLine = ViewBindings.findChildViewById(rootView, R.id.view_vertical_solid_line);
    if (viewVerticalSolidLine == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.view_vertical_solid_line)));
    }

    // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
    return new VerticalSolidLineBinding((ConstraintLayout) rootView, viewVerticalSolidLine);
  }
}

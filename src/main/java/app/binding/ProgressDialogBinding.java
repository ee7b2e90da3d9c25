/*
 * Binds a ConstraintLayout root for a progress dialog. It keeps references to two separator views,
 * a Button, a ProgressBar and three TextViews. Both inflate overloads end in bind, and bind can
 * also be given an existing root. bind looks up the seven children in a fixed order and returns a
 * binding only if every lookup succeeds. Otherwise it throws a NullPointerException naming the
 * first missing id, so no binding is ever returned with a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * ViewBinding for the dialog_progress_bar layout.
 */
public final class ProgressDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressCount;

  @NonNull
  public final TextView title;

  @NonNull
  public final View topSeparator;

  public ProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSeparator, @NonNull Button cancel, @NonNull TextView message,
      @NonNull ProgressBar progressBar, @NonNull TextView progressCount, @NonNull TextView title,
      @NonNull View topSeparator) {
    this.rootView = rootView;
    this.bottomSeparator = bottomSeparator;
    this.cancel = cancel;
    this.message = message;
    this.progressBar = progressBar;
    this.progressCount = progressCount;
    this.title = title;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The returned root is not yet in any view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the dialog layout's own root for bind to
    // cast. Attaching is then done by hand only if requested, and requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before every lookup and left unchanged on a null result. The break therefore
      // carries the failing id to the code after the block.
      id = R.id.bottom_separator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // The message id comes from the androidx.preference R class, not the app's R. The lookup
      // uses whatever integer that field holds.
      id = androidx.preference.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_count;
      TextView progressCount = ViewBindings.findChildViewById(rootView, id);
      if (progressCount == null) {
        break missingId;
      }

      // The title id is likewise taken from a library R class, here androidx.media, and is used as
      // the integer that field holds.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_separator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      // Reached only when all seven children were found. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ProgressDialogBinding((ConstraintLayout) rootView, bottomSeparator, cancel,
          message, progressBar, progressCount, title, topSeparator);
    }
    // Reached only through a break. The failing id is turned into its resource name so that the
    // message identifies which child was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

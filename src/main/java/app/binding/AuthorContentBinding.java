/*
 * Binds a layout whose ConstraintLayout root holds an author text view and a separator, exposing
 * both as final fields. inflate builds the tree and passes the root to bind, which looks up both
 * views by id and throws a NullPointerException naming the first one missing.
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

public final class AuthorContentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final View separator;

  public AuthorContentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorText,
      @NonNull View separator) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so only the addView below attaches the view; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_holder_item_detail_content_autor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorContentBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another class throws ClassCastException.
      return new AuthorContentBinding((ConstraintLayout) rootView, authorText, separator);
    }
    // Worked case: if author_text is found but separator is not, id is left as R.id.separator and
    // the message ends in id/separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

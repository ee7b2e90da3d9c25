/*
 * Binds a LinearLayout root that holds one nested child, and wraps that child in its own
 * BookItemViewBinding so callers reach its views through titleDetailView. inflate builds the
 * layout and passes the root to bind. bind finds the child by id, binds it, and throws naming the
 * id if the child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class ViewHolderAddWishListTitleDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  /**
   * This is a binding object, not a View. It is built by binding the child found under
   * R.id.title_detail_view.
   */
  @NonNull
  public final BookItemViewBinding titleDetailView;

  public ViewHolderAddWishListTitleDetailBinding(@NonNull LinearLayout root,
      @NonNull BookItemViewBinding titleDetailView) {
    this.root = root;
    this.titleDetailView = titleDetailView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewHolderAddWishListTitleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and addView follows only when requested, so a null parent is allowed
    // only when attachToParent is false.
    View root = inflater.inflate(R.layout.view_holder_add_wish_list_title_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderAddWishListTitleDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.title_detail_view;
      // The child is looked up as a plain View because its typed fields come from the nested
      // binding, not from this class.
      View titleDetailView = ViewBindings.findChildViewById(rootView, id);
      if (titleDetailView == null) {
        break missingId;
      }
      // Only the outer lookup goes through the labeled block. A failure inside
      // BookItemViewBinding.bind is not reported by the throw below.
      BookItemViewBinding binding_titleDetailView = BookItemViewBinding.bind(titleDetailView);

      return new ViewHolderAddWishListTitleDetailBinding((LinearLayout) rootView,
          binding_titleDetailView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a layout whose ConstraintLayout root holds a text view and a RecyclerView. inflate builds
 * the tree and hands the root to bind, which looks up both children by id and throws a
 * NullPointerException naming the first one missing. On success both views are kept as final
 * fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class SaleInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView notSaleInfoText;

  @NonNull
  public final RecyclerView viewRecycler;

  public SaleInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView notSaleInfoText,
      @NonNull RecyclerView viewRecycler) {
    this.rootView = rootView;
    this.notSaleInfoText = notSaleInfoText;
    this.viewRecycler = viewRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SaleInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the view is attached only by the addView below; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_sale_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaleInfoBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    // not_sale_info_text is checked first, so if both views are absent the message names it rather
    // than view_recycler.
    missingId: {
      id = R.id.not_sale_info_text;
      TextView notSaleInfoText = ViewBindings.findChildViewById(rootView, id);
      if (notSaleInfoText == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast.
      return new SaleInfoBinding((ConstraintLayout) rootView, notSaleInfoText, viewRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

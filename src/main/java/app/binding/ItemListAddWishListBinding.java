/*
 * Wraps a screen layout made of a header and a RecyclerView under a LinearLayout root. Both
 * inflate overloads create the root from the layout and pass it to bind. bind requires both child
 * ids, then casts the root to LinearLayout before building the immutable holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * A view binding class for the layout {@link R.layout#activity_item_list_add_wish_list}.
 */
public final class ItemListAddWishListBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final HeaderView headerView;

    @NonNull
    public final RecyclerView recyclerView;

    public ItemListAddWishListBinding(@NonNull LinearLayout rootView, @NonNull HeaderView headerView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.headerView = headerView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListAddWishListBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: with no parent, the root is inflated detached and without
        // parent-derived layout params, and nothing is added to any view group.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListAddWishListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is passed as false so that the explicit addView below is the only place the root
        // joins parent.
        View root = inflater.inflate(R.layout.activity_item_list_add_wish_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListAddWishListBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        // The header is looked up before the list, so if both are absent the error names
        // header_view, and recycler_view is never searched.
        missingId: {
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast to LinearLayout happens only after both children are found; a root of
            // another type then throws ClassCastException.
            return new ItemListAddWishListBinding((LinearLayout) rootView, headerView, recyclerView);
        }
        // Reached only through a break, so id holds whichever of the two lookups returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

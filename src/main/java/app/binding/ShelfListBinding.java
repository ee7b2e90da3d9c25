/*
 * Binds a shelf list screen: a header, a progress bar, a swipe-to-refresh layout, a RecyclerView
 * and an included login guidance section, all under a ConstraintLayout root. inflate creates the
 * view tree and passes its root to bind. bind looks up each child by ID, wraps the included
 * section in its own binding, and builds this binding only if every lookup succeeds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.OrangeArrowSwipeRefreshLayout;

/** Class binding garrano_fragment_shelf_list layout */
public final class ShelfListBinding implements ViewBinding {

    @NonNull public final ConstraintLayout root;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.root;
    }

    @NonNull public final HeaderView headerView;

    /**
     * Holds a nested binding rather than a view, so the included section's own child views are
     * reached through this field.
     */
    @NonNull public final RecommendLoginGuidanceBinding layoutLogin;

    @NonNull public final ProgressBar progressBar;

    @NonNull public final OrangeArrowSwipeRefreshLayout swipeRefreshLayout;

    @NonNull public final RecyclerView viewRecycler;


    public ShelfListBinding(@NonNull ConstraintLayout rootView, @NonNull HeaderView headerView,
            @NonNull RecommendLoginGuidanceBinding layoutLogin, @NonNull ProgressBar progressBar,
            @NonNull OrangeArrowSwipeRefreshLayout swipeRefreshLayout, @NonNull RecyclerView viewRecycler) {
        this.root = rootView;
        this.headerView = headerView;
        this.layoutLogin = layoutLogin;
        this.progressBar = progressBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.viewRecycler = viewRecycler;
    }

    @NonNull public static ShelfListBinding bind(@NonNull View view) {
        int id;
missingId: {
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(view, id);
            if (headerView == null) {
                break missingId;
            }

            // layout_login is first found as a plain View; only its presence is checked here, and
            // its contents are left to the nested bind call below.
            id = R.id.layout_login;
            View layoutLogin = ViewBindings.findChildViewById(view, id);
            if (layoutLogin == null) {
                break missingId;
            }
            // Runs before progress_bar, swipe_refresh_layout and view_recycler are searched. If
            // this call throws, the exception leaves this method directly instead of going through
            // break missingId, and the later IDs are never checked.
            RecommendLoginGuidanceBinding binding_layoutLogin = RecommendLoginGuidanceBinding.bind(layoutLogin);

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_layout;
            OrangeArrowSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(view, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.view_recycler;
            RecyclerView viewRecycler = ViewBindings.findChildViewById(view, id);
            if (viewRecycler == null) {
                break missingId;
            }

            // The nested binding, not the raw layout_login view, is passed on; view must be a
            // ConstraintLayout for the cast to hold.
            return new ShelfListBinding((ConstraintLayout) view, headerView, binding_layoutLogin,
                    progressBar, swipeRefreshLayout, viewRecycler);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ShelfListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the inflated root as the view handed to bind; when
        // attachToParent is true, parent must not be null because addView is called on it.
        View view = inflater.inflate(R.layout.garrano_fragment_shelf_list, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}

/*
 * Binds the read-finished recommendation screen: a RelativeLayout header, a left ImageView, title
 * and subtitle TextViews, an underline view and a RecyclerView. inflate produces a detached root,
 * attaches it only on request and delegates to bind. bind resolves the six children in order and
 * throws, naming the first absent id. The root is cast to ConstraintLayout, so the layout's top
 * element must be one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * A view binding of {@link R.layout#garrano_fragment_readfinished_recommend}.
 */
public final class ReadFinishedRecommendBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Typed only as View, so any widget class carrying this id satisfies the lookup.
     */
    @NonNull
    public final View actionBarUnderBar;

    @NonNull
    public final ImageView leftButton;

    @NonNull
    public final RelativeLayout readfinishedRecommendHeader;

    @NonNull
    public final TextView subTitleView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final RecyclerView viewRecycler;

    public ReadFinishedRecommendBinding(@NonNull ConstraintLayout rootView, @NonNull View actionBarUnderBar,
            @NonNull ImageView leftButton, @NonNull RelativeLayout readfinishedRecommendHeader,
            @NonNull TextView subTitleView, @NonNull TextView titleView,
            @NonNull RecyclerView viewRecycler) {
        this.rootView = rootView;
        this.actionBarUnderBar = actionBarUnderBar;
        this.leftButton = leftButton;
        this.readfinishedRecommendHeader = readfinishedRecommendHeader;
        this.subTitleView = subTitleView;
        this.titleView = titleView;
        this.viewRecycler = viewRecycler;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReadFinishedRecommendBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets parent shape the root's LayoutParams while
        // still returning the inflated root itself rather than parent.
        View root = inflater.inflate(R.layout.garrano_fragment_readfinished_recommend, parent, false);
        // parent must be non-null when attachToParent is true. Attaching after inflation keeps the
        // inflate call's return value fixed to the new root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReadFinishedRecommendBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its id before searching, so when a view is missing the break carries
        // that id to the error below. Lookups stop at the first failure, so only one missing view
        // is reported even if several are absent.
        missingId: {
            id = R.id.action_bar_under_bar;
            View actionBarUnderBar = ViewBindings.findChildViewById(rootView, id);
            if (actionBarUnderBar == null) {
                break missingId;
            }

            id = R.id.left_button;
            ImageView leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }

            id = R.id.readfinished_recommend_header;
            RelativeLayout readfinishedRecommendHeader = ViewBindings.findChildViewById(rootView, id);
            if (readfinishedRecommendHeader == null) {
                break missingId;
            }

            id = R.id.sub_title_view;
            TextView subTitleView = ViewBindings.findChildViewById(rootView, id);
            if (subTitleView == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.view_recycler;
            RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
            if (viewRecycler == null) {
                break missingId;
            }

            // The cast throws ClassCastException if bind is handed a root that is not a
            // ConstraintLayout, for example a view inflated from a different layout.
            return new ReadFinishedRecommendBinding((ConstraintLayout) rootView, actionBarUnderBar,
                    leftButton, readfinishedRecommendHeader, subTitleView, titleView,
                    viewRecycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Gives the search-result fragment typed handles to two RecyclerViews, a SlideInOutAnimationLayout
 * bound as saveSearchCriteria, and a SearchResultDisplayControlView. inflate produces a detached
 * ConstraintLayout root, attaches it when asked, and then calls bind. bind checks the four
 * children in order and throws on the first missing one, naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.SlideInOutAnimationLayout;
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultDisplayControlView;

/**
 * A view binding of {@link R.layout#fragment_search_result}.
 */
public final class SearchResultFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView leftRecyclerView;

    @NonNull
    public final RecyclerView rightRecyclerView;

    /**
     * This field and viewDisplayControl use app-specific view classes. The layout must declare
     * those classes, or subclasses of them, under these ids, because the generic lookup result is
     * cast on assignment and a mismatch surfaces as ClassCastException.
     */
    @NonNull
    public final SlideInOutAnimationLayout saveSearchCriteria;

    @NonNull
    public final SearchResultDisplayControlView viewDisplayControl;

    public SearchResultFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView leftRecyclerView, @NonNull RecyclerView rightRecyclerView,
            @NonNull SlideInOutAnimationLayout saveSearchCriteria,
            @NonNull SearchResultDisplayControlView viewDisplayControl) {
        this.rootView = rootView;
        this.leftRecyclerView = leftRecyclerView;
        this.rightRecyclerView = rightRecyclerView;
        this.saveSearchCriteria = saveSearchCriteria;
        this.viewDisplayControl = viewDisplayControl;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the new root itself; parent only contributes LayoutParams.
        View root = inflater.inflate(R.layout.fragment_search_result, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchResultFragmentBinding bind(@NonNull View rootView) {
        int id;
        // The label lets any failed lookup jump past the return to the error path, with id still
        // set to the view that was not found.
        missingId: {
            id = R.id.left_recycler_view;
            RecyclerView leftRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (leftRecyclerView == null) {
                break missingId;
            }

            id = R.id.right_recycler_view;
            RecyclerView rightRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (rightRecyclerView == null) {
                break missingId;
            }

            id = R.id.save_search_criteria;
            SlideInOutAnimationLayout saveSearchCriteria = ViewBindings.findChildViewById(rootView, id);
            if (saveSearchCriteria == null) {
                break missingId;
            }

            id = R.id.view_display_control;
            SearchResultDisplayControlView viewDisplayControl = ViewBindings.findChildViewById(rootView, id);
            if (viewDisplayControl == null) {
                break missingId;
            }

            // The root cast requires the layout's top view to be a ConstraintLayout.
            return new SearchResultFragmentBinding((ConstraintLayout) rootView, leftRecyclerView,
                    rightRecyclerView, saveSearchCriteria, viewDisplayControl);
        }
        // getResourceName converts the int id to its package:id/name form for the message; an
        // absent left_recycler_view, for example, gives a message ending in id/left_recycler_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

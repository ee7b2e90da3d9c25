/*
 * Binds the search criteria input layout, whose only required child is a RecyclerView. inflate
 * creates R.layout.garrano_fragment_search_criteria_input, bind finds that list under the root and
 * casts the root to ConstraintLayout, and the constructor stores both.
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

/**
 * SearchCriteriaInput用のViewBinding
 */
public final class SearchCriteriaInputBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    // 入力用の項目リスト
    @NonNull
    public final RecyclerView viewRecyclerSearchCriteriaInput;

    public SearchCriteriaInputBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final RecyclerView viewRecyclerSearchCriteriaInput
    ) {
        this.rootView = rootView;
        this.viewRecyclerSearchCriteriaInput = viewRecyclerSearchCriteriaInput;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SearchCriteriaInputBinding bind(@NonNull final View rootView) {
        // With a single lookup, one constant id serves both the search and, on failure, the
        // resource name in the exception.
        final int id = R.id.view_recycler_search_criteria_input;
        final RecyclerView view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            final String resName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resName));
        }
        // The root cast comes after the lookup, so a missing list is reported before a wrongly
        // typed root.
        return new SearchCriteriaInputBinding((ConstraintLayout) rootView, view);
    }

    @NonNull
    public static SearchCriteriaInputBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        final View root = inflater.inflate(R.layout.garrano_fragment_search_criteria_input, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}

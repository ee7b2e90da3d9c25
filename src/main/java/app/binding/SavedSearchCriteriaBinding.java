/*
 * Binds the children of the garrano_fragment_savedsearchcriteria layout, a ConstraintLayout root,
 * to typed fields: a HeaderView, two TextViews, a SlideInOutAnimationLayout, a nested
 * ConstraintLayout and a RecyclerView. inflate creates the root without attaching it, adds it to
 * parent only when attachToParent is true, and then calls bind. bind requires all six children,
 * checking them in a fixed order. The first one missing raises a NullPointerException naming its
 * id.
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
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.SlideInOutAnimationLayout;

public final class SavedSearchCriteriaBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final HeaderView headerView;

    @NonNull
    public final TextView textSelectedCount;

    @NonNull
    public final TextView textSelectedDelete;

    @NonNull
    public final SlideInOutAnimationLayout viewBottomArea;

    @NonNull
    public final ConstraintLayout viewBottomBackground;

    @NonNull
    public final RecyclerView viewRecycler;

    /**
     * Stores the views as given, with no checks; bind is where their presence is enforced.
     */
    public SavedSearchCriteriaBinding(@NonNull ConstraintLayout rootView,
            @NonNull HeaderView headerView, @NonNull TextView textSelectedCount,
            @NonNull TextView textSelectedDelete, @NonNull SlideInOutAnimationLayout viewBottomArea,
            @NonNull ConstraintLayout viewBottomBackground, @NonNull RecyclerView viewRecycler) {
        this.rootView = rootView;
        this.headerView = headerView;
        this.textSelectedCount = textSelectedCount;
        this.textSelectedDelete = textSelectedDelete;
        this.viewBottomArea = viewBottomArea;
        this.viewBottomBackground = viewBottomBackground;
        this.viewRecycler = viewRecycler;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SavedSearchCriteriaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the new root; parent, if non-null, only supplies layout
        // params at this step.
        View root = inflater.inflate(R.layout.garrano_fragment_savedsearchcriteria, parent, false);
        // Adding by hand needs a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SavedSearchCriteriaBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing required view.
        int id;
        missingId:
        {
            // The order of these checks decides what is reported: if both text_selected_delete and
            // view_recycler are absent, only text_selected_delete appears in the exception.
            id = R.id.header_view;
            HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.text_selected_count;
            TextView textSelectedCount = ViewBindings.findChildViewById(rootView, id);
            if (textSelectedCount == null) {
                break missingId;
            }

            id = R.id.text_selected_delete;
            TextView textSelectedDelete = ViewBindings.findChildViewById(rootView, id);
            if (textSelectedDelete == null) {
                break missingId;
            }

            id = R.id.view_bottom_area;
            SlideInOutAnimationLayout viewBottomArea = ViewBindings.findChildViewById(rootView, id);
            if (viewBottomArea == null) {
                break missingId;
            }

            id = R.id.view_bottom_background;
            ConstraintLayout viewBottomBackground = ViewBindings.findChildViewById(rootView, id);
            if (viewBottomBackground == null) {
                break missingId;
            }

            id = R.id.view_recycler;
            RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
            if (viewRecycler == null) {
                break missingId;
            }

            // The cast requires the view given to bind to be a ConstraintLayout; any other root
            // throws ClassCastException after all six children were found.
            return new SavedSearchCriteriaBinding((ConstraintLayout) rootView, headerView,
                    textSelectedCount, textSelectedDelete, viewBottomArea, viewBottomBackground,
                    viewRecycler);
        }
        // id still holds the id of the first missing child, so the message ends with a name of the
        // form package:id/view_recycler when only the recycler was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

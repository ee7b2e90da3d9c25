/*
 * Gives typed access to the single-title read-finished layout: a LinearLayout root and twelve
 * children, namely four TextViews, three ConstraintLayouts, an ImageView, two plain Views and two
 * RecyclerViews. inflate creates a detached root, attaches it to parent only when asked, and
 * passes it to bind. bind looks up each child by id in a fixed sequence, stops at the first one
 * that is absent and throws with that id's resource name. Otherwise it builds the binding in a
 * single constructor call, so a binding returned by bind has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * A view binding of {@link R.layout#garrano_fragment_readfinished_single}.
 */
public final class ReadFinishedSingleBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView otherSeriesButton;

    /**
     * Paired with readFinishedButtonReadBeginImage; the two have separate ids, and bind requires
     * each of them.
     */
    @NonNull
    public final ConstraintLayout readFinishedButtonReadBegin;

    @NonNull
    public final ImageView readFinishedButtonReadBeginImage;

    @NonNull
    public final ConstraintLayout readFinishedSameAuthor;

    @NonNull
    public final ConstraintLayout readFinishedSingleGroup2;

    /**
     * Both group views are typed as plain View, so only the id constrains them, not the widget
     * class.
     */
    @NonNull
    public final View readfinishedRecommendGroup1;

    @NonNull
    public final View readfinishedRecommendGroup2;

    @NonNull
    public final TextView recommendTitle;

    @NonNull
    public final TextView recommendTitleGroup2;

    @NonNull
    public final TextView seeMoreButton;

    /**
     * viewRecycler and viewRecyclerGroup2 are distinct RecyclerViews, and each needs its own
     * adapter and layout manager before it shows items.
     */
    @NonNull
    public final RecyclerView viewRecycler;

    @NonNull
    public final RecyclerView viewRecyclerGroup2;

    /**
     * Stores the views as given with no checks. bind is the path that guarantees none are null, so
     * direct callers must supply every view themselves.
     */
    public ReadFinishedSingleBinding(@NonNull LinearLayout rootView,
            @NonNull TextView otherSeriesButton,
            @NonNull ConstraintLayout readFinishedButtonReadBegin,
            @NonNull ImageView readFinishedButtonReadBeginImage,
            @NonNull ConstraintLayout readFinishedSameAuthor,
            @NonNull ConstraintLayout readFinishedSingleGroup2,
            @NonNull View readfinishedRecommendGroup1, @NonNull View readfinishedRecommendGroup2,
            @NonNull TextView recommendTitle, @NonNull TextView recommendTitleGroup2,
            @NonNull TextView seeMoreButton, @NonNull RecyclerView viewRecycler,
            @NonNull RecyclerView viewRecyclerGroup2) {
        this.rootView = rootView;
        this.otherSeriesButton = otherSeriesButton;
        this.readFinishedButtonReadBegin = readFinishedButtonReadBegin;
        this.readFinishedButtonReadBeginImage = readFinishedButtonReadBeginImage;
        this.readFinishedSameAuthor = readFinishedSameAuthor;
        this.readFinishedSingleGroup2 = readFinishedSingleGroup2;
        this.readfinishedRecommendGroup1 = readfinishedRecommendGroup1;
        this.readfinishedRecommendGroup2 = readfinishedRecommendGroup2;
        this.recommendTitle = recommendTitle;
        this.recommendTitleGroup2 = recommendTitleGroup2;
        this.seeMoreButton = seeMoreButton;
        this.viewRecycler = viewRecycler;
        this.viewRecyclerGroup2 = viewRecyclerGroup2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReadFinishedSingleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the call returns the layout root rather than parent; parent,
        // if non-null, still provides LayoutParams for it.
        View root = inflater.inflate(R.layout.garrano_fragment_readfinished_single, parent, false);
        // Requires a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReadFinishedSingleBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before every lookup so that, on a break, it still names the view that
        // failed. The twelve lookups run in field order, and the first null ends the search.
        missingId: {
            id = R.id.other_series_button;
            TextView otherSeriesButton = ViewBindings.findChildViewById(rootView, id);
            if (otherSeriesButton == null) {
                break missingId;
            }

            id = R.id.read_finished_button_read_begin;
            ConstraintLayout readFinishedButtonReadBegin = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonReadBegin == null) {
                break missingId;
            }

            id = R.id.read_finished_button_read_begin_image;
            ImageView readFinishedButtonReadBeginImage = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonReadBeginImage == null) {
                break missingId;
            }

            id = R.id.read_finished_same_author;
            ConstraintLayout readFinishedSameAuthor = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedSameAuthor == null) {
                break missingId;
            }

            id = R.id.read_finished_single_group2;
            ConstraintLayout readFinishedSingleGroup2 = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedSingleGroup2 == null) {
                break missingId;
            }

            id = R.id.readfinished_recommend_group1;
            View readfinishedRecommendGroup1 = ViewBindings.findChildViewById(rootView, id);
            if (readfinishedRecommendGroup1 == null) {
                break missingId;
            }

            id = R.id.readfinished_recommend_group2;
            View readfinishedRecommendGroup2 = ViewBindings.findChildViewById(rootView, id);
            if (readfinishedRecommendGroup2 == null) {
                break missingId;
            }

            id = R.id.recommend_title;
            TextView recommendTitle = ViewBindings.findChildViewById(rootView, id);
            if (recommendTitle == null) {
                break missingId;
            }

            id = R.id.recommend_title_group2;
            TextView recommendTitleGroup2 = ViewBindings.findChildViewById(rootView, id);
            if (recommendTitleGroup2 == null) {
                break missingId;
            }

            id = R.id.see_more_button;
            TextView seeMoreButton = ViewBindings.findChildViewById(rootView, id);
            if (seeMoreButton == null) {
                break missingId;
            }

            // view_recycler is the same id name the recommendation binding looks up; each lookup
            // is scoped to the rootView it is given, so the two layouts do not interfere.
            id = R.id.view_recycler;
            RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
            if (viewRecycler == null) {
                break missingId;
            }

            id = R.id.view_recycler_group2;
            RecyclerView viewRecyclerGroup2 = ViewBindings.findChildViewById(rootView, id);
            if (viewRecyclerGroup2 == null) {
                break missingId;
            }

            // Casting rootView to LinearLayout throws ClassCastException if bind is given a root
            // of another type.
            return new ReadFinishedSingleBinding((LinearLayout) rootView, otherSeriesButton,
                    readFinishedButtonReadBegin, readFinishedButtonReadBeginImage,
                    readFinishedSameAuthor, readFinishedSingleGroup2, readfinishedRecommendGroup1,
                    readfinishedRecommendGroup2, recommendTitle, recommendTitleGroup2,
                    seeMoreButton, viewRecycler, viewRecyclerGroup2);
        }
        // Reached only after a break. getResourceName renders the id as package:id/name, so a
        // missing see_more_button, for example, yields a message ending in id/see_more_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds one timeline grouping row: a ConstraintLayout root with two arrow ImageViews, two
 * LinearLayouts, and two TextViews bound as the grouping count and title. inflate builds the row
 * detached from parent and adds it only when attachToParent is true. bind then resolves the six
 * children in order, throwing with the name of the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * A view binding of {@link R.layout#view_holder_timeline_grouping}.
 */
public final class TimelineGroupingHolderBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * imageBundleArrow and imageExtendArrow have distinct ids, and bind fails if either is absent.
     */
    @NonNull
    public final ImageView imageBundleArrow;

    @NonNull
    public final ImageView imageExtendArrow;

    @NonNull
    public final LinearLayout layoutFirstItem;

    @NonNull
    public final LinearLayout layoutTitleRect;

    /**
     * Typed as TextView, so a numeric count must be set as a String. An int passed to setText is
     * read as a string resource id.
     */
    @NonNull
    public final TextView textGroupingCount;

    @NonNull
    public final TextView textGroupingTitle;

    /**
     * Assigns the fields with no null checks; only bind verifies that the views are present.
     */
    public TimelineGroupingHolderBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageBundleArrow, @NonNull ImageView imageExtendArrow,
            @NonNull LinearLayout layoutFirstItem, @NonNull LinearLayout layoutTitleRect,
            @NonNull TextView textGroupingCount, @NonNull TextView textGroupingTitle) {
        this.rootView = rootView;
        this.imageBundleArrow = imageBundleArrow;
        this.imageExtendArrow = imageExtendArrow;
        this.layoutFirstItem = layoutFirstItem;
        this.layoutTitleRect = layoutTitleRect;
        this.textGroupingCount = textGroupingCount;
        this.textGroupingTitle = textGroupingTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TimelineGroupingHolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attachToRoot false returns the row root itself while
        // applying parent's LayoutParams to it.
        View root = inflater.inflate(R.layout.view_holder_timeline_grouping, parent, false);
        // When attachToParent is true, parent cannot be null, since addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TimelineGroupingHolderBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup so a break leaves it naming the missing child; the six
        // lookups run from image_bundle_arrow through text_grouping_title.
        missingId: {
            id = R.id.image_bundle_arrow;
            ImageView imageBundleArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageBundleArrow == null) {
                break missingId;
            }

            id = R.id.image_extend_arrow;
            ImageView imageExtendArrow = ViewBindings.findChildViewById(rootView, id);
            if (imageExtendArrow == null) {
                break missingId;
            }

            id = R.id.layout_first_item;
            LinearLayout layoutFirstItem = ViewBindings.findChildViewById(rootView, id);
            if (layoutFirstItem == null) {
                break missingId;
            }

            id = R.id.layout_title_rect;
            LinearLayout layoutTitleRect = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitleRect == null) {
                break missingId;
            }

            id = R.id.text_grouping_count;
            TextView textGroupingCount = ViewBindings.findChildViewById(rootView, id);
            if (textGroupingCount == null) {
                break missingId;
            }

            id = R.id.text_grouping_title;
            TextView textGroupingTitle = ViewBindings.findChildViewById(rootView, id);
            if (textGroupingTitle == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, and a root of another class throws
            // ClassCastException here.
            return new TimelineGroupingHolderBinding((ConstraintLayout) rootView, imageBundleArrow,
                    imageExtendArrow, layoutFirstItem, layoutTitleRect, textGroupingCount,
                    textGroupingTitle);
        }
        // Reached only via break. For example, with layout_title_rect missing, the first three
        // lookups succeed, the fourth breaks, and the message ends in id/layout_title_rect.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

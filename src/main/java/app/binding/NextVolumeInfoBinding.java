/*
 * Binds the next-volume info layout: a ConstraintLayout root with an empty-state text, a top icon,
 * an empty-area LinearLayout and a RecyclerView. bind resolves four children by ID and stops at
 * the first one absent, reporting its resource name in a NullPointerException. The root fills two
 * fields, rootView and nextVolumeInfo, so both refer to the same object.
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

public final class NextVolumeInfoBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final ImageView imageTopIcon;

    /**
     * Holds the same object as rootView; it is never a separate child view.
     */
    @NonNull
    public final ConstraintLayout nextVolumeInfo;

    @NonNull
    public final LinearLayout viewEmptyArea;

    @NonNull
    public final RecyclerView viewRecycler;

    public NextVolumeInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyText,
            @NonNull ImageView imageTopIcon, @NonNull ConstraintLayout nextVolumeInfo,
            @NonNull LinearLayout viewEmptyArea, @NonNull RecyclerView viewRecycler) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.imageTopIcon = imageTopIcon;
        this.nextVolumeInfo = nextVolumeInfo;
        this.viewEmptyArea = viewEmptyArea;
        this.viewRecycler = viewRecycler;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NextVolumeInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false, the inflater uses the parent only for layout parameters and returns
        // the inflated root; addView then attaches it when asked.
        View root = inflater.inflate(R.layout.view_nextvolume_item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NextVolumeInfoBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.image_top_icon;
            ImageView imageTopIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageTopIcon == null) {
                break missingId;
            }

            // This field takes the root by cast instead of by lookup, because findChildViewById
            // searches only below the root and would not match the root's own ID. id is left
            // unchanged because this step has no lookup that could fail. A wrong root type throws
            // ClassCastException here.
            ConstraintLayout nextVolumeInfo = (ConstraintLayout) rootView;

            id = R.id.view_empty_area;
            LinearLayout viewEmptyArea = ViewBindings.findChildViewById(rootView, id);
            if (viewEmptyArea == null) {
                break missingId;
            }

            id = R.id.view_recycler;
            RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
            if (viewRecycler == null) {
                break missingId;
            }

            return new NextVolumeInfoBinding((ConstraintLayout) rootView, emptyText, imageTopIcon,
                    nextVolumeInfo, viewEmptyArea, viewRecycler);
        }
        // Reached only through a break, so id names the first of empty_text, image_top_icon,
        // view_empty_area and view_recycler that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

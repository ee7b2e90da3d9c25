/*
 * Binds the include_half_modal_title_view layout, which is inflated directly into a caller's
 * ViewGroup. inflateInclude inflates into the parent and binds that parent, so getRoot returns the
 * parent while the border, the subtitle ConstraintLayout and four TextViews are found beneath it.
 * Every view is required: bind either fills all six fields or throws, naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * include_half_modal_title_viewにくっつくクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class HalfModalTitleBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final View border;

    /**
     * Typed as ConstraintLayout, so the view carrying sub_title_layout must be that class or its
     * lookup fails with ClassCastException.
     */
    @NonNull
    public final ConstraintLayout subTitleLayout;

    @NonNull
    public final TextView subtitleOthersTextView;

    @NonNull
    public final TextView subtitleTextView;

    @NonNull
    public final TextView titleOthersTextView;

    @NonNull
    public final TextView titleTextView;

    public HalfModalTitleBinding(@NonNull View rootView,
                                 @NonNull View border,
                                 @NonNull ConstraintLayout subTitleLayout,
                                 @NonNull TextView subtitleOthersTextView,
                                 @NonNull TextView subtitleTextView,
                                 @NonNull TextView titleOthersTextView,
                                 @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.border = border;
        this.subTitleLayout = subTitleLayout;
        this.subtitleOthersTextView = subtitleOthersTextView;
        this.subtitleTextView = subtitleTextView;
        this.titleOthersTextView = titleOthersTextView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HalfModalTitleBinding bind(@NonNull View rootView) {
        // Six lookups run in a fixed order, border first and title_text_view last; id always holds
        // the ID of the lookup that just ran, so a null result reports that exact view, e.g. a
        // layout lacking only title_text_view reaches the last check and names title_text_view.
        int id;
        missingId:
        {
            id = R.id.border;
            View border = ViewBindings.findChildViewById(rootView, id);
            if (border == null) {
                break missingId;
            }

            id = R.id.sub_title_layout;
            ConstraintLayout subTitleLayout = ViewBindings.findChildViewById(rootView, id);
            if (subTitleLayout == null) {
                break missingId;
            }

            id = R.id.subtitle_others_text_view;
            TextView subtitleOthersTextView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleOthersTextView == null) {
                break missingId;
            }

            id = R.id.subtitle_text_view;
            TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleTextView == null) {
                break missingId;
            }

            id = R.id.title_others_text_view;
            TextView titleOthersTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleOthersTextView == null) {
                break missingId;
            }

            id = R.id.title_text_view;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed; the root is passed through uncast
            // because the field is a plain View.
            return new HalfModalTitleBinding(rootView, border, subTitleLayout, subtitleOthersTextView,
                    subtitleTextView, titleOthersTextView, titleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static HalfModalTitleBinding inflateInclude(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Rejects a null parent explicitly, since bind(parent) below would have nothing to search.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent and returns it, so the inflated views become
        // parent's children and are found by the bind call below.
        inflater.inflate(R.layout.include_half_modal_title_view, parent);
        return bind(parent);
    }
}

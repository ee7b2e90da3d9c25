/*
 * Binds the children of the include_header_view layout to typed fields, so callers reach them
 * without repeated id lookups. inflate adds the layout's views directly into the given parent and
 * then calls bind on that parent, so the parent itself becomes the binding's root. bind looks up
 * each required child id in a fixed order. The first one not found ends the lookup with a
 * NullPointerException naming that id; otherwise the root and seven children are stored once in
 * final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class HeaderViewBinding implements ViewBinding {

    /**
     * The view the children were found under; when created through inflate this is the parent
     * passed in, not a newly created view.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final View headerDivider;

    @NonNull
    public final ImageView leftButton;

    @NonNull
    public final TextView lockButton;

    @NonNull
    public final TextView rightButton;

    @NonNull
    public final TextView subTitleView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final RelativeLayout unlockView;

    /**
     * Only stores the views it is given and does no lookups or null checks, so bind is the path
     * that enforces that every required view exists.
     */
    public HeaderViewBinding(@NonNull View rootView, @NonNull View haderDivider, @NonNull ImageView leftButton,
            @NonNull TextView lockButton, @NonNull TextView rightButton, @NonNull TextView subTitleView,
            @NonNull TextView titleView, @NonNull RelativeLayout unlockView) {
        this.rootView = rootView;
        this.headerDivider = haderDivider;
        this.leftButton = leftButton;
        this.lockButton = lockButton;
        this.rightButton = rightButton;
        this.subTitleView = subTitleView;
        this.titleView = titleView;
        this.unlockView = unlockView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The layout is added straight into parent with no root of its own, so a parent is
        // required; failing here gives a named error before any inflation happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent, so they become children of
        // parent and bind must search parent rather than a returned view.
        inflater.inflate(R.layout.include_header_view, parent);
        return bind(parent);
    }

    @NonNull
    public static HeaderViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing required view.
        int id;
        missingId:
        {
            // Each step sets id before its lookup so that, after a break, id still holds the id
            // that was not found.
            id = R.id.hader_divider;
            View headerDivider = ViewBindings.findChildViewById(rootView, id);
            if (headerDivider == null) {
                break missingId;
            }

            id = R.id.left_button;
            ImageView leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }

            id = R.id.lock_button;
            TextView lockButton = ViewBindings.findChildViewById(rootView, id);
            if (lockButton == null) {
                break missingId;
            }

            id = R.id.right_button;
            TextView rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) {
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

            id = R.id.unlock_view;
            RelativeLayout unlockView = ViewBindings.findChildViewById(rootView, id);
            if (unlockView == null) {
                break missingId;
            }

            return new HeaderViewBinding(rootView, headerDivider, leftButton, lockButton,
                    rightButton, subTitleView, titleView, unlockView);
        }
        // getResourceName turns the numeric id into its full name; if left_button was the missing
        // view, the message ends with a name of the form package:id/left_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

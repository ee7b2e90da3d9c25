/*
 * Binds the delete half-modal layout for an item-detail screen: a CoordinatorLayout root holding a
 * title view, a content LinearLayout, two ConstraintLayout sections with their text views, and
 * delete and cancel text views. inflate creates the tree and passes it to bind. bind resolves ten
 * children by ID in a fixed order and constructs the binding only after all of them are found. A
 * missing child stops the lookup at once and raises a NullPointerException naming that ID, so
 * later IDs are never checked. Callers reach the views through the public final fields and the
 * root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HalfModalTitleView;

public final class DeleteHalfModalBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final TextView appDelete;

    @NonNull
    public final ConstraintLayout appDeleteLayout;

    @NonNull
    public final TextView appDeleteMessage;

    @NonNull
    public final TextView cancel;

    @NonNull
    public final TextView downloadDelete;

    @NonNull
    public final LinearLayout halfModalContentLayout;

    @NonNull
    public final ConstraintLayout shelfDeleteLayout;

    @NonNull
    public final TextView shelfDeleteText;

    @NonNull
    public final TextView shelfName;

    @NonNull
    public final HalfModalTitleView titleView;

    public DeleteHalfModalBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView appDelete,
            @NonNull ConstraintLayout appDeleteLayout, @NonNull TextView appDeleteMessage,
            @NonNull TextView cancel, @NonNull TextView downloadDelete,
            @NonNull LinearLayout halfModalContentLayout,
            @NonNull ConstraintLayout shelfDeleteLayout, @NonNull TextView shelfDeleteText,
            @NonNull TextView shelfName, @NonNull HalfModalTitleView titleView) {
        this.rootView = rootView;
        this.appDelete = appDelete;
        this.appDeleteLayout = appDeleteLayout;
        this.appDeleteMessage = appDeleteMessage;
        this.cancel = cancel;
        this.downloadDelete = downloadDelete;
        this.halfModalContentLayout = halfModalContentLayout;
        this.shelfDeleteLayout = shelfDeleteLayout;
        this.shelfDeleteText = shelfDeleteText;
        this.shelfName = shelfName;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteHalfModalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here so the inflater only borrows the parent's layout parameters and
        // returns the inflated root, which is what bind needs; the optional addView below then
        // attaches it once.
        View root = inflater.inflate(R.layout.garrano_fragment_item_detail_delete_half_modal,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeleteHalfModalBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Each step writes id before its lookup, so when a break leaves the block, id still holds
        // the ID that failed. For example, if app_delete and cancel were both absent, the message
        // names app_delete, because it is checked first.
        missingId: {
            id = R.id.app_delete;
            TextView appDelete = ViewBindings.findChildViewById(rootView, id);
            if (appDelete == null) {
                break missingId;
            }

            id = R.id.app_delete_layout;
            ConstraintLayout appDeleteLayout = ViewBindings.findChildViewById(rootView, id);
            if (appDeleteLayout == null) {
                break missingId;
            }

            id = R.id.app_delete_message;
            TextView appDeleteMessage = ViewBindings.findChildViewById(rootView, id);
            if (appDeleteMessage == null) {
                break missingId;
            }

            id = R.id.cancel;
            TextView cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.download_delete;
            TextView downloadDelete = ViewBindings.findChildViewById(rootView, id);
            if (downloadDelete == null) {
                break missingId;
            }

            id = R.id.half_modal_content_layout;
            LinearLayout halfModalContentLayout = ViewBindings.findChildViewById(rootView, id);
            if (halfModalContentLayout == null) {
                break missingId;
            }

            id = R.id.shelf_delete_layout;
            ConstraintLayout shelfDeleteLayout = ViewBindings.findChildViewById(rootView, id);
            if (shelfDeleteLayout == null) {
                break missingId;
            }

            id = R.id.shelf_delete_text;
            TextView shelfDeleteText = ViewBindings.findChildViewById(rootView, id);
            if (shelfDeleteText == null) {
                break missingId;
            }

            id = R.id.shelf_name;
            TextView shelfName = ViewBindings.findChildViewById(rootView, id);
            if (shelfName == null) {
                break missingId;
            }

            id = R.id.title_view;
            HalfModalTitleView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The root is cast rather than looked up because findChildViewById only searches below
            // it; a root of any other type throws ClassCastException here.
            return new DeleteHalfModalBinding((CoordinatorLayout) rootView, appDelete,
                    appDeleteLayout, appDeleteMessage, cancel, downloadDelete,
                    halfModalContentLayout, shelfDeleteLayout, shelfDeleteText, shelfName,
                    titleView);
        }
        // getResourceName returns the package:type/entry form, so the message reads like "Missing
        // required view with ID: <package>:id/shelf_name".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

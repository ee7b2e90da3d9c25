/*
 * Holds typed references to the views of a confirmation dialog: a title, a scrollable message
 * area, a never-show-again check box, positive and negative text views and a top border. inflate
 * builds the view tree from the layout resource and passes its root to bind. bind looks up each
 * required child by ID and passes them all to the constructor, and a missing child stops it with
 * an exception naming that ID. All fields are final and set once, so a binding stays tied to the
 * one view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.MaxTwoLinesTextView;

/** Class binding garrano_fragment_launch_download_confirm layout */
public final class LaunchDownloadConfirmBinding implements ViewBinding {

    /**
     * The same object that bind received as its view, cast to LinearLayout; getRoot hands back
     * this instance on every call.
     */
    @NonNull public final LinearLayout root;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NonNull public final View borderTop;

    @NonNull public final CheckBox dialogCheckNeverShown;

    @NonNull public final LinearLayout dialogLayoutMessage;

    @NonNull public final TextView dialogTextMessage;

    @NonNull public final TextView dialogTextNegative;

    @NonNull public final TextView dialogTextPositive;

    /**
     * Declared as MaxTwoLinesTextView, so the element with ID dialog_text_title must be that class
     * or a subclass; otherwise the assignment from the generic lookup in bind throws
     * ClassCastException.
     */
    @NonNull public final MaxTwoLinesTextView dialogTextTitle;

    @NonNull public final ScrollView messageScrollView;


    public LaunchDownloadConfirmBinding(@NonNull LinearLayout rootView, @NonNull View borderTop,
            @NonNull CheckBox dialogCheckNeverShown, @NonNull LinearLayout dialogLayoutMessage,
            @NonNull TextView dialogTextMessage, @NonNull TextView dialogTextNegative,
            @NonNull TextView dialogTextPositive,
            @NonNull MaxTwoLinesTextView dialogTextTitle, @NonNull ScrollView messageScrollView) {
        this.root = rootView;
        this.borderTop = borderTop;
        this.dialogCheckNeverShown = dialogCheckNeverShown;
        this.dialogLayoutMessage = dialogLayoutMessage;
        this.dialogTextMessage = dialogTextMessage;
        this.dialogTextNegative = dialogTextNegative;
        this.dialogTextPositive = dialogTextPositive;
        this.dialogTextTitle = dialogTextTitle;
        this.messageScrollView = messageScrollView;
    }

    /**
     * Each step stores the ID in id before searching, so a null result breaks out with id naming
     * exactly the view that was not found. Lookups run in a fixed order and stop at the first
     * miss. For example, if dialog_text_message is absent, the four later IDs are never searched
     * and the exception names dialog_text_message. ViewBindings.findChildViewById searches the
     * children of view, not view itself.
     */
    @NonNull public static LaunchDownloadConfirmBinding bind(@NonNull View view) {
        int id;
missingId: {
            id = R.id.border_top;
            View borderTop = ViewBindings.findChildViewById(view, id);
            if (borderTop == null) {
                break missingId;
            }

            id = R.id.dialog_check_never_shown;
            CheckBox dialogCheckNeverShown = ViewBindings.findChildViewById(view, id);
            if (dialogCheckNeverShown == null) {
                break missingId;
            }

            id = R.id.dialog_layout_message;
            LinearLayout dialogLayoutMessage = ViewBindings.findChildViewById(view, id);
            if (dialogLayoutMessage == null) {
                break missingId;
            }

            id = R.id.dialog_text_message;
            TextView dialogTextMessage = ViewBindings.findChildViewById(view, id);
            if (dialogTextMessage == null) {
                break missingId;
            }

            id = R.id.dialog_text_negative;
            TextView dialogTextNegative = ViewBindings.findChildViewById(view, id);
            if (dialogTextNegative == null) {
                break missingId;
            }

            id = R.id.dialog_text_positive;
            TextView dialogTextPositive = ViewBindings.findChildViewById(view, id);
            if (dialogTextPositive == null) {
                break missingId;
            }

            id = R.id.dialog_text_title;
            MaxTwoLinesTextView dialogTextTitle = ViewBindings.findChildViewById(view, id);
            if (dialogTextTitle == null) {
                break missingId;
            }

            id = R.id.message_scroll_view;
            ScrollView messageScrollView = ViewBindings.findChildViewById(view, id);
            if (messageScrollView == null) {
                break missingId;
            }

            // Reached only when all eight lookups returned non-null; view must itself be a
            // LinearLayout or this cast throws ClassCastException.
            return new LaunchDownloadConfirmBinding((LinearLayout) view, borderTop,
                    dialogCheckNeverShown, dialogLayoutMessage, dialogTextMessage,
                    dialogTextNegative, dialogTextPositive, dialogTextTitle, messageScrollView);
        }
        // Reached only through break missingId; getResourceName turns the saved numeric ID into
        // its package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static LaunchDownloadConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the root's layout_ attributes are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LaunchDownloadConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so inflate returns the layout's own root rather than
        // parent, which is the view bind expects; attaching is done separately below. When
        // attachToParent is true, parent must be non-null because addView is called on it
        // directly.
        View view = inflater.inflate(R.layout.garrano_fragment_launch_download_confirm, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

}

/*
 * Binds the children of the view_item_detail_not_sell layout, whose root is a ConstraintLayout, to
 * typed fields. Both inflate overloads inflate without attaching, optionally add the root to a
 * parent, and then hand the root to bind. bind walks the child ids in a fixed order: required
 * views stop the walk at the first one missing and raise a NullPointerException naming it. Four
 * views are looked up but never checked, so their fields may be null. The constructor only stores
 * what bind found.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;
import com.lanretix.android.lismobookstore.scene.component.LayoutTextView;

public final class ItemDetailNotSellBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView abridgementDetailText;

    @NonNull
    public final ImageView abridgementDetailTriangleImage;

    @NonNull
    public final LinearLayout authorContentsLayout;

    @NonNull
    public final LayoutTextView authorExampleText;

    @NonNull
    public final TextView authorText;

    @NonNull
    public final LinearLayout buttonContentLayout;

    /**
     * Nullable because bind stores whatever the lookup returns for this id, so it is null when the
     * inflated layout has no such view; check before use.
     */
    @Nullable
    public final ConstraintLayout commonButtonContainer;

    @NonNull
    public final TextView contentName;

    /**
     * Nullable for the same reason as commonButtonContainer: absent from the layout means null,
     * not an error.
     */
    @Nullable
    public final ConstraintLayout detailContents;

    @NonNull
    public final LayoutTextView detailText;

    @NonNull
    public final ImageView detailTriangleImage;

    /**
     * Nullable; bind never rejects a missing guideline, so callers must handle null.
     */
    @Nullable
    public final Guideline imageLeftGuideLine;

    /**
     * Nullable; a layout without item_detail_container still binds and leaves this null.
     */
    @Nullable
    public final ConstraintLayout itemDetailContainer;

    @NonNull
    public final FrameBorderImageView itemImage;

    @NonNull
    public final ImageView lockImage;

    @NonNull
    public final TextView notSellMessage;

    @NonNull
    public final ImageView trialImage;

    @NonNull
    public final ConstraintLayout trialReadNotLogin;

    @NonNull
    public final TextView trialText;

    /**
     * Stores the views as given; only the four nullable parameters may legitimately be null, and
     * nothing here checks the others.
     */
    public ItemDetailNotSellBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView abridgementDetailText, @NonNull ImageView abridgementDetailTriangleImage,
            @NonNull LinearLayout authorContentsLayout, @NonNull LayoutTextView authorExampleText,
            @NonNull TextView authorText, @NonNull LinearLayout buttonContentLayout,
            @Nullable ConstraintLayout commonButtonContainer, @NonNull TextView contentName,
            @Nullable ConstraintLayout detailContents, @NonNull LayoutTextView detailText,
            @NonNull ImageView detailTriangleImage, @Nullable Guideline imageLeftGuideLine,
            @Nullable ConstraintLayout itemDetailContainer, @NonNull FrameBorderImageView itemImage,
            @NonNull ImageView lockImage, @NonNull TextView notSellMessage,
            @NonNull ImageView trialImage, @NonNull ConstraintLayout trialReadNotLogin,
            @NonNull TextView trialText) {
        this.rootView = rootView;
        this.abridgementDetailText = abridgementDetailText;
        this.abridgementDetailTriangleImage = abridgementDetailTriangleImage;
        this.authorContentsLayout = authorContentsLayout;
        this.authorExampleText = authorExampleText;
        this.authorText = authorText;
        this.buttonContentLayout = buttonContentLayout;
        this.commonButtonContainer = commonButtonContainer;
        this.contentName = contentName;
        this.detailContents = detailContents;
        this.detailText = detailText;
        this.detailTriangleImage = detailTriangleImage;
        this.imageLeftGuideLine = imageLeftGuideLine;
        this.itemDetailContainer = itemDetailContainer;
        this.itemImage = itemImage;
        this.lockImage = lockImage;
        this.notSellMessage = notSellMessage;
        this.trialImage = trialImage;
        this.trialReadNotLogin = trialReadNotLogin;
        this.trialText = trialText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDetailNotSellBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived layout params and is not
        // attached anywhere; the caller must add it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDetailNotSellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is always passed here so inflate returns the new root rather than parent; a
        // non-null parent still supplies the layout params for that root.
        View root = inflater.inflate(R.layout.view_item_detail_not_sell, parent, false);
        // Attaching is done by hand after inflation, which requires a non-null parent whenever
        // attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDetailNotSellBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing required view;
        // optional views may be null.
        int id;
        missingId:
        {
            // Lookups run in the constructor's parameter order; once a required view is missing,
            // no later view is searched.
            id = R.id.abridgement_detail_text;
            TextView abridgementDetailText = ViewBindings.findChildViewById(rootView, id);
            if (abridgementDetailText == null) {
                break missingId;
            }

            id = R.id.abridgement_detail_triangle_image;
            ImageView abridgementDetailTriangleImage = ViewBindings.findChildViewById(rootView, id);
            if (abridgementDetailTriangleImage == null) {
                break missingId;
            }

            id = R.id.author_contents_layout;
            LinearLayout authorContentsLayout = ViewBindings.findChildViewById(rootView, id);
            if (authorContentsLayout == null) {
                break missingId;
            }

            id = R.id.author_example_text;
            LayoutTextView authorExampleText = ViewBindings.findChildViewById(rootView, id);
            if (authorExampleText == null) {
                break missingId;
            }

            id = R.id.author_text;
            TextView authorText = ViewBindings.findChildViewById(rootView, id);
            if (authorText == null) {
                break missingId;
            }

            id = R.id.button_content_layout;
            LinearLayout buttonContentLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonContentLayout == null) {
                break missingId;
            }

            // Optional lookup with no null check and no break, so a missing
            // common_button_container leaves the field null instead of failing. id is overwritten
            // again before the next possible break, so the error message never names an optional
            // view.
            id = R.id.common_button_container;
            ConstraintLayout commonButtonContainer = ViewBindings.findChildViewById(rootView, id);

            id = R.id.content_name;
            TextView contentName = ViewBindings.findChildViewById(rootView, id);
            if (contentName == null) {
                break missingId;
            }

            // Optional, like common_button_container: null is stored if the view is absent.
            id = R.id.detail_contents;
            ConstraintLayout detailContents = ViewBindings.findChildViewById(rootView, id);

            id = R.id.detail_text;
            LayoutTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.detail_triangle_image;
            ImageView detailTriangleImage = ViewBindings.findChildViewById(rootView, id);
            if (detailTriangleImage == null) {
                break missingId;
            }

            // The guideline and the item_detail_container after it are also optional; neither
            // result is checked.
            id = R.id.image_left_guide_line;
            Guideline imageLeftGuideLine = ViewBindings.findChildViewById(rootView, id);

            id = R.id.item_detail_container;
            ConstraintLayout itemDetailContainer = ViewBindings.findChildViewById(rootView, id);

            // Required again: if item_image is missing, the break leaves id equal to
            // R.id.item_image.
            id = R.id.item_image;
            FrameBorderImageView itemImage = ViewBindings.findChildViewById(rootView, id);
            if (itemImage == null) {
                break missingId;
            }

            id = R.id.lock_image;
            ImageView lockImage = ViewBindings.findChildViewById(rootView, id);
            if (lockImage == null) {
                break missingId;
            }

            id = R.id.not_sell_message;
            TextView notSellMessage = ViewBindings.findChildViewById(rootView, id);
            if (notSellMessage == null) {
                break missingId;
            }

            id = R.id.trial_image;
            ImageView trialImage = ViewBindings.findChildViewById(rootView, id);
            if (trialImage == null) {
                break missingId;
            }

            id = R.id.trial_read_not_login;
            ConstraintLayout trialReadNotLogin = ViewBindings.findChildViewById(rootView, id);
            if (trialReadNotLogin == null) {
                break missingId;
            }

            id = R.id.trial_text;
            TextView trialText = ViewBindings.findChildViewById(rootView, id);
            if (trialText == null) {
                break missingId;
            }

            // The cast assumes the root is a ConstraintLayout, matching the getRoot return type; a
            // root of any other type throws ClassCastException here even when every child was
            // found.
            return new ItemDetailNotSellBinding((ConstraintLayout) rootView, abridgementDetailText,
                    abridgementDetailTriangleImage, authorContentsLayout, authorExampleText,
                    authorText, buttonContentLayout, commonButtonContainer, contentName,
                    detailContents, detailText, detailTriangleImage, imageLeftGuideLine,
                    itemDetailContainer, itemImage, lockImage, notSellMessage, trialImage,
                    trialReadNotLogin, trialText);
        }
        // Example: if content_name is missing, the six required views before it were found, id
        // holds R.id.content_name, and the message ends with a name of the form
        // package:id/content_name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

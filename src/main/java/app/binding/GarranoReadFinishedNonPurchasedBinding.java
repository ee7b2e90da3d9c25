/*
 * Wraps the non-purchased read-finished layout, exposing its book image, button containers, trial
 * label and five recommendation texts as typed fields. inflate always creates a fresh root from
 * the layout and attaches it to a parent only on request, then passes that root to bind. bind
 * looks up sixteen required ids and two optional ones in a fixed order. A missing required view
 * aborts with an exception naming it, while a missing optional one leaves its field null. The
 * fields are final and are set once, so a binding reflects the view tree as it was at bind time.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.FrameBorderImageView;

/**
 * A view binding class for the layout {@link R.layout#garrano_fragment_readfinished_non_purchased}.
 */
public final class GarranoReadFinishedNonPurchasedBinding implements ViewBinding {
    /**
     * Holds the root that bind casts to ConstraintLayout. A root of any other type makes bind
     * throw ClassCastException instead of returning a binding.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameBorderImageView bookImage;

    @NonNull
    public final ConstraintLayout readFinishedButtonAddToWishlist;

    /**
     * May be null: bind looks this id up without requiring it, so a layout that lacks the view
     * still binds and leaves this field null. Check it before use.
     */
    @Nullable
    public final View readFinishedButtonDummySpace;

    @NonNull
    public final ConstraintLayout readFinishedButtonReadBegin;

    @NonNull
    public final ImageView readFinishedButtonReadBeginImage;

    @NonNull
    public final ConstraintLayout readFinishedButtonRemoveFromWishlist;

    @NonNull
    public final ConstraintLayout readFinishedButtonTrial;

    @NonNull
    public final ImageView readFinishedButtonTrialImage;

    @NonNull
    public final TextView readFinishedButtonTrialText;

    @NonNull
    public final LinearLayout readFinishedButtons1;

    @NonNull
    public final TextView recommendDescription1;

    @NonNull
    public final TextView recommendDescription2;

    @NonNull
    public final TextView recommendDescription3;

    @NonNull
    public final TextView recommendDescription4;

    @NonNull
    public final TextView recommendDescription5;

    @NonNull
    public final TextView recommendTitle;

    /**
     * Nullable for the same reason as readFinishedButtonDummySpace. bind tolerates its absence, so
     * callers must handle a null here.
     */
    @Nullable
    public final RelativeLayout textContainer;

    @NonNull
    public final TextView textNextitem;

    /**
     * Assigns the views verbatim. Only the two parameters marked Nullable may legitimately be
     * null; bind guarantees the other sixteen are present.
     */
    public GarranoReadFinishedNonPurchasedBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameBorderImageView bookImage, @NonNull ConstraintLayout readFinishedButtonAddToWishlist,
            @Nullable View readFinishedButtonDummySpace, @NonNull ConstraintLayout readFinishedButtonReadBegin,
            @NonNull ImageView readFinishedButtonReadBeginImage,
            @NonNull ConstraintLayout readFinishedButtonRemoveFromWishlist,
            @NonNull ConstraintLayout readFinishedButtonTrial, @NonNull ImageView readFinishedButtonTrialImage,
            @NonNull TextView readFinishedButtonTrialText, @NonNull LinearLayout readFinishedButtons1,
            @NonNull TextView recommendDescription1, @NonNull TextView recommendDescription2,
            @NonNull TextView recommendDescription3, @NonNull TextView recommendDescription4,
            @NonNull TextView recommendDescription5, @NonNull TextView recommendTitle,
            @Nullable RelativeLayout textContainer, @NonNull TextView textNextitem) {
        this.rootView = rootView;
        this.bookImage = bookImage;
        this.readFinishedButtonAddToWishlist = readFinishedButtonAddToWishlist;
        this.readFinishedButtonDummySpace = readFinishedButtonDummySpace;
        this.readFinishedButtonReadBegin = readFinishedButtonReadBegin;
        this.readFinishedButtonReadBeginImage = readFinishedButtonReadBeginImage;
        this.readFinishedButtonRemoveFromWishlist = readFinishedButtonRemoveFromWishlist;
        this.readFinishedButtonTrial = readFinishedButtonTrial;
        this.readFinishedButtonTrialImage = readFinishedButtonTrialImage;
        this.readFinishedButtonTrialText = readFinishedButtonTrialText;
        this.readFinishedButtons1 = readFinishedButtons1;
        this.recommendDescription1 = recommendDescription1;
        this.recommendDescription2 = recommendDescription2;
        this.recommendDescription3 = recommendDescription3;
        this.recommendDescription4 = recommendDescription4;
        this.recommendDescription5 = recommendDescription5;
        this.recommendTitle = recommendTitle;
        this.textContainer = textContainer;
        this.textNextitem = textNextitem;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GarranoReadFinishedNonPurchasedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater give the root layout params
        // suited to parent without adding it. The add happens below only when requested, so the
        // root is attached at most once.
        View root = inflater.inflate(R.layout.garrano_fragment_readfinished_non_purchased, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the inflated root, not on parent, so lookups stay within this layout's own
        // views even after the root has been attached.
        return bind(root);
    }

    @NonNull
    public static GarranoReadFinishedNonPurchasedBinding bind(@NonNull View rootView) {
        // id holds the view currently looked up, so a missing one can be named in the error.
        int id;
        // Sixteen required lookups follow. Each one records its id and breaks at the first null,
        // so the throw after this block always names the view that stopped the search.
        missingId: {
            id = R.id.book_image;
            FrameBorderImageView bookImage = ViewBindings.findChildViewById(rootView, id);
            if (bookImage == null) {
                break missingId;
            }

            id = R.id.read_finished_button_add_to_wishlist;
            ConstraintLayout readFinishedButtonAddToWishlist = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonAddToWishlist == null) {
                break missingId;
            }

            // Optional lookup: it neither updates id nor breaks, so its absence yields null. A
            // later failure still reports the correct required id, because id was last set by the
            // lookup before this one.
            View readFinishedButtonDummySpace = ViewBindings.findChildViewById(rootView,
                    R.id.read_finished_button_dummy_space);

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

            id = R.id.read_finished_button_remove_from_wishlist;
            ConstraintLayout readFinishedButtonRemoveFromWishlist = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonRemoveFromWishlist == null) {
                break missingId;
            }

            id = R.id.read_finished_button_trial;
            ConstraintLayout readFinishedButtonTrial = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonTrial == null) {
                break missingId;
            }

            id = R.id.read_finished_button_trial_image;
            ImageView readFinishedButtonTrialImage = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonTrialImage == null) {
                break missingId;
            }

            id = R.id.read_finished_button_trial_text;
            TextView readFinishedButtonTrialText = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtonTrialText == null) {
                break missingId;
            }

            id = R.id.read_finished_buttons_1;
            LinearLayout readFinishedButtons1 = ViewBindings.findChildViewById(rootView, id);
            if (readFinishedButtons1 == null) {
                break missingId;
            }

            id = R.id.recommend_description1;
            TextView recommendDescription1 = ViewBindings.findChildViewById(rootView, id);
            if (recommendDescription1 == null) {
                break missingId;
            }

            id = R.id.recommend_description2;
            TextView recommendDescription2 = ViewBindings.findChildViewById(rootView, id);
            if (recommendDescription2 == null) {
                break missingId;
            }

            id = R.id.recommend_description3;
            TextView recommendDescription3 = ViewBindings.findChildViewById(rootView, id);
            if (recommendDescription3 == null) {
                break missingId;
            }

            id = R.id.recommend_description4;
            TextView recommendDescription4 = ViewBindings.findChildViewById(rootView, id);
            if (recommendDescription4 == null) {
                break missingId;
            }

            id = R.id.recommend_description5;
            TextView recommendDescription5 = ViewBindings.findChildViewById(rootView, id);
            if (recommendDescription5 == null) {
                break missingId;
            }

            id = R.id.recommend_title;
            TextView recommendTitle = ViewBindings.findChildViewById(rootView, id);
            if (recommendTitle == null) {
                break missingId;
            }

            // Handled like the dummy space: a null result is passed unchanged to the constructor.
            // Because id is not touched here, a failure at text_nextitem still names
            // text_nextitem.
            RelativeLayout textContainer = ViewBindings.findChildViewById(rootView, R.id.text_container);

            id = R.id.text_nextitem;
            TextView textNextitem = ViewBindings.findChildViewById(rootView, id);
            if (textNextitem == null) {
                break missingId;
            }

            // The cast runs only after every required lookup succeeds. A missing child is
            // therefore reported as a missing view before any wrong root type could surface as a
            // ClassCastException.
            return new GarranoReadFinishedNonPurchasedBinding((ConstraintLayout) rootView, bookImage,
                    readFinishedButtonAddToWishlist, readFinishedButtonDummySpace, readFinishedButtonReadBegin,
                    readFinishedButtonReadBeginImage, readFinishedButtonRemoveFromWishlist, readFinishedButtonTrial,
                    readFinishedButtonTrialImage, readFinishedButtonTrialText, readFinishedButtons1,
                    recommendDescription1, recommendDescription2, recommendDescription3, recommendDescription4,
                    recommendDescription5, recommendTitle, textContainer, textNextitem);
        }
        // Example: if recommend_description2 and recommend_title are both absent, the search
        // breaks at recommend_description2, and the message names only that id's full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

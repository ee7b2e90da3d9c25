/*
 * Binds an item-detail layout, a ConstraintLayout tree, to typed fields for its text, image and
 * container views. inflate creates the tree, optionally attaches it, and hands it to bind. bind
 * looks up twenty required views and four optional ones in a fixed order, then passes all of them
 * to the constructor. A required view that cannot be found ends bind with an exception naming its
 * resource, while an absent optional view is stored as null, so callers get either a full binding
 * or an exception, never a partly checked one.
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

public final class ItemDetailUndoneBinding implements ViewBinding {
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
   * May be null, since bind stores the lookup result without a check; callers must test this field
   * before use, and likewise detailContents, imageLeftGuideLine and itemDetailContainer.
   */
  @Nullable
  public final ConstraintLayout commonButtonContainer;

  @NonNull
  public final TextView contentName;

  @Nullable
  public final ConstraintLayout detailContents;

  @NonNull
  public final LayoutTextView detailText;

  @NonNull
  public final ImageView detailTriangleImage;

  @NonNull
  public final TextView discountedAt;

  @NonNull
  public final TextView discountedRate;

  @Nullable
  public final Guideline imageLeftGuideLine;

  @Nullable
  public final ConstraintLayout itemDetailContainer;

  @NonNull
  public final FrameBorderImageView itemImage;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView purchaseMsg;

  @NonNull
  public final ImageView trialImage;

  @NonNull
  public final ConstraintLayout trialReadNotLogin;

  @NonNull
  public final TextView trialText;

  @NonNull
  public final TextView unlimited;

  @NonNull
  public final TextView unlimitedPlayEndAt;

  public ItemDetailUndoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView abridgementDetailText, @NonNull ImageView abridgementDetailTriangleImage,
      @NonNull LinearLayout authorContentsLayout, @NonNull LayoutTextView authorExampleText,
      @NonNull TextView authorText, @NonNull LinearLayout buttonContentLayout,
      @Nullable ConstraintLayout commonButtonContainer, @NonNull TextView contentName,
      @Nullable ConstraintLayout detailContents, @NonNull LayoutTextView detailText,
      @NonNull ImageView detailTriangleImage, @NonNull TextView discountedAt,
      @NonNull TextView discountedRate, @Nullable Guideline imageLeftGuideLine,
      @Nullable ConstraintLayout itemDetailContainer, @NonNull FrameBorderImageView itemImage,
      @NonNull ImageView lockImage, @NonNull TextView price, @NonNull TextView purchaseMsg,
      @NonNull ImageView trialImage, @NonNull ConstraintLayout trialReadNotLogin,
      @NonNull TextView trialText, @NonNull TextView unlimited, @NonNull TextView unlimitedPlayEndAt) {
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
    this.discountedAt = discountedAt;
    this.discountedRate = discountedRate;
    this.imageLeftGuideLine = imageLeftGuideLine;
    this.itemDetailContainer = itemDetailContainer;
    this.itemImage = itemImage;
    this.lockImage = lockImage;
    this.price = price;
    this.purchaseMsg = purchaseMsg;
    this.trialImage = trialImage;
    this.trialReadNotLogin = trialReadNotLogin;
    this.trialText = trialText;
    this.unlimited = unlimited;
    this.unlimitedPlayEndAt = unlimitedPlayEndAt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailUndoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build the root's layout params from, so
    // the root's XML layout attributes are not turned into params; use the three-argument form
    // when the view will go inside a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailUndoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView attaches the same tree the
    // binding wraps. parent must be non-null when attachToParent is true, because addView is
    // called on it directly.
    View root = inflater.inflate(R.layout.view_item_detail_undone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailUndoneBinding bind(@NonNull View rootView) {
    // Optional views are looked up without a null check.
    int id;
    // Every lookup writes id first, and a failed required check breaks out of this block with id
    // still naming that view; the name is resolved after the block for the message.
    missingId: {
      id = R.id.abridgement_detail_text;
      // Checks run in declaration order, so with several views missing only the first one is
      // reported. For example, if both abridgement_detail_text and price are absent, the message
      // names abridgement_detail_text.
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

      id = R.id.common_button_container;
      // No check follows, so a missing common_button_container leaves null in the binding. id is
      // overwritten by the next assignment before any break can happen, so an optional ID is never
      // the one reported.
      ConstraintLayout commonButtonContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.content_name;
      TextView contentName = ViewBindings.findChildViewById(rootView, id);
      if (contentName == null) {
        break missingId;
      }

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

      id = R.id.discounted_at;
      TextView discountedAt = ViewBindings.findChildViewById(rootView, id);
      if (discountedAt == null) {
        break missingId;
      }

      id = R.id.discounted_rate;
      TextView discountedRate = ViewBindings.findChildViewById(rootView, id);
      if (discountedRate == null) {
        break missingId;
      }

      // Same pattern for the guideline and item_detail_container: both may be null, and neither
      // can be reported as missing.
      id = R.id.image_left_guide_line;
      Guideline imageLeftGuideLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.item_detail_container;
      ConstraintLayout itemDetailContainer = ViewBindings.findChildViewById(rootView, id);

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

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.purchase_msg;
      TextView purchaseMsg = ViewBindings.findChildViewById(rootView, id);
      if (purchaseMsg == null) {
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

      id = R.id.unlimited;
      TextView unlimited = ViewBindings.findChildViewById(rootView, id);
      if (unlimited == null) {
        break missingId;
      }

      id = R.id.unlimited_play_end_at;
      TextView unlimitedPlayEndAt = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedPlayEndAt == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a layout whose root is another
      // type throws ClassCastException here even after all lookups succeed.
      return new ItemDetailUndoneBinding((ConstraintLayout) rootView, abridgementDetailText,
          abridgementDetailTriangleImage, authorContentsLayout, authorExampleText, authorText,
          buttonContentLayout, commonButtonContainer, contentName, detailContents, detailText,
          detailTriangleImage, discountedAt, discountedRate, imageLeftGuideLine,
          itemDetailContainer, itemImage, lockImage, price, purchaseMsg, trialImage,
          trialReadNotLogin, trialText, unlimited, unlimitedPlayEndAt);
    }
    // Reached only through a break from a required check, since the block otherwise returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one item layout with a ConstraintLayout root to six typed fields: an image, three Space
 * views and two text views. There is no inflate method, so bind is the only factory and expects a
 * view that has already been inflated. It looks up each child by id in order and throws, naming
 * the first id it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class TimelineItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView imageTimelineThumbnail;

  @NonNull
  public final Space spaceForSingleLeft;

  @NonNull
  public final Space spaceForSingleRight;

  @NonNull
  public final Space spaceMiddle;

  @NonNull
  public final TextView textTimelineKind;

  @NonNull
  public final TextView textTimelineTitle;

  /**
   * Stores the views without checking them. Only bind verifies that each view was actually found.
   */
  public TimelineItemBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView imageTimelineThumbnail, @NonNull Space spaceForSingleLeft,
      @NonNull Space spaceForSingleRight, @NonNull Space spaceMiddle,
      @NonNull TextView textTimelineKind, @NonNull TextView textTimelineTitle) {
    this.root = root;
    this.imageTimelineThumbnail = imageTimelineThumbnail;
    this.spaceForSingleLeft = spaceForSingleLeft;
    this.spaceForSingleRight = spaceForSingleRight;
    this.spaceMiddle = spaceMiddle;
    this.textTimelineKind = textTimelineKind;
    this.textTimelineTitle = textTimelineTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * rootView must itself be a ConstraintLayout or the final cast fails. Lookups search only its
   * descendants, so the root's own id plays no part.
   */
  @NonNull
  public static TimelineItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id set to the failing lookup, which skips the return and
    // falls through to the throw.
    missingId: {
      id = R.id.image_timeline_thumbnail;
      ImageView imageTimelineThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageTimelineThumbnail == null) {
        break missingId;
      }

      // These ids use a capital L and R (space_for_single_Left and space_for_single_Right). The R
      // field names must match the layout's ids exactly, including case.
      id = R.id.space_for_single_Left;
      Space spaceForSingleLeft = ViewBindings.findChildViewById(rootView, id);
      if (spaceForSingleLeft == null) {
        break missingId;
      }

      id = R.id.space_for_single_Right;
      Space spaceForSingleRight = ViewBindings.findChildViewById(rootView, id);
      if (spaceForSingleRight == null) {
        break missingId;
      }

      id = R.id.space_middle;
      Space spaceMiddle = ViewBindings.findChildViewById(rootView, id);
      if (spaceMiddle == null) {
        break missingId;
      }

      id = R.id.text_timeline_kind;
      TextView textTimelineKind = ViewBindings.findChildViewById(rootView, id);
      if (textTimelineKind == null) {
        break missingId;
      }

      id = R.id.text_timeline_title;
      TextView textTimelineTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTimelineTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new TimelineItemBinding((ConstraintLayout) rootView, imageTimelineThumbnail,
          spaceForSingleLeft, spaceForSingleRight, spaceMiddle, textTimelineKind,
          textTimelineTitle);
    }
    // id still holds the failing lookup. If only space_middle is absent, the message names
    // space_middle, because the three lookups before it passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates garrano_fragment_readfinished_unable_to_read and resolves its nine child views into
 * final fields, and getRoot returns the layout's ConstraintLayout root. inflate inflates the
 * layout detached and adds the root to parent itself only when attachToParent is true. In both
 * cases it passes the new root to bind. bind looks the ids up in a fixed order and either returns
 * a binding with every field filled or throws, so it never hands back a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * Holds the views of garrano_fragment_readfinished_unable_to_read. All fields are required and
 * non-null after bind. There is no optional view and no parentless inflate overload.
 */
public final class ReadFinishedUnableToReadBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout readFinishedButtonFollow;

  @NonNull
  public final ConstraintLayout readFinishedButtonFollowFollow;

  @NonNull
  public final ConstraintLayout readFinishedButtonFollowUnfollow;

  @NonNull
  public final ConstraintLayout readFinishedButtonReadBegin;

  @NonNull
  public final ImageView readFinishedButtonReadBeginImage;

  @NonNull
  public final ConstraintLayout readFinishedRecommend;

  @NonNull
  public final TextView recommendTitle;

  @NonNull
  public final TextView seeMoreButton;

  @NonNull
  public final RecyclerView viewRecycler;

  /**
   * Stores the views as given without any lookup or null check, so any caller other than bind must
   * pass views that already meet the non-null contract.
   */
  public ReadFinishedUnableToReadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout readFinishedButtonFollow,
      @NonNull ConstraintLayout readFinishedButtonFollowFollow,
      @NonNull ConstraintLayout readFinishedButtonFollowUnfollow,
      @NonNull ConstraintLayout readFinishedButtonReadBegin,
      @NonNull ImageView readFinishedButtonReadBeginImage,
      @NonNull ConstraintLayout readFinishedRecommend, @NonNull TextView recommendTitle,
      @NonNull TextView seeMoreButton, @NonNull RecyclerView viewRecycler) {
    this.rootView = rootView;
    this.readFinishedButtonFollow = readFinishedButtonFollow;
    this.readFinishedButtonFollowFollow = readFinishedButtonFollowFollow;
    this.readFinishedButtonFollowUnfollow = readFinishedButtonFollowUnfollow;
    this.readFinishedButtonReadBegin = readFinishedButtonReadBegin;
    this.readFinishedButtonReadBeginImage = readFinishedButtonReadBeginImage;
    this.readFinishedRecommend = readFinishedRecommend;
    this.recommendTitle = recommendTitle;
    this.seeMoreButton = seeMoreButton;
    this.viewRecycler = viewRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadFinishedUnableToReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, so parent, when present, is used
    // only to work out layout params for the new root.
    View root = inflater.inflate(R.layout.garrano_fragment_readfinished_unable_to_read, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly and a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadFinishedUnableToReadBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // Each step assigns the next id before looking it up, so when a lookup returns null the break
    // leaves id holding exactly the missing view's id. Example: if read_finished_button_follow and
    // recommend_title are both absent, the block exits at the first check and only
    // read_finished_button_follow is reported.
    missingId: {
      id = R.id.read_finished_button_follow;
      ConstraintLayout readFinishedButtonFollow = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonFollow == null) {
        break missingId;
      }

      id = R.id.read_finished_button_follow_follow;
      ConstraintLayout readFinishedButtonFollowFollow = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonFollowFollow == null) {
        break missingId;
      }

      id = R.id.read_finished_button_follow_unfollow;
      ConstraintLayout readFinishedButtonFollowUnfollow = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedButtonFollowUnfollow == null) {
        break missingId;
      }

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

      id = R.id.read_finished_recommend;
      ConstraintLayout readFinishedRecommend = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedRecommend == null) {
        break missingId;
      }

      id = R.id.recommend_title;
      TextView recommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendTitle == null) {
        break missingId;
      }

      id = R.id.see_more_button;
      TextView seeMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (seeMoreButton == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a ConstraintLayout, and any other root type
      // fails with ClassCastException only after all nine lookups have succeeded.
      return new ReadFinishedUnableToReadBinding((ConstraintLayout) rootView,
          readFinishedButtonFollow, readFinishedButtonFollowFollow,
          readFinishedButtonFollowUnfollow, readFinishedButtonReadBegin,
          readFinishedButtonReadBeginImage, readFinishedRecommend, recommendTitle, seeMoreButton,
          viewRecycler);
    }
    // Turns the numeric id into its package:type/entry resource name, so the exception message
    // names the missing view instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

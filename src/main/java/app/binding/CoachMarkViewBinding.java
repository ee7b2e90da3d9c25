/*
 * Binds the views of the coach_mark_view layout to typed, final fields so callers reach them
 * without repeated lookups. inflate adds the layout's views into a caller-supplied parent and then
 * hands that parent to bind. bind looks up nine required child views in a fixed order and builds
 * the binding only when every one is found. The first absent view stops the lookup and becomes an
 * exception naming its resource, so no binding is built with a missing field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.ClipView;

public final class CoachMarkViewBinding implements ViewBinding {
  /**
   * Declared as a plain View because inflate passes the caller's parent here, not a view taken
   * from the layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ClipView clipView;

  @NonNull
  public final CheckBox coachMarkCheckText;

  @NonNull
  public final TextView coachMarkCloseButton;

  @NonNull
  public final TextView coachMarkDescription;

  @NonNull
  public final ConstraintLayout coachMarkDetail;

  @NonNull
  public final View coachMarkSpeechBalloon;

  @NonNull
  public final ImageView coachMarkSpeechBalloonBottom;

  @NonNull
  public final View coachMarkSpeechBalloonDummy;

  @NonNull
  public final TextView coachMarkTitle;

  /**
   * Stores the references as given and does no lookup or runtime null check of its own, so callers
   * that skip bind must supply valid views themselves.
   */
  public CoachMarkViewBinding(@NonNull View rootView, @NonNull ClipView clipView,
      @NonNull CheckBox coachMarkCheckText, @NonNull TextView coachMarkCloseButton,
      @NonNull TextView coachMarkDescription, @NonNull ConstraintLayout coachMarkDetail,
      @NonNull View coachMarkSpeechBalloon, @NonNull ImageView coachMarkSpeechBalloonBottom,
      @NonNull View coachMarkSpeechBalloonDummy, @NonNull TextView coachMarkTitle) {
    this.rootView = rootView;
    this.clipView = clipView;
    this.coachMarkCheckText = coachMarkCheckText;
    this.coachMarkCloseButton = coachMarkCloseButton;
    this.coachMarkDescription = coachMarkDescription;
    this.coachMarkDetail = coachMarkDetail;
    this.coachMarkSpeechBalloon = coachMarkSpeechBalloon;
    this.coachMarkSpeechBalloonBottom = coachMarkSpeechBalloonBottom;
    this.coachMarkSpeechBalloonDummy = coachMarkSpeechBalloonDummy;
    this.coachMarkTitle = coachMarkTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachMarkViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails at once with a NullPointerException whose message is "parent", because
    // the inflated views are placed directly in the parent and there is no separate root to fall
    // back on.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a parent and no attach flag, LayoutInflater adds the inflated views to parent and
    // returns parent, so the return value is ignored and bind searches inside parent.
    inflater.inflate(R.layout.coach_mark_view, parent);
    return bind(parent);
  }

  @NonNull
  public static CoachMarkViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its resource id in id before searching; breaking out of the labelled block
    // leaves id at the first view not found and skips every later lookup.
    missingId: {
      id = R.id.clip_view;
      ClipView clipView = ViewBindings.findChildViewById(rootView, id);
      if (clipView == null) {
        break missingId;
      }

      id = R.id.coach_mark_check_text;
      CheckBox coachMarkCheckText = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkCheckText == null) {
        break missingId;
      }

      id = R.id.coach_mark_close_button;
      TextView coachMarkCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkCloseButton == null) {
        break missingId;
      }

      id = R.id.coach_mark_description;
      TextView coachMarkDescription = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkDescription == null) {
        break missingId;
      }

      id = R.id.coach_mark_detail;
      ConstraintLayout coachMarkDetail = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkDetail == null) {
        break missingId;
      }

      id = R.id.coach_mark_speech_balloon;
      View coachMarkSpeechBalloon = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkSpeechBalloon == null) {
        break missingId;
      }

      id = R.id.coach_mark_speech_balloon_bottom;
      ImageView coachMarkSpeechBalloonBottom = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkSpeechBalloonBottom == null) {
        break missingId;
      }

      id = R.id.coach_mark_speech_balloon_dummy;
      View coachMarkSpeechBalloonDummy = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkSpeechBalloonDummy == null) {
        break missingId;
      }

      id = R.id.coach_mark_title;
      TextView coachMarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (coachMarkTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the view bind was given becomes rootView
      // unchanged.
      return new CoachMarkViewBinding(rootView, clipView, coachMarkCheckText, coachMarkCloseButton,
          coachMarkDescription, coachMarkDetail, coachMarkSpeechBalloon,
          coachMarkSpeechBalloonBottom, coachMarkSpeechBalloonDummy, coachMarkTitle);
    }
    // getResourceName expands the failing id into its full package:type/entry name, so a layout
    // without the title view yields a message ending in id/coach_mark_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Turns a layout resource into a binding object. inflate creates the view tree detached,
 * optionally adds it to the given parent, and hands the root to bind. bind checks each required id
 * in a fixed order and returns a binding whose public final fields reference those views;
 * otherwise it throws an exception naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.MaxTwoLinesTextView;

/**
 * Binds garrano_fragment_read_finished: eight child views under a ConstraintLayout root.
 */
public final class ReadFinishedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View actionBarUnderBar;

  @NonNull
  public final View border;

  @NonNull
  public final RelativeLayout layoutHeader;

  @NonNull
  public final FrameLayout progressArea;

  @NonNull
  public final TextView readFinishedClose;

  @NonNull
  public final FrameLayout readFinishedDisplayArea;

  @NonNull
  public final MaxTwoLinesTextView readFinishedTitle;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Takes views already verified by bind; called directly it accepts whatever is passed, so
   * keeping the non-null contract on the fields falls to the caller.
   */
  public ReadFinishedBinding(@NonNull ConstraintLayout rootView,
      @NonNull View actionBarUnderBar, @NonNull View border, @NonNull RelativeLayout layoutHeader,
      @NonNull FrameLayout progressArea, @NonNull TextView readFinishedClose,
      @NonNull FrameLayout readFinishedDisplayArea, @NonNull MaxTwoLinesTextView readFinishedTitle,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.actionBarUnderBar = actionBarUnderBar;
    this.border = border;
    this.layoutHeader = layoutHeader;
    this.progressArea = progressArea;
    this.readFinishedClose = readFinishedClose;
    this.readFinishedDisplayArea = readFinishedDisplayArea;
    this.readFinishedTitle = readFinishedTitle;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is invoked on it
   * directly.
   */
  @NonNull
  public static ReadFinishedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself; with true the inflater
    // would return parent, which is not the layout root bind expects.
    View root = inflater.inflate(R.layout.garrano_fragment_read_finished, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on a root inflated elsewhere; border and actionBarUnderBar are looked up as plain View,
   * so any view class carrying those ids passes.
   */
  @NonNull
  public static ReadFinishedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.action_bar_under_bar;
      View actionBarUnderBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBarUnderBar == null) {
        break missingId;
      }

      id = R.id.border;
      View border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.progress_area;
      FrameLayout progressArea = ViewBindings.findChildViewById(rootView, id);
      if (progressArea == null) {
        break missingId;
      }

      id = R.id.read_finished_close;
      TextView readFinishedClose = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedClose == null) {
        break missingId;
      }

      id = R.id.read_finished_display_area;
      FrameLayout readFinishedDisplayArea = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedDisplayArea == null) {
        break missingId;
      }

      id = R.id.read_finished_title;
      // A view with this id that is not a MaxTwoLinesTextView triggers ClassCastException at this
      // assignment, not the missing-view path.
      MaxTwoLinesTextView readFinishedTitle = ViewBindings.findChildViewById(rootView, id);
      if (readFinishedTitle == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Only reached when all eight lookups succeeded; the cast of rootView can still throw
      // ClassCastException if the root is not a ConstraintLayout.
      return new ReadFinishedBinding((ConstraintLayout) rootView, actionBarUnderBar, border,
          layoutHeader, progressArea, readFinishedClose, readFinishedDisplayArea, readFinishedTitle,
          tabLayout);
    }
    // For example, if progress_area is absent, the first three lookups succeed, id holds
    // R.id.progress_area, and its full resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of one layout whose root is an ObservableScrollView. inflate
 * builds the view tree and hands its root to bind. bind looks up four required descendants by id,
 * in field order, and throws a NullPointerException naming the first one it cannot find. The root
 * is stored twice, as rootView and as announceAutoSyncScroll, so both fields point to the same
 * object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;

public final class AnnounceAutoSyncBinding implements ViewBinding {
  @NonNull
  public final ObservableScrollView rootView;

  @NonNull
  public final ConstraintLayout announceAutoSyncBegin;

  @NonNull
  public final TextView announceAutoSyncDesc;

  @NonNull
  public final ImageView announceAutoSyncImgSync;

  @NonNull
  public final RelativeLayout announceAutoSyncImgSyncArea;

  /**
   * Same object as rootView, because bind assigns both from the one root view; there is no
   * separate scroll view below the root.
   */
  @NonNull
  public final ObservableScrollView announceAutoSyncScroll;

  public AnnounceAutoSyncBinding(@NonNull ObservableScrollView rootView,
      @NonNull ConstraintLayout announceAutoSyncBegin, @NonNull TextView announceAutoSyncDesc,
      @NonNull ImageView announceAutoSyncImgSync,
      @NonNull RelativeLayout announceAutoSyncImgSyncArea,
      @NonNull ObservableScrollView announceAutoSyncScroll) {
    this.rootView = rootView;
    this.announceAutoSyncBegin = announceAutoSyncBegin;
    this.announceAutoSyncDesc = announceAutoSyncDesc;
    this.announceAutoSyncImgSync = announceAutoSyncImgSync;
    this.announceAutoSyncImgSyncArea = announceAutoSyncImgSyncArea;
    this.announceAutoSyncScroll = announceAutoSyncScroll;
  }

  @Override
  @NonNull
  public ObservableScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnounceAutoSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout parameters and the view is not added
    // here. The explicit addView below does the attaching, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_announce_auto_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnnounceAutoSyncBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    // findChildViewById searches only below rootView, never rootView itself, so all four views
    // must be descendants of the root.
    missingId: {
      id = R.id.announce_auto_sync_begin;
      ConstraintLayout announceAutoSyncBegin = ViewBindings.findChildViewById(rootView, id);
      if (announceAutoSyncBegin == null) {
        break missingId;
      }

      id = R.id.announce_auto_sync_desc;
      TextView announceAutoSyncDesc = ViewBindings.findChildViewById(rootView, id);
      if (announceAutoSyncDesc == null) {
        break missingId;
      }

      id = R.id.announce_auto_sync_img_sync;
      ImageView announceAutoSyncImgSync = ViewBindings.findChildViewById(rootView, id);
      if (announceAutoSyncImgSync == null) {
        break missingId;
      }

      id = R.id.announce_auto_sync_img_sync_area;
      RelativeLayout announceAutoSyncImgSyncArea = ViewBindings.findChildViewById(rootView, id);
      if (announceAutoSyncImgSyncArea == null) {
        break missingId;
      }

      // The root itself is the scroll view, so it is cast rather than looked up by id; a root of
      // any other class throws ClassCastException here.
      ObservableScrollView announceAutoSyncScroll = (ObservableScrollView) rootView;

      return new AnnounceAutoSyncBinding((ObservableScrollView) rootView, announceAutoSyncBegin,
          announceAutoSyncDesc, announceAutoSyncImgSync, announceAutoSyncImgSyncArea,
          announceAutoSyncScroll);
    }
    // getResourceName turns the numeric id into a package:id/name string. For example, if only
    // announce_auto_sync_desc is absent, the message ends in id/announce_auto_sync_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

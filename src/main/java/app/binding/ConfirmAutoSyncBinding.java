/*
 * Wraps the confirm-auto-sync layout so callers reach its views through typed final fields instead
 * of repeated lookups. inflate builds the view tree and hands it to bind. bind finds each required
 * child, checks that it is present and passes all of them to the constructor, and getRoot returns
 * the scroll view at the top of the tree. A missing child stops bind with an exception naming that
 * child's resource, so an instance only exists when every field holds a view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;

/**
 * Binding for garrano_fragment_confirm_auto_sync, whose root is an ObservableScrollView rather
 * than a plain layout.
 */
public final class ConfirmAutoSyncBinding implements ViewBinding {
  @NonNull
  public final ObservableScrollView rootView;

  @NonNull
  public final TextView confirmAutoSyncAgree;

  @NonNull
  public final TextView confirmAutoSyncDesc;

  @NonNull
  public final TextView confirmAutoSyncDisagree;

  @NonNull
  public final ImageView confirmAutoSyncImgSync;

  @NonNull
  public final ConstraintLayout confirmAutoSyncImgSyncArea;

  /**
   * Holds the same object as rootView, because bind casts the root instead of searching for a
   * child.
   */
  @NonNull
  public final ObservableScrollView confirmAutoSyncScroll;

  @NonNull
  public final TextView confirmAutoSyncTitle;

  /**
   * Stores the views as given without checking them; bind is the path that null-checks each
   * looked-up child first.
   */
  public ConfirmAutoSyncBinding(@NonNull ObservableScrollView rootView,
      @NonNull TextView confirmAutoSyncAgree, @NonNull TextView confirmAutoSyncDesc,
      @NonNull TextView confirmAutoSyncDisagree, @NonNull ImageView confirmAutoSyncImgSync,
      @NonNull ConstraintLayout confirmAutoSyncImgSyncArea,
      @NonNull ObservableScrollView confirmAutoSyncScroll, @NonNull TextView confirmAutoSyncTitle) {
    this.rootView = rootView;
    this.confirmAutoSyncAgree = confirmAutoSyncAgree;
    this.confirmAutoSyncDesc = confirmAutoSyncDesc;
    this.confirmAutoSyncDisagree = confirmAutoSyncDisagree;
    this.confirmAutoSyncImgSync = confirmAutoSyncImgSync;
    this.confirmAutoSyncImgSyncArea = confirmAutoSyncImgSyncArea;
    this.confirmAutoSyncScroll = confirmAutoSyncScroll;
    this.confirmAutoSyncTitle = confirmAutoSyncTitle;
  }

  @Override
  @NonNull
  public ObservableScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmAutoSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build the root's layout params
    // from the parent without adding it yet. The addView below does the attaching, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.garrano_fragment_confirm_auto_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmAutoSyncBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a check breaks out of the labelled block it still
    // names the view that was not found. The lookups run in this order, so if several views are
    // absent, the first one here is reported.
    int id;
    missingId: {
      id = R.id.confirm_auto_sync_agree;
      TextView confirmAutoSyncAgree = ViewBindings.findChildViewById(rootView, id);
      if (confirmAutoSyncAgree == null) {
        break missingId;
      }

      id = R.id.confirm_auto_sync_desc;
      TextView confirmAutoSyncDesc = ViewBindings.findChildViewById(rootView, id);
      if (confirmAutoSyncDesc == null) {
        break missingId;
      }

      id = R.id.confirm_auto_sync_disagree;
      TextView confirmAutoSyncDisagree = ViewBindings.findChildViewById(rootView, id);
      if (confirmAutoSyncDisagree == null) {
        break missingId;
      }

      id = R.id.confirm_auto_sync_img_sync;
      ImageView confirmAutoSyncImgSync = ViewBindings.findChildViewById(rootView, id);
      if (confirmAutoSyncImgSync == null) {
        break missingId;
      }

      id = R.id.confirm_auto_sync_img_sync_area;
      ConstraintLayout confirmAutoSyncImgSyncArea = ViewBindings.findChildViewById(rootView, id);
      if (confirmAutoSyncImgSyncArea == null) {
        break missingId;
      }

      // The scroll view is the root view itself.
      ObservableScrollView confirmAutoSyncScroll = (ObservableScrollView) rootView;

      id = R.id.confirm_auto_sync_title;
      TextView confirmAutoSyncTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmAutoSyncTitle == null) {
        break missingId;
      }

      return new ConfirmAutoSyncBinding((ObservableScrollView) rootView, confirmAutoSyncAgree,
          confirmAutoSyncDesc, confirmAutoSyncDisagree, confirmAutoSyncImgSync,
          confirmAutoSyncImgSyncArea, confirmAutoSyncScroll, confirmAutoSyncTitle);
    }
    // Only reached through a break; the resource name turns the numeric ID into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

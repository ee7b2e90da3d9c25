/*
 * Binds a layout whose ConstraintLayout root holds fifteen required views. Among them are
 * HeaderView, SlideInOutAnimationLayout and SectionIndexEditView instances, a RecyclerView and
 * three option containers. inflate builds the tree without attaching it, optionally adds it to
 * parent, and passes the root to bind. bind looks up each view by id in field order and keeps the
 * last id tried in a local. On the first null it leaves the labelled block and throws a
 * NullPointerException naming that id.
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
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.SlideInOutAnimationLayout;
import com.lanretix.android.lismobookstore.scene.titlelistedit.view.SectionIndexEditView;

public final class TitleListEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View backGray;

  @NonNull
  public final SlideInOutAnimationLayout bottomMenuLayout;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SectionIndexEditView sectionOptionView;

  @NonNull
  public final TextView textAdd;

  @NonNull
  public final TextView textDownload;

  @NonNull
  public final TextView titleDelete;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final ConstraintLayout viewSelectOtherOptionAdd;

  @NonNull
  public final ConstraintLayout viewSelectOtherOptionDelete;

  @NonNull
  public final ConstraintLayout viewSelectOtherOptionDownload;

  /**
   * Only stores the references. bind is the place that guarantees each view is non-null, so direct
   * callers must guarantee it themselves.
   */
  public TitleListEditBinding(@NonNull ConstraintLayout rootView, @NonNull View backGray,
      @NonNull SlideInOutAnimationLayout bottomMenuLayout, @NonNull HeaderView headerView,
      @NonNull ImageView image1, @NonNull ImageView image2, @NonNull ImageView image3,
      @NonNull RecyclerView recyclerView, @NonNull SectionIndexEditView sectionOptionView,
      @NonNull TextView textAdd, @NonNull TextView textDownload, @NonNull TextView titleDelete,
      @NonNull View viewDivider, @NonNull ConstraintLayout viewSelectOtherOptionAdd,
      @NonNull ConstraintLayout viewSelectOtherOptionDelete,
      @NonNull ConstraintLayout viewSelectOtherOptionDownload) {
    this.rootView = rootView;
    this.backGray = backGray;
    this.bottomMenuLayout = bottomMenuLayout;
    this.headerView = headerView;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.recyclerView = recyclerView;
    this.sectionOptionView = sectionOptionView;
    this.textAdd = textAdd;
    this.textDownload = textDownload;
    this.titleDelete = titleDelete;
    this.viewDivider = viewDivider;
    this.viewSelectOtherOptionAdd = viewSelectOtherOptionAdd;
    this.viewSelectOtherOptionDelete = viewSelectOtherOptionDelete;
    this.viewSelectOtherOptionDownload = viewSelectOtherOptionDownload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleListEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply layout parameters only. The addView below
    // attaches the view, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.book_fragment_title_list_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleListEditBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id for the error message.
    int id;
    // Lookups follow field order, so when several views are absent only the earliest, starting
    // from back_gray, appears in the message.
    missingId: {
      id = R.id.back_gray;
      View backGray = ViewBindings.findChildViewById(rootView, id);
      if (backGray == null) {
        break missingId;
      }

      id = R.id.bottom_menu_layout;
      // findChildViewById has a generic return type, so the cast happens at this assignment. A
      // view of another class under bottom_menu_layout throws ClassCastException, not the
      // missing-view exception.
      SlideInOutAnimationLayout bottomMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuLayout == null) {
        break missingId;
      }

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // image1, image2 and image3 are separate required ids; losing any one of them fails the
      // whole bind.
      id = R.id.image1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      ImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.section_option_view;
      SectionIndexEditView sectionOptionView = ViewBindings.findChildViewById(rootView, id);
      if (sectionOptionView == null) {
        break missingId;
      }

      id = R.id.text_add;
      TextView textAdd = ViewBindings.findChildViewById(rootView, id);
      if (textAdd == null) {
        break missingId;
      }

      id = R.id.text_download;
      TextView textDownload = ViewBindings.findChildViewById(rootView, id);
      if (textDownload == null) {
        break missingId;
      }

      id = R.id.title_delete;
      TextView titleDelete = ViewBindings.findChildViewById(rootView, id);
      if (titleDelete == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.view_select_other_option_add;
      ConstraintLayout viewSelectOtherOptionAdd = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectOtherOptionAdd == null) {
        break missingId;
      }

      id = R.id.view_select_other_option_delete;
      ConstraintLayout viewSelectOtherOptionDelete = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectOtherOptionDelete == null) {
        break missingId;
      }

      // This is the last lookup. Passing it means all fifteen ids resolved under rootView.
      id = R.id.view_select_other_option_download;
      ConstraintLayout viewSelectOtherOptionDownload = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectOtherOptionDownload == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new TitleListEditBinding((ConstraintLayout) rootView, backGray, bottomMenuLayout,
          headerView, image1, image2, image3, recyclerView, sectionOptionView, textAdd,
          textDownload, titleDelete, viewDivider, viewSelectOtherOptionAdd,
          viewSelectOtherOptionDelete, viewSelectOtherOptionDownload);
    }
    // For example, a layout lacking only text_download leaves id at R.id.text_download, and the
    // message ends in id/text_download.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates view_holder_timeline_skeleton and binds ten included sub-layouts: one dotted line, five
 * timeline items and four solid lines. Each include is found as a plain View and then wrapped at
 * once by its own binding type's bind, so the fields hold nested bindings rather than views.
 * inflate inflates the layout detached, adds the root to parent only when asked, and then calls
 * bind. There is no parentless overload, and getRoot returns the ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class TimelineSkeletonBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final VerticalDottedLineBinding layoutDottedLine;

  @NonNull
  public final TimelineItemBinding layoutSkeletonSingle;

  @NonNull
  public final TimelineItemBinding layoutSkeletonSingle2;

  @NonNull
  public final TimelineItemBinding layoutSkeletonSingle3;

  @NonNull
  public final TimelineItemBinding layoutSkeletonSingle4;

  @NonNull
  public final TimelineItemBinding layoutSkeletonSingle5;

  @NonNull
  public final VerticalSolidLineBinding layoutSolidLine;

  @NonNull
  public final VerticalSolidLineBinding layoutSolidLine2;

  @NonNull
  public final VerticalSolidLineBinding layoutSolidLine3;

  @NonNull
  public final VerticalSolidLineBinding layoutSolidLine4;

  /**
   * Accepts nested bindings that are already built and stores them as given, so bind is the path
   * that creates and checks them.
   */
  public TimelineSkeletonBinding(@NonNull ConstraintLayout rootView,
      @NonNull VerticalDottedLineBinding layoutDottedLine,
      @NonNull TimelineItemBinding layoutSkeletonSingle,
      @NonNull TimelineItemBinding layoutSkeletonSingle2,
      @NonNull TimelineItemBinding layoutSkeletonSingle3,
      @NonNull TimelineItemBinding layoutSkeletonSingle4,
      @NonNull TimelineItemBinding layoutSkeletonSingle5,
      @NonNull VerticalSolidLineBinding layoutSolidLine,
      @NonNull VerticalSolidLineBinding layoutSolidLine2,
      @NonNull VerticalSolidLineBinding layoutSolidLine3,
      @NonNull VerticalSolidLineBinding layoutSolidLine4) {
    this.rootView = rootView;
    this.layoutDottedLine = layoutDottedLine;
    this.layoutSkeletonSingle = layoutSkeletonSingle;
    this.layoutSkeletonSingle2 = layoutSkeletonSingle2;
    this.layoutSkeletonSingle3 = layoutSkeletonSingle3;
    this.layoutSkeletonSingle4 = layoutSkeletonSingle4;
    this.layoutSkeletonSingle5 = layoutSkeletonSingle5;
    this.layoutSolidLine = layoutSolidLine;
    this.layoutSolidLine2 = layoutSolidLine2;
    this.layoutSolidLine3 = layoutSolidLine3;
    this.layoutSolidLine4 = layoutSolidLine4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if any, only supplies layout params, because the inflater is told not to attach the
    // view.
    View root = inflater.inflate(R.layout.view_holder_timeline_skeleton, parent, false);
    // Passing attachToParent as true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineSkeletonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing required view.
    int id;
    // The order is fixed: each id is assigned, looked up and null-checked, and its nested bind
    // runs before the next id, so nested binds for earlier includes have already run when a later
    // include turns out to be missing. Example: if layout_solid_line3 is absent, the dotted line,
    // all five items and two solid-line bindings have been built when the block breaks with id set
    // to layout_solid_line3, and those bindings are then dropped.
    missingId: {
      id = R.id.layout_dotted_line;
      View layoutDottedLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutDottedLine == null) {
        break missingId;
      }
      // Called only after the null check, so the nested bind always receives a non-null view.
      VerticalDottedLineBinding binding_layoutDottedLine = VerticalDottedLineBinding.bind(layoutDottedLine);

      id = R.id.layout_skeleton_single;
      View layoutSkeletonSingle = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonSingle == null) {
        break missingId;
      }
      TimelineItemBinding binding_layoutSkeletonSingle = TimelineItemBinding.bind(layoutSkeletonSingle);

      id = R.id.layout_skeleton_single2;
      View layoutSkeletonSingle2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonSingle2 == null) {
        break missingId;
      }
      TimelineItemBinding binding_layoutSkeletonSingle2 = TimelineItemBinding.bind(layoutSkeletonSingle2);

      id = R.id.layout_skeleton_single3;
      View layoutSkeletonSingle3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonSingle3 == null) {
        break missingId;
      }
      TimelineItemBinding binding_layoutSkeletonSingle3 = TimelineItemBinding.bind(layoutSkeletonSingle3);

      id = R.id.layout_skeleton_single4;
      View layoutSkeletonSingle4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonSingle4 == null) {
        break missingId;
      }
      TimelineItemBinding binding_layoutSkeletonSingle4 = TimelineItemBinding.bind(layoutSkeletonSingle4);

      id = R.id.layout_skeleton_single5;
      View layoutSkeletonSingle5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonSingle5 == null) {
        break missingId;
      }
      TimelineItemBinding binding_layoutSkeletonSingle5 = TimelineItemBinding.bind(layoutSkeletonSingle5);

      id = R.id.layout_solid_line;
      View layoutSolidLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolidLine == null) {
        break missingId;
      }
      VerticalSolidLineBinding binding_layoutSolidLine = VerticalSolidLineBinding.bind(layoutSolidLine);

      id = R.id.layout_solid_line2;
      View layoutSolidLine2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolidLine2 == null) {
        break missingId;
      }
      VerticalSolidLineBinding binding_layoutSolidLine2 = VerticalSolidLineBinding.bind(layoutSolidLine2);

      id = R.id.layout_solid_line3;
      View layoutSolidLine3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolidLine3 == null) {
        break missingId;
      }
      VerticalSolidLineBinding binding_layoutSolidLine3 = VerticalSolidLineBinding.bind(layoutSolidLine3);

      id = R.id.layout_solid_line4;
      View layoutSolidLine4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSolidLine4 == null) {
        break missingId;
      }
      VerticalSolidLineBinding binding_layoutSolidLine4 = VerticalSolidLineBinding.bind(layoutSolidLine4);

      // The cast requires a ConstraintLayout root, and any other view type raises
      // ClassCastException even after all ten includes have been found.
      return new TimelineSkeletonBinding((ConstraintLayout) rootView, binding_layoutDottedLine,
          binding_layoutSkeletonSingle, binding_layoutSkeletonSingle2, binding_layoutSkeletonSingle3,
          binding_layoutSkeletonSingle4, binding_layoutSkeletonSingle5, binding_layoutSolidLine,
          binding_layoutSolidLine2, binding_layoutSolidLine3, binding_layoutSolidLine4);
    }
    // Resolves the id recorded at the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the garrano_fragment_progress layout: a RelativeLayout root holding a
 * ProgressBar, a Button and a TextView, each found by id. Both inflate overloads end in bind,
 * which either returns a complete binding or throws naming the first child it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class GarranoProgressBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ProgressBar bookappProgress;

  @NonNull
  public final Button bookappProgressBtnCancel;

  @NonNull
  public final TextView bookappProgressMessage;

  public GarranoProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar bookappProgress, @NonNull Button bookappProgressBtnCancel,
      @NonNull TextView bookappProgressMessage) {
    this.rootView = rootView;
    this.bookappProgress = bookappProgress;
    this.bookappProgressBtnCancel = bookappProgressBtnCancel;
    this.bookappProgressMessage = bookappProgressMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root is built without
   * layout parameters from any container.
   */
  @NonNull
  public static GarranoProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater so that parent is used only to build layout parameters. When
   * attachToParent is true, the root is added by addView afterwards, and parent must then be
   * non-null.
   */
  @NonNull
  public static GarranoProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.garrano_fragment_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the progress bar, the cancel button and the message in that order. The first absent one
   * leaves its id in id for the message below, and the RelativeLayout cast happens only once all
   * three are found.
   */
  @NonNull
  public static GarranoProgressBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bookapp_progress;
      ProgressBar bookappProgress = ViewBindings.findChildViewById(rootView, id);
      if (bookappProgress == null) {
        break missingId;
      }

      id = R.id.bookapp_progress_btn_cancel;
      Button bookappProgressBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bookappProgressBtnCancel == null) {
        break missingId;
      }

      id = R.id.bookapp_progress_message;
      TextView bookappProgressMessage = ViewBindings.findChildViewById(rootView, id);
      if (bookappProgressMessage == null) {
        break missingId;
      }

      return new GarranoProgressBinding((RelativeLayout) rootView, bookappProgress,
          bookappProgressBtnCancel, bookappProgressMessage);
    }
    // Names the missing view in the message; the resource name comes from the same Resources that
    // the root view uses.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

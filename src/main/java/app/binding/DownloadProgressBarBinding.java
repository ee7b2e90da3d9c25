/*
 * Holds a FrameLayout root together with a ProgressBar and a second child view, so callers can
 * reach these children without looking up ids again. To build a new copy, inflate creates the
 * layout and passes its root to bind. If the layout is already inflated, its root can go straight
 * to bind. bind looks up both children once, and it either returns a binding with both filled in
 * or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * ViewBinding for the view_download_progress_bar layout.
 */
public final class DownloadProgressBarBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final View progressView;

  public DownloadProgressBarBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar downloadProgress, @NonNull View progressView) {
    this.rootView = rootView;
    this.downloadProgress = downloadProgress;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params. attachToRoot stays false
    // so the call returns the layout root rather than the parent, and attaching is done by hand
    // below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_download_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadProgressBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so on a break it still holds the id that was not found.
      id = R.id.download_progress;
      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.progress_view;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a FrameLayout.
      return new DownloadProgressBarBinding((FrameLayout) rootView, downloadProgress, progressView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to a header view and an observable web view that sit under a ConstraintLayout
 * root. Instances come from inflate, which builds garrano_fragment_license and passes its root on,
 * or from bind on a root the caller already has.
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
import com.lanretix.android.lismobookstore.scene.component.HeaderView;
import com.lanretix.android.lismobookstore.scene.component.ObservableWebView;

/**
 * Typed handles to the garrano_fragment_license views; both children must exist or bind throws.
 */
public final class GarranoLicenseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ObservableWebView webView;

  /**
   * Stores the views as given, with no checks. bind supplies only views it has actually found.
   */
  public GarranoLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull ObservableWebView webView) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GarranoLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets layout params from parent. If
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.garrano_fragment_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GarranoLicenseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // header_view is sought first, so if both views are missing the message names header_view.
    missingId: {
      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.web_view;
      ObservableWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after both lookups succeed. A root of another
      // ViewGroup type therefore fails here with ClassCastException.
      return new GarranoLicenseBinding((ConstraintLayout) rootView, headerView, webView);
    }
    // id still holds whichever lookup broke out, for example R.id.web_view when only the web view
    // is absent. getResourceName turns that id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

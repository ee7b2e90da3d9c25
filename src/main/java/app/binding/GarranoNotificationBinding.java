/*
 * Binds a ConstraintLayout root holding a TextView and a RecyclerView, and keeps direct references
 * to both children. inflate builds the layout from its resource and always ends in bind. bind
 * resolves the two children in a fixed order and stops at the first one it cannot find. A returned
 * binding therefore has every field set, and a failed bind throws instead of returning a partial
 * one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * ViewBinding for the garrano_fragment_notification layout.
 */
public final class GarranoNotificationBinding implements ViewBinding {
  /**
   * Root of the garrano_fragment_notification layout. It is only ever set through bind, which
   * requires the inflated root to be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final RecyclerView recyclerView;

  public GarranoNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView notificationText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.notificationText = notificationText;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GarranoNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root, which bind
    // needs. The parent still supplies layout params and is attached manually only when
    // attachToParent is true, in which case it must not be null.
    View root = inflater.inflate(R.layout.garrano_fragment_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GarranoNotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Because id is reassigned before each lookup, a break leaves id naming exactly the view
      // that was missing.
      id = R.id.not_notification_text;
      TextView notificationText = ViewBindings.findChildViewById(rootView, id);
      if (notificationText == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast of the root to ConstraintLayout throws ClassCastException if the bound view has
      // another type.
      return new GarranoNotificationBinding((ConstraintLayout) rootView, notificationText,
          recyclerView);
    }
    // Reached only through a break. getResourceName turns the failing integer id into its readable
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

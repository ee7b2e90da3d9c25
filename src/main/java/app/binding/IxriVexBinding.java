/*
 * Binds a layout whose ConstraintLayout root holds a TextView and a RecyclerView, exposing them as
 * typed non-null fields. The inflate method builds the view tree and passes it to bind. Callers
 * with an already inflated view can call bind directly. bind finds each child by ID and throws a
 * NullPointerException naming the first ID it cannot find.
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

public final class IxriVexBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView notNotificationText;

  @NonNull
  public final RecyclerView viewRecycler;

  public IxriVexBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView notNotificationText, @NonNull RecyclerView viewRecycler) {
    this.rootView = rootView;
    this.notNotificationText = notNotificationText;
    this.viewRecycler = viewRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IxriVexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout parameters. Attaching
    // is done by hand below, so passing true also needs a non-null parent.
    View root = inflater.inflate(R.layout.garrano_fragment_near_play_end, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IxriVexBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so breaking out leaves id on the absent
    // child. For example, if the text view exists but the recycler does not, id holds
    // R.id.view_recycler and the message names it.
    missingId: {
      id = R.id.not_notification_text;
      TextView notNotificationText = ViewBindings.findChildViewById(rootView, id);
      if (notNotificationText == null) {
        break missingId;
      }

      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      return new IxriVexBinding((ConstraintLayout) rootView, notNotificationText, viewRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the create-shelf screen's layout to typed fields, either from a view the caller already
 * holds (bind) or by first inflating activity_create_shelf (inflate). Both inflate overloads end
 * in bind, which looks up the progress area, header, tab strip and pager, and fails at the first
 * missing id. The root must be a ConstraintLayout because bind casts it twice, once for rootView
 * and once for layoutCreateShelfBase, so those two fields reference the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.HeaderView;

/**
 * Handles the view binding for the XML file <br>
 *   activity_create_shelf.xml
 */
public final class CreateShelfActivityBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout progressArea;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ConstraintLayout layoutCreateShelfBase;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public CreateShelfActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout createShelfActivityBookappProgressArea,
      @NonNull HeaderView headerView, @NonNull ConstraintLayout layoutCreateShelfBase,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    // The constructor parameter name differs from the field: the view found under
    // create_shelf_activity_bookapp_progress_area ends up here.
    this.progressArea = createShelfActivityBookappProgressArea;
    this.headerView = headerView;
    this.layoutCreateShelfBase = layoutCreateShelfBase;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateShelfActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.create_shelf_activity_bookapp_progress_area;
      LinearLayout createShelfActivityBookappProgressArea = ViewBindings.findChildViewById(rootView, id);
      if (createShelfActivityBookappProgressArea == null) {
        break missingId;
      }

      id = R.id.header_view;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // No lookup happens here, because the base layout is the root itself. id is not updated, and
      // a root that is not a ConstraintLayout fails with ClassCastException rather than the
      // missing-view error.
      ConstraintLayout layoutCreateShelfBase = (ConstraintLayout) rootView;

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new CreateShelfActivityBinding((ConstraintLayout) rootView,
          createShelfActivityBookappProgressArea, headerView, layoutCreateShelfBase, tabLayout,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CreateShelfActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateShelfActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params for that
    // parent without adding the view. Attaching is done by hand below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_create_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}

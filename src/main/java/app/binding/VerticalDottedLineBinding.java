/*
 * Wraps a layout whose ConstraintLayout root holds one required LinearLayout, found by id. Only
 * bind is offered, so callers must obtain the root view themselves and pass it in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * A view binding class for the layout {@link R.layout#layout_vertical_dotted_line}.
 */
public final class VerticalDottedLineBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout layoutVerticalDottedLine;

    public VerticalDottedLineBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout layoutVerticalDottedLine) {
        this.rootView = rootView;
        this.layoutVerticalDottedLine = layoutVerticalDottedLine;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VerticalDottedLineBinding bind(@NonNull View rootView) {
        // Records the id being searched, so the throw after the block can name it.
        int id;
        missingId: {
            id = R.id.layout_vertical_dotted_line;
            // A null here means no view with this id exists under rootView, which ends the block
            // through the break.
            LinearLayout layoutVerticalDottedLine = ViewBindings.findChildViewById(rootView, id);
            if (layoutVerticalDottedLine == null) {
                break missingId;
            }

            // Runs only after the child is found. A root of any type other than ConstraintLayout
            // then throws ClassCastException.
            return new VerticalDottedLineBinding((ConstraintLayout) rootView, layoutVerticalDottedLine);
        }
        // getResourceName resolves the recorded id to its full package:id/entry name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

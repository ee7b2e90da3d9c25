/*
 * Binds the single labelled child of the view_holder_nextvolume_list_section layout: a
 * ConstraintLayout root holding a TextView. inflate creates the root without attaching it, adds it
 * to parent only when asked, and then calls bind. bind finds section_label_view or throws a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

public final class NextVolumeSectionBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView sectionLabelView;

    public NextVolumeSectionBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView sectionLabelView) {
        this.rootView = rootView;
        this.sectionLabelView = sectionLabelView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NextVolumeSectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the new root itself; with attachToParent true the
        // caller must also supply a non-null parent.
        View root = inflater.inflate(R.layout.view_holder_nextvolume_list_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NextVolumeSectionBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing required view.
        int id;
        missingId:
        {
            id = R.id.section_label_view;
            TextView sectionLabelView = ViewBindings.findChildViewById(rootView, id);
            if (sectionLabelView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the view given to bind is not a
            // ConstraintLayout, even when the label was found.
            return new NextVolumeSectionBinding((ConstraintLayout) rootView, sectionLabelView);
        }
        // The message ends with the full resource name of section_label_view, the only id that can
        // reach this point.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps the view_holder_title_list_edit_top_menu layout in a ViewBinding whose root is a
 * ConstraintLayout holding two LinearLayout areas and two TextViews. inflate creates the tree
 * without attaching it, adds it to the parent on request, and passes the root to bind. bind checks
 * each of the four children in turn and builds the binding only when all are present; otherwise it
 * throws a NullPointerException naming the first ID that was missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 * 編集モードに入った時のトップメニュー(全クリア・削除)のクラス。
 * IDを省略してFind用のコードを省くためのもの
 */
public final class TitleListEditTopMenuBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout itemAllclearArea;

    @NonNull
    public final LinearLayout itemDeleteArea;

    @NonNull
    public final TextView textSelectClear;

    @NonNull
    public final TextView textSelectDelete;

    /**
     * Stores the given views without checks; bind is the path that verifies each one exists.
     */
    public TitleListEditTopMenuBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull LinearLayout itemAllclearArea,
                                       @NonNull LinearLayout itemDeleteArea,
                                       @NonNull TextView textSelectClear,
                                       @NonNull TextView textSelectDelete) {
        this.rootView = rootView;
        this.itemAllclearArea = itemAllclearArea;
        this.itemDeleteArea = itemDeleteArea;
        this.textSelectClear = textSelectClear;
        this.textSelectDelete = textSelectDelete;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleListEditTopMenuBinding bind(@NonNull View rootView) {
        // Order of lookups decides which ID is reported: item_allclear_area, item_delete_area,
        // text_select_clear, then text_select_delete. E.g. with both TextViews absent, the break
        // happens at text_select_clear and that ID is named.
        int id;
        missingId:
        {
            id = R.id.item_allclear_area;
            LinearLayout itemAllclearArea = ViewBindings.findChildViewById(rootView, id);
            if (itemAllclearArea == null) {
                break missingId;
            }

            id = R.id.item_delete_area;
            LinearLayout itemDeleteArea = ViewBindings.findChildViewById(rootView, id);
            if (itemDeleteArea == null) {
                break missingId;
            }

            id = R.id.text_select_clear;
            TextView textSelectClear = ViewBindings.findChildViewById(rootView, id);
            if (textSelectClear == null) {
                break missingId;
            }

            id = R.id.text_select_delete;
            TextView textSelectDelete = ViewBindings.findChildViewById(rootView, id);
            if (textSelectDelete == null) {
                break missingId;
            }

            // Reached only once all four views are non-null; the root cast requires the layout
            // root to be a ConstraintLayout.
            return new TitleListEditTopMenuBinding((ConstraintLayout) rootView, itemAllclearArea, itemDeleteArea,
                    textSelectClear, textSelectDelete);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TitleListEditTopMenuBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // With attachToParent true a null parent would fail at addView, so that flag is only
        // usable with a real parent.
        View root = inflater.inflate(R.layout.view_holder_title_list_edit_top_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

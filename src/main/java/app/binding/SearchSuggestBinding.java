/*
 * Binds the search-suggestion row, a ConstraintLayout root holding one text view for the suggested
 * word. inflate builds the row and passes it to bind, which requires that one child.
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

public final class SearchSuggestBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView textSuggestWord;

    public SearchSuggestBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView textSuggestWord) {
        this.rootView = rootView;
        this.textSuggestWord = textSuggestWord;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchSuggestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_holder_search_suggest, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchSuggestBinding bind(@NonNull View rootView) {
        // With a single lookup there is no id variable or labelled block; the same constant is
        // used both for the search and for the error message.
        TextView textSuggestWord = ViewBindings.findChildViewById(rootView, R.id.text_suggest_word);
        if (textSuggestWord == null) {
            String missingId = rootView.getResources().getResourceName(R.id.text_suggest_word);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Reached only after the text view is found; a root that is not a ConstraintLayout then
        // throws ClassCastException here.
        return new SearchSuggestBinding((ConstraintLayout) rootView, textSuggestWord);
    }
}

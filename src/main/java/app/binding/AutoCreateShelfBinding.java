/*
 * Holds typed references to the views of the auto-create shelf screen, so callers can reach each
 * widget without their own id lookups. inflate builds the layout from
 * R.layout.garrano_fragment_auto_create_shelf, optionally adds it to a parent, and passes the
 * inflated root to bind. bind finds each child by id under that root and then calls the
 * constructor, which stores every view in a public final field. Every child except
 * createAutoShelfScroll is required: if one is absent, bind throws instead of returning a
 * partially filled object. getRoot then gives the caller the root to place on screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;
import com.lanretix.android.lismobookstore.scene.component.ObservableScrollView;

/**
 * ビューバインディング
 */
public final class AutoCreateShelfBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy. bind casts the view it receives to LinearLayout, so the
     * layout's top-level element must be a LinearLayout. That cast runs only after every child
     * lookup has succeeded, so a wrongly typed root shows up as ClassCastException only once all
     * ids resolve.
     */
    @NonNull
    public final LinearLayout rootView;
    // カテゴリレイアウト
    @NonNull
    public final ConstraintLayout categoryLayout;
    // カテゴリガイドライン
    @NonNull
    public final Guideline categoryLine;
    // カテゴリ設定
    @NonNull
    public final TextView categorySetting;
    // カテゴリタイトル
    @NonNull
    public final TextView categoryTitle;
    // レイアウトに存在しない場合は null
    @Nullable
    public final ObservableScrollView createAutoShelfScroll;
    // オートシェルフ作成ボタン
    @NonNull
    public final Button createShelfButton;
    // ダウンロード状態レイアウト
    @NonNull
    public final ConstraintLayout dlLayout;
    // ダウンロード状態設定
    @NonNull
    public final TextView dlSetting;
    // ダウンロード状態タイトル
    @NonNull
    public final TextView dlTitle;
    /**
     * Layout found under R.id.extra_layout. Like the other required fields, bind will not build
     * the object when this id is absent, so the field is never null in a binding made by bind.
     */
    @NonNull
    public final ConstraintLayout extraLayout;
    /**
     * Text view found under R.id.extra_setting. It is looked up in the same single chain as the
     * rows before it, so it is searched only if every earlier lookup succeeded.
     */
    @NonNull
    public final TextView extraSetting;
    /**
     * Text view found under R.id.extra_title. It is searched right after extra_setting, so when
     * both are missing the exception names extra_setting, not this one.
     */
    @NonNull
    public final TextView extraTitle;
    /**
     * Guideline found under R.id.extra_type_line. A Guideline is a ConstraintLayout helper that
     * only serves as an anchor for positioning other views and draws nothing itself.
     */
    @NonNull
    public final Guideline extraTypeLine;
    // 含む文字レイアウト
    @NonNull
    public final ConstraintLayout includeKeywordLayout;
    // 含む文字選択されていない場合の表示
    @NonNull
    public final TextView includeKeywordNotSelected;
    // 含む文字設定
    @NonNull
    public final TextView includeKeywordSetting;
    // 含む文字タイトル
    @NonNull
    public final TextView includeKeywordTitle;
    // 入力エリアレイアウト
    @NonNull
    public final LinearLayout inputLayout;
    // 既読状態レイアウト
    @NonNull
    public final ConstraintLayout readLayout;
    // 既読状態設定
    @NonNull
    public final TextView readSetting;
    // 既読状態タイトル
    @NonNull
    public final TextView readTitle;
    // 既読状態ガイドライン
    @NonNull
    public final Guideline readTypeLine;
    // 区切り線
    @NonNull
    public final View separator;
    // 区切り線
    @NonNull
    public final View separator2;
    // シェルフアイコン
    @NonNull
    public final ImageView shelfIcon;
    // シェルフロック設定スイッチ
    @NonNull
    public final Switch shelfLockButton;
    // シェルフロックアイコン
    @NonNull
    public final ImageView shelfLockIcon;
    // シェルフロック設定タイトル
    @NonNull
    public final TextView shelfLockText;
    // シェルフ名設定
    @NonNull
    public final EditText shelfName;
    // シェルフ名設定レイアウト
    @NonNull
    public final ConstraintLayout shelfNameLayout;

    public AutoCreateShelfBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final ConstraintLayout categoryLayout,
            @NonNull final Guideline categoryLine,
            @NonNull final TextView categorySetting,
            @NonNull final TextView categoryTitle,
            @Nullable final ObservableScrollView createAutoShelfScroll,
            @NonNull final Button createShelfButton,
            @NonNull final ConstraintLayout dlLayout,
            @NonNull final TextView dlSetting,
            @NonNull final TextView dlTitle,
            @NonNull final ConstraintLayout extraLayout,
            @NonNull final TextView extraSetting,
            @NonNull final TextView extraTitle,
            @NonNull final Guideline extraTypeLine,
            @NonNull final ConstraintLayout includeKeywordLayout,
            @NonNull final TextView includeKeywordNotSelected,
            @NonNull final TextView includeKeywordSetting,
            @NonNull final TextView includeKeywordTitle,
            @NonNull final LinearLayout inputLayout,
            @NonNull final ConstraintLayout readLayout,
            @NonNull final TextView readSetting,
            @NonNull final TextView readTitle,
            @NonNull final Guideline readTypeLine,
            @NonNull final View separator,
            @NonNull final View separator2,
            @NonNull final ImageView shelfIcon,
            @NonNull final Switch shelfLockButton,
            @NonNull final ImageView shelfLockIcon,
            @NonNull final TextView shelfLockText,
            @NonNull final EditText shelfName,
            @NonNull final ConstraintLayout shelfNameLayout
        ) {
        // Each line copies one parameter into the matching final field. The fields are never
        // reassigned, so the binding points at the same view objects for its whole life, and
        // getRoot returns exactly the view bind received.
        this.rootView = rootView;
        this.categoryLayout = categoryLayout;
        this.categoryLine = categoryLine;
        this.categorySetting = categorySetting;
        this.categoryTitle = categoryTitle;
        // Kept even when null. Code reading this field must check it before use, unlike every
        // other field of the class.
        this.createAutoShelfScroll = createAutoShelfScroll;
        this.createShelfButton = createShelfButton;
        this.dlLayout = dlLayout;
        this.dlSetting = dlSetting;
        this.dlTitle = dlTitle;
        this.extraLayout = extraLayout;
        this.extraSetting = extraSetting;
        this.extraTitle = extraTitle;
        this.extraTypeLine = extraTypeLine;
        this.includeKeywordLayout = includeKeywordLayout;
        this.includeKeywordNotSelected = includeKeywordNotSelected;
        this.includeKeywordSetting = includeKeywordSetting;
        this.includeKeywordTitle = includeKeywordTitle;
        this.inputLayout = inputLayout;
        this.readLayout = readLayout;
        this.readSetting = readSetting;
        this.readTitle = readTitle;
        this.readTypeLine = readTypeLine;
        this.separator = separator;
        this.separator2 = separator2;
        this.shelfIcon = shelfIcon;
        this.shelfLockButton = shelfLockButton;
        this.shelfLockIcon = shelfLockIcon;
        this.shelfLockText = shelfLockText;
        this.shelfName = shelfName;
        this.shelfNameLayout = shelfNameLayout;
    }

    /**
     * Implements the ViewBinding contract. The return type is narrowed to LinearLayout, so callers
     * get the concrete root type without a cast of their own.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same reference that bind cast and passed in, not a new view.
        return this.rootView;
    }

    /**
     * Looks up each required child in a fixed order and returns a binding only if all lookups
     * succeed. The int i is set to each id just before its lookup. When a lookup returns null, the
     * nested ifs fall through with i still holding that id, so the exception names the first
     * missing view. Example: if category_layout and category_line are found but category_setting
     * is not, the chain stops there, category_title is never searched, and i equals
     * R.id.category_setting when control reaches the throw.
     */
    @NonNull
    public static AutoCreateShelfBinding bind(@NonNull final View rootView) {
        // ViewBindings.findChildViewById returns null rather than throwing when no view under
        // rootView has the id, and every null check below relies on that. Its result is generic
        // and is cast to the declared type at each assignment. So a view that has the right id but
        // the wrong class throws ClassCastException at that line, not the missing-view exception.
        int i = R.id.category_layout;
        final ConstraintLayout categoryLayout = ViewBindings.findChildViewById(rootView, i);
        if (categoryLayout != null) {
            i = R.id.category_line;
            final Guideline categoryLine = ViewBindings.findChildViewById(rootView, i);
            if (categoryLine != null) {
                i = R.id.category_setting;
                final TextView categorySetting = ViewBindings.findChildViewById(rootView, i);
                if (categorySetting != null) {
                    i = R.id.category_title;
                    final TextView categoryTitle = ViewBindings.findChildViewById(rootView, i);
                    if (categoryTitle != null) {
                        // 任意のビューのため null でも続行する
                        final ObservableScrollView createAutoShelfScroll = ViewBindings.findChildViewById(rootView, R.id.create_auto_shelf_scroll);
                        // i is reassigned only before required lookups. The optional scroll lookup
                        // above uses its id inline, so it never changes which id an error reports.
                        // If create_shelf_button is missing, i holds R.id.create_shelf_button, not
                        // the scroll id.
                        i = R.id.create_shelf_button;
                        final Button createShelfButton = ViewBindings.findChildViewById(rootView, i);
                        if (createShelfButton != null) {
                            i = R.id.dl_layout;
                            final ConstraintLayout dlLayout = ViewBindings.findChildViewById(rootView, i);
                            if (dlLayout != null) {
                                i = R.id.dl_setting;
                                final TextView dlSetting = ViewBindings.findChildViewById(rootView, i);
                                if (dlSetting != null) {
                                    i = R.id.dl_title;
                                    final TextView dlTitle = ViewBindings.findChildViewById(rootView, i);
                                    if (dlTitle != null) {
                                        i = R.id.extra_layout;
                                        final ConstraintLayout extraLayout = ViewBindings.findChildViewById(rootView, i);
                                        if (extraLayout != null) {
                                            i = R.id.extra_setting;
                                            final TextView extraSetting = ViewBindings.findChildViewById(rootView, i);
                                            if (extraSetting != null) {
                                                i = R.id.extra_title;
                                                final TextView extraTitle = ViewBindings.findChildViewById(rootView, i);
                                                if (extraTitle != null) {
                                                    i = R.id.extra_type_line;
                                                    final Guideline extraTypeLine = ViewBindings.findChildViewById(rootView, i);
                                                    if (extraTypeLine != null) {
                                                        // From here the include-keyword row is resolved. Its
                                                        // four views are checked one after another, so a
                                                        // missing row reports only its first absent id.
                                                        i = R.id.include_keyword_layout;
                                                        final ConstraintLayout includeKeywordLayout = ViewBindings.findChildViewById(rootView, i);
                                                        if (includeKeywordLayout != null) {
                                                            i = R.id.include_keyword_not_selected;
                                                            final TextView includeKeywordNotSelected = ViewBindings.findChildViewById(rootView, i);
                                                            if (includeKeywordNotSelected != null) {
                                                                i = R.id.include_keyword_setting;
                                                                final TextView includeKeywordSetting = ViewBindings.findChildViewById(rootView, i);
                                                                if (includeKeywordSetting != null) {
                                                                    i = R.id.include_keyword_title;
                                                                    final TextView includeKeywordTitle = ViewBindings.findChildViewById(rootView, i);
                                                                    if (includeKeywordTitle != null) {
                                                                        // inputLayout is a LinearLayout found by its own id.
                                                                        // It is a separate child and not the root, although
                                                                        // both have the same class.
                                                                        i = R.id.input_layout;
                                                                        final LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, i);
                                                                        if (inputLayout != null) {
                                                                            i = R.id.read_layout;
                                                                            final ConstraintLayout readLayout = ViewBindings.findChildViewById(rootView, i);
                                                                            if (readLayout != null) {
                                                                                i = R.id.read_setting;
                                                                                final TextView readSetting = ViewBindings.findChildViewById(rootView, i);
                                                                                if (readSetting != null) {
                                                                                    i = R.id.read_title;
                                                                                    final TextView readTitle = ViewBindings.findChildViewById(rootView, i);
                                                                                    if (readTitle != null) {
                                                                                        i = R.id.read_type_line;
                                                                                        final Guideline readTypeLine = ViewBindings.findChildViewById(rootView, i);
                                                                                        if (readTypeLine != null) {
                                                                                            // separator and separator2 are typed as plain View,
                                                                                            // so any widget class under these ids passes the
                                                                                            // implicit cast.
                                                                                            i = R.id.separator;
                                                                                            final View separator = ViewBindings.findChildViewById(rootView, i);
                                                                                            if (separator != null) {
                                                                                                i = R.id.separator2;
                                                                                                final View separator2 = ViewBindings.findChildViewById(rootView, i);
                                                                                                if (separator2 != null) {
                                                                                                    i = R.id.shelf_icon;
                                                                                                    final ImageView shelfIcon = ViewBindings.findChildViewById(rootView, i);
                                                                                                    if (shelfIcon != null) {
                                                                                                        i = R.id.shelf_lock_button;
                                                                                                        // The view under shelf_lock_button is held as a
                                                                                                        // Switch. If the layout places a different widget
                                                                                                        // class under this id, the implicit cast here throws
                                                                                                        // ClassCastException.
                                                                                                        final Switch shelfLockButton = ViewBindings.findChildViewById(rootView, i);
                                                                                                        if (shelfLockButton != null) {
                                                                                                            i = R.id.shelf_lock_icon;
                                                                                                            final ImageView shelfLockIcon = ViewBindings.findChildViewById(rootView, i);
                                                                                                            if (shelfLockIcon != null) {
                                                                                                                i = R.id.shelf_lock_text;
                                                                                                                final TextView shelfLockText = ViewBindings.findChildViewById(rootView, i);
                                                                                                                if (shelfLockText != null) {
                                                                                                                    i = R.id.shelf_name;
                                                                                                                    // Held as EditText. EditText extends TextView, so a
                                                                                                                    // plain TextView under this id would fail the
                                                                                                                    // implicit cast at this line.
                                                                                                                    final EditText shelfName = ViewBindings.findChildViewById(rootView, i);
                                                                                                                    if (shelfName != null) {
                                                                                                                        i = R.id.shelf_name_layout;
                                                                                                                        final ConstraintLayout shelfNameLayout = ViewBindings.findChildViewById(rootView, i);
                                                                                                                        // shelf_name_layout is the last required id.
                                                                                                                        // Reaching the constructor call below means every
                                                                                                                        // earlier check passed.
                                                                                                                        if (shelfNameLayout != null) {
                                                                                                                            // Arguments follow the constructor's parameter order
                                                                                                                            // exactly. Many neighbouring parameters share a
                                                                                                                            // type, such as TextView or ConstraintLayout, so
                                                                                                                            // swapping two would still compile but store the
                                                                                                                            // wrong views in the fields.
                                                                                                                            return new AutoCreateShelfBinding(
                                                                                                                                    (LinearLayout) rootView,
                                                                                                                                    categoryLayout,
                                                                                                                                    categoryLine,
                                                                                                                                    categorySetting,
                                                                                                                                    categoryTitle,
                                                                                                                                    createAutoShelfScroll,
                                                                                                                                    createShelfButton,
                                                                                                                                    dlLayout,
                                                                                                                                    dlSetting,
                                                                                                                                    dlTitle,
                                                                                                                                    extraLayout,
                                                                                                                                    extraSetting,
                                                                                                                                    extraTitle,
                                                                                                                                    extraTypeLine,
                                                                                                                                    includeKeywordLayout,
                                                                                                                                    includeKeywordNotSelected,
                                                                                                                                    includeKeywordSetting,
                                                                                                                                    includeKeywordTitle,
                                                                                                                                    inputLayout,
                                                                                                                                    readLayout,
                                                                                                                                    readSetting,
                                                                                                                                    readTitle,
                                                                                                                                    readTypeLine,
                                                                                                                                    separator,
                                                                                                                                    separator2,
                                                                                                                                    shelfIcon,
                                                                                                                                    shelfLockButton,
                                                                                                                                    shelfLockIcon,
                                                                                                                                    shelfLockText,
                                                                                                                                    shelfName,
                                                                                                                                    shelfNameLayout
                                                                                                                            );
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null. getResourceName turns the int id held
        // in i into its full resource name for the message. It would itself throw
        // Resources.NotFoundException if i were not a known resource id.
        final String resName = rootView.getResources().getResourceName(i);
        // The absent view is reported as a NullPointerException whose message ends with the
        // resource name. For example, if category_setting is missing, the message ends in
        // id/category_setting, preceded by the package name.
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    /**
     * Inflates garrano_fragment_auto_create_shelf and binds it. When attachToParent is true,
     * parent must be non-null, because addView is called on it.
     */
    @NonNull
    public static AutoCreateShelfBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // attachToRoot is false, so the inflater uses parent only to build the root's layout
        // parameters and returns the inflated root itself. With true it would return parent, and
        // bind would then search and cast the wrong view.
        final View root = inflater.inflate(R.layout.garrano_fragment_auto_create_shelf, parent, false);
        // addView runs before bind. If bind then throws, the inflated view stays added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind receives the inflated root, not parent, so the lookups stay within this layout.
        return bind(root);
    }

}

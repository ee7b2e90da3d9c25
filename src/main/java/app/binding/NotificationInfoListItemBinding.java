/*
 * Binds the views of one notification list item. inflate creates
 * R.layout.view_holder_notification_info_list_item and passes its root to bind. bind casts that
 * root to ConstraintLayout and finds the icon, reception text, title and unread icon under it. The
 * constructor then keeps them in public final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.lismobookstore.R;

/**
 *  <p>ビューバインディングクラス</p>
 *  <p>本クラスはお知らせ一覧のアイテム用</p>
 */
public final class NotificationInfoListItemBinding implements ViewBinding {
    /**
     * rootView and content always hold the same object, because bind passes the root for both.
     */
    @NonNull
    public final ConstraintLayout rootView;
    // ルートと同じレイアウト
    @NonNull
    public final ConstraintLayout content;
    // お知らせアイコン
    @NonNull
    public final ImageView notificationIcon;
    // お知らせ受信日時
    @NonNull
    public final TextView notificationReception;
    // お知らせタイトル
    @NonNull
    public final TextView notificationTitle;
    // お知らせ未読アイコン
    @NonNull
    public final ImageView unreadIcon;

    /**
     * Assigns without checks. When it is called directly, rootView and content may be different
     * objects; the shared reference holds only for bindings made by bind.
     */
    public NotificationInfoListItemBinding(
            @NonNull final ConstraintLayout rootView,
            @NonNull final ConstraintLayout content,
            @NonNull final ImageView notificationIcon,
            @NonNull final TextView notificationReception,
            @NonNull final TextView notificationTitle,
            @NonNull final ImageView unreadIcon
    ) {
        // Fields are final and set once here, so getRoot and content keep returning the same
        // objects for the life of the binding.
        this.rootView = rootView;
        this.content = content;
        this.notificationIcon = notificationIcon;
        this.notificationReception = notificationReception;
        this.notificationTitle = notificationTitle;
        this.unreadIcon = unreadIcon;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static NotificationInfoListItemBinding bind(@NonNull final View rootView) {
        // The root doubles as the content field, so content needs no lookup and can never be
        // reported missing. This cast runs before any lookup. A root of the wrong type therefore
        // throws ClassCastException even when children are also missing.
        final ConstraintLayout content = (ConstraintLayout) rootView;

        // i records the id being searched, so the exception names the first absent view. Example:
        // if notification_icon and notification_reception are found but notification_title is not,
        // the chain stops with i equal to R.id.notification_title.
        int i = R.id.notification_icon;
        final ImageView notificationIcon = ViewBindings.findChildViewById(rootView, i);
        if (notificationIcon != null) {
            i = R.id.notification_reception;
            final TextView notificationReception = ViewBindings.findChildViewById(rootView, i);
            if (notificationReception != null) {
                i = R.id.notification_title;
                final TextView notificationTitle = ViewBindings.findChildViewById(rootView, i);
                if (notificationTitle != null) {
                    i = R.id.unread_icon;
                    final ImageView unreadIcon = ViewBindings.findChildViewById(rootView, i);
                    if (unreadIcon != null) {
                        // content is passed twice, once as the root and once as the content field.
                        return new NotificationInfoListItemBinding(
                                content,
                                content,
                                notificationIcon,
                                notificationReception,
                                notificationTitle,
                                unreadIcon
                        );
                    }
                }
            }
        }

        // Reached only after the root cast above succeeded and a child lookup returned null.
        final String resName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @NonNull
    public static NotificationInfoListItemBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Passing false makes the inflater return the inflated root itself, which bind then casts
        // to ConstraintLayout. parent must be non-null when attachToParent is true, because
        // addView is called on it.
        final View root = inflater.inflate(R.layout.view_holder_notification_info_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}

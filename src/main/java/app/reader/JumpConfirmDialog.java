/*
 * Asks the user to confirm following a link to a nonlinear page before the reader shows it.
 * newInstance stores the target URL in the fragment arguments, onCreate copies it into destUrl,
 * and onAttach keeps the host when it implements IReaderActivity. onCreateDialog builds a plain
 * Dialog from a layout: the OK button forwards destUrl to the host's showNonLinearLink and closes,
 * while Cancel only closes. Pausing also closes the dialog.
 */
package app.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanretix.android.lismobookstore.R;
import com.draratro.drbd.epubreader2.IReaderActivity;

public class JumpConfirmDialog extends DialogFragment {
    /**
     * Filled only in onCreate, and only from the "url" argument; it stays null when the fragment
     * has no arguments or no such key.
     */
    public String destUrl;

    /**
     * Null when the host does not implement IReaderActivity; OK then just dismisses without
     * opening anything.
     */
    @Nullable
    public IReaderActivity readerActivity;

    /**
     * The URL goes into the arguments Bundle rather than a field, so it is still there when the
     * framework recreates the fragment and onCreate runs again.
     */
    public static JumpConfirmDialog newInstance(String destUrlString) {
        final JumpConfirmDialog fragment = new JumpConfirmDialog();
        Bundle args = new Bundle();
        args.putString("url", destUrlString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IReaderActivity) {
            readerActivity = (IReaderActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            destUrl = getArguments().getString("url");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialogView = new Dialog(getActivity());

        dialogView.setContentView(R.layout.viewer_fragment_jump_dialog);

        // The window takes no focus. ALT_FOCUSABLE_IM inverts how that setting relates to the
        // input method, and KEEP_SCREEN_ON keeps the display lit while the dialog is up.
        dialogView.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // メッセージの設定
        if (dialogView.findViewById(androidx.preference.R.id.message) != null & dialogView.findViewById(androidx.preference.R.id.message) instanceof TextView) {
            ((TextView) dialogView.findViewById(androidx.preference.R.id.message)).setText(R.string.open_nonlinear_page);
        }

        // URLの設定
        if (dialogView.findViewById(R.id.dest_url) != null & dialogView.findViewById(R.id.dest_url) instanceof TextView) {
            // INVISIBLE hides the URL but keeps its space in the layout, unlike GONE.
            dialogView.findViewById(R.id.dest_url).setVisibility(View.INVISIBLE);
        }

        // A listener is attached only if the layout holds a Button with this id; otherwise the
        // button does nothing.
        if (dialogView.findViewById(R.id.ok) != null && dialogView.findViewById(R.id.ok) instanceof Button) {
            dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readerActivity != null) {
                        readerActivity.showNonLinearLink(true, destUrl);
                    }
                    // Runs whether or not the host accepted the link, so the dialog always closes
                    // after OK.
                    dismiss();
                }
            });
        }

        if (dialogView.findViewById(R.id.cancel) != null && dialogView.findViewById(R.id.cancel) instanceof Button) {
            dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The dialog is sized to 80% of the display width; on a 1080-pixel-wide screen that is 864
        // pixels, and the cast truncates any fraction.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);

        WindowManager.LayoutParams lp = dialogView.getWindow().getAttributes();
        lp.width = width;
        dialogView.getWindow().setAttributes(lp);
        dialogView.getWindow().setGravity(Gravity.CENTER);

        return dialogView;
    }

    /**
     * Leaving the screen discards the pending choice, so the user has to trigger the jump again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 非表示にする
        dismiss();
    }


}

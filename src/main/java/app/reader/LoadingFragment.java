/*
 * Loading screen fragment that shows a message and, optionally, an image supplied by its host.
 * newInstance puts both values into the arguments, and onCreate reads them back into fields.
 * onViewCreated looks up the image and text views, and onResume fills them in. The image comes
 * from the attached context when that context implements BitmapProvider, which onAttach captures.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanretix.android.lismobookstore.R;

//読込中のFragment
public class LoadingFragment extends Fragment {
    /**
     * Implemented by the hosting context to supply the image shown while loading.
     */
    public interface BitmapProvider {
        Bitmap getBitmap();
    }

    /**
     * These stay null when the inflated layout lacks a matching view, so every use checks for null
     * first.
     */
    public @Nullable ImageView imageView;
    public @Nullable TextView messageView;
    public @Nullable BitmapProvider provider;

    public String message;
    public boolean showLoadingImage;

    public static LoadingFragment newInstance(String loadingMsg, boolean showLoadingImage) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("message", loadingMsg);
        args.putBoolean("showLoadingImage", showLoadingImage);
        // Arguments are kept by the fragment when the system re-creates it, so the values are not
        // lost.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement BitmapProvider leaves provider null, and no image is
        // shown.
        if( context instanceof BitmapProvider)
            provider = (BitmapProvider)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance keeps message null and showLoadingImage false.
        if( getArguments() != null ) {
            message = getArguments().getString("message");
            showLoadingImage = getArguments().getBoolean("showLoadingImage");
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewer_fragment_loading, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        //読込画面を表示する
        super.onResume();
        // This runs on every resume, after onViewCreated has set the views, so the latest bitmap
        // from the provider is shown.
        if( showLoadingImage && imageView != null && provider != null )
        {
            Bitmap bitmap = provider.getBitmap();
            // A recycled bitmap cannot be drawn, so it is skipped and the view keeps its previous
            // image.
            if( bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            }
        }
        if (messageView != null)
            messageView.setText(message);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View child = view.findViewById(R.id.pageImage);
        if( child instanceof ImageView ){
            imageView = (ImageView)child;
        }

        // The text view is looked up by the message id from the androidx preference library; if
        // the layout lacks that id, messageView stays null.
        child = view.findViewById(androidx.preference.R.id.message);
        if( child instanceof TextView )
            messageView = (TextView)child;
    }
}

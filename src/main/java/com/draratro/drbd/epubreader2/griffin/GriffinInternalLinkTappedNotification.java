package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * This notification is sent when the internal link on the page is tapped.
 *
 *   internalLinkUrl        {String}    - internal link URL
 *   type                {int}        - 0x00 the internal link, 0x01 the external link, 0x02 the non-linear link,
 *                                    0x03 the audio link
 */
public class GriffinInternalLinkTappedNotification implements IGriffinReceiver
{
    /**
     * The internal link.
     */
    public static final int kInternalLink = 0x00;

    /**
     * The external link.
     */
    public static final int kExternalLink = 0x01;

    /**
     * The link to the non-linear content.
     */
    public static final int kNonLinearLink = 0x02;

    /**
     * The audio link.
     */
    public static final int kAudioLink = 0x03;

    /**
     * Checked by lint only: SOURCE retention removes the annotation at runtime.
     */
    @IntRange(from = kInternalLink, to = kAudioLink)
    @IntDef({kInternalLink, kExternalLink, kNonLinearLink, kAudioLink})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type
    {
    }

    private Listener    mListener;

    private GriffinInternalLinkTappedNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinInternalLinkTappedNotification newInstance(Listener listener)
    {
        return new GriffinInternalLinkTappedNotification(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            String internalLinkUrl = msg.optString("internalLinkUrl");
            int type = msg.optInt("type", 0);
            mListener.onReceived(internalLinkUrl, type);
        }
    }

    @Override
    public String authority()
    {
        return "internalLinkTappedNotification";
    }

    public interface Listener
    {
        void onReceived(String internalLinkUrl, @Type int type);
    }
}

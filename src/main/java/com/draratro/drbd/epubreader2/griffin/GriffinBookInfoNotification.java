/*
 * Reads a book-information message into an EpubBookInfo value and gives it to the listener. parse
 * copies the error code, then the layout, direction, orientation and spread codes from the
 * optional "contentInfo" object, then the metadata strings from the optional "bookInfo" object.
 * EpubBookInfo has no setters: parse fills its private fields directly, which the enclosing class
 * may do. Its getters only return those fields, and toString renders the numeric codes as names.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import com.draratro.drbd.epubreader2.IEpubBookInfo;

import java.util.Locale;

import org.json.JSONObject;

/**
 * This notification is sent with the book information.
 */
public class GriffinBookInfoNotification implements IGriffinReceiver
{
    private Listener    mListener;

    private GriffinBookInfoNotification(Listener listener)
    {
        mListener = listener;
    }

    public static GriffinBookInfoNotification newInstance(Listener listener)
    {
        return new GriffinBookInfoNotification(listener);
    }

    @Override
    public void parse(Context context, JSONObject msg)
    {
        if ((msg != null) && (mListener != null)) {
            // A new holder is made for each message, so any field not set below keeps its Java
            // default of 0 or null. The error code becomes -1 when "errorCode" is absent. For
            // example, a message without "bookInfo" yields a null title rather than an empty
            // string.
            EpubBookInfo bookInfo = EpubBookInfo.newInstance();

            //errorCode                {int}:
            bookInfo.mErrorCode = msg.optInt("errorCode", -1);

            //contentInfo            {JSONObject}:
            JSONObject contentInfo = msg.optJSONObject("contentInfo");
            // When "contentInfo" is absent, all four codes stay 0, and spread is 0 as well. The
            // default of 1 used below applies only when the object exists but lacks "spread".
            if (contentInfo != null) {
                //- layoutType            {int}: 0 reflow, 1 fixed
                switch (contentInfo.optInt("layoutType", 0)) {
                    // Only 0 and 1 are copied. Any other number, such as 5, matches no case and
                    // leaves mLayoutType at 0, which is reflow.
                    case 0:
                        bookInfo.mLayoutType = 0;
                        break;
                    case 1:
                        bookInfo.mLayoutType = 1;
                        break;
                }
                //- pageDirection {int}: 0 LTR, 1 RTL
                switch (contentInfo.optInt("pageDirection", 0)) {
                    // A direction outside 0..1 matches no case and leaves mDirection at 0, which
                    // is LTR.
                    case 0:
                        bookInfo.mDirection = 0;
                        break;
                    case 1:
                        bookInfo.mDirection = 1;
                        break;
                }
                //- orientation        {int}: 0 AUTO, 1 LANDSCAPE, 2 PORTRAIT
                switch (contentInfo.optInt("orientation", 0)) {
                    // An orientation outside 0..2 leaves mOrientation at 0, which is AUTO.
                    case 0:
                        bookInfo.mOrientation = 0;
                        break;
                    case 1:
                        bookInfo.mOrientation = 1;
                        break;
                    case 2:
                        bookInfo.mOrientation = 2;
                        break;
                }
                //- spread            {int}: 0 AUTO, 1 LANDSCAPE, 2 PORTRAIT, 3 BOTH, 4 NONE
                switch (contentInfo.optInt("spread", 1)) {
                    // If "spread" is missing, the default of 1 gives LANDSCAPE. A value outside
                    // 0..4 matches no case and leaves mSpread at 0, which is AUTO.
                    case 0:
                        bookInfo.mSpread = 0;
                        break;
                    case 1:
                        bookInfo.mSpread = 1;
                        break;
                    case 2:
                        bookInfo.mSpread = 2;
                        break;
                    case 3:
                        bookInfo.mSpread = 3;
                        break;
                    case 4:
                        bookInfo.mSpread = 4;
                        break;
                }
            }

            //bookInfo                {JSONObject}
            JSONObject jobj = msg.optJSONObject("bookInfo");
            // Every string below falls back to "" when its key is absent. For "modified date", the
            // one-argument optString also returns "". The two date keys contain a space, unlike
            // the getter names.
            if (jobj != null) {
                //- title                {String}
                bookInfo.mTitle = jobj.optString("title", "");

                //- creator        {String}
                bookInfo.mCreator = jobj.optString("creator", "");

                //- contributor    {String}
                bookInfo.mContributor = jobj.optString("contributor", "");

                //- description    {String}
                bookInfo.mDescription = jobj.optString("description", "");

                //- publishDate    {String}
                bookInfo.mPublishDate = jobj.optString("publish date", "");

                //- publisher    {String}
                bookInfo.mPublisher = jobj.optString("publisher", "");

                //- modifiedDate    {String}
                bookInfo.mModifiedDate = jobj.optString("modified date");
            }

            // The listener is called whenever message and listener are non-null, even if both
            // sub-objects are missing or the error code is -1.
            mListener.onReceived(bookInfo);
        }
    }

    @Override
    public String authority()
    {
        return "bookInfoNotification";
    }

    /**
     * Holder for one parsed book-info message. Only the enclosing parse writes its fields.
     */
    public static class EpubBookInfo implements IEpubBookInfo
    {
        /**
         * Set to -1 by parse when the message carries no "errorCode".
         */
        private int    mErrorCode;
        /**
         * 0 reflow, 1 fixed, as named by layout().
         */
        private int    mLayoutType;
        /**
         * 0 LTR, 1 RTL, as named by direction().
         */
        private int    mDirection;
        /**
         * 0 AUTO, 1 LANDSCAPE, 2 PORTRAIT.
         */
        private int    mOrientation;
        /**
         * 0 AUTO, 1 LANDSCAPE, 2 PORTRAIT, 3 BOTH, 4 NONE, as named by spread().
         */
        private int    mSpread;
        private String mTitle;
        private String mCreator;
        private String mContributor;
        private String mPublishDate;
        private String mPublisher;
        /**
         * Read from the "modified date" key of "bookInfo".
         */
        private String mModifiedDate;
        private String mDescription;

        public static EpubBookInfo newInstance()
        {
            return new EpubBookInfo();
        }

        @Override
        public String toString()
        {
            // Locale.US keeps the %d digits the same on any device locale. The output order
            // differs from the field order: error code, title, the four decoded codes, then
            // creator, contributor, publish date, publisher, modified date and description. Null
            // strings print as "null", for example {0,null,REFLOW,LTR,AUTO,AUTO,null,...}.
            return String.format(Locale.US, "{%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s}",
                    mErrorCode,
                    mTitle,
                    layout(mLayoutType),
                    direction(mDirection),
                    orientation(mOrientation),
                    spread(mSpread),
                    mCreator,
                    mContributor,
                    mPublishDate,
                    mPublisher,
                    mModifiedDate,
                    mDescription);
        }

        /**
         * Maps a direction code to a name for toString; any code other than 0 or 1 gives
         * "invalid".
         */
        private String direction(int dir)
        {
            String value;
            switch (dir) {
                case 0:
                    value = "LTR";
                    break;
                case 1:
                    value = "RTL";
                    break;
                default:
                    value = "invalid";
                    break;
            }
            return value;
        }

        /**
         * Maps 0 to REFLOW and 1 to FIXED; other codes give "invalid".
         */
        private String layout(int lay)
        {
            String value;
            switch (lay) {
                case 0:
                    value = "REFLOW";
                    break;
                case 1:
                    value = "FIXED";
                    break;
                default:
                    value = "invalid";
                    break;
            }
            return value;
        }

        private String orientation(int orient)
        {
            String value;
            switch (orient) {
                case 0:
                    value = "AUTO";
                    break;
                case 1:
                    value = "LANDSCAPE";
                    break;
                case 2:
                    value = "PORTRAIT";
                    break;
                default:
                    value = "invalid";
                    break;
            }
            return value;
        }

        /**
         * Spread has five named codes; anything else gives "invalid".
         */
        private String spread(int spread)
        {
            String value;
            switch (spread) {
                case 0:
                    value = "AUTO";
                    break;
                case 1:
                    value = "LANDSCAPE";
                    break;
                case 2:
                    value = "PORTRAIT";
                    break;
                case 3:
                    value = "BOTH";
                    break;
                case 4:
                    value = "NONE";
                    break;
                default:
                    value = "invalid";
                    break;
            }
            return value;
        }

        @Override
        public String getContributor()
        {
            return mContributor;
        }

        @Override
        public String getCreator()
        {
            return mCreator;
        }

        @Override
        public String getDescription()
        {
            return mDescription;
        }

        @Override
        public int getErrorCode()
        {
            return mErrorCode;
        }

        @Override
        public int getLayout()
        {
            // Returns the raw code, not the name that layout() produces.
            return mLayoutType;
        }

        @Override
        public String getModifiedDate()
        {
            return mModifiedDate;
        }

        @Override
        public int getOrientation()
        {
            return mOrientation;
        }

        @Override
        public int getPageDirection()
        {
            return mDirection;
        }

        @Override
        public String getPublishDate()
        {
            return mPublishDate;
        }

        @Override
        public String getPublisher()
        {
            return mPublisher;
        }

        @Override
        public int getSpread()
        {
            return mSpread;
        }

        @Override
        public String getTitle()
        {
            return mTitle;
        }
    }

    /**
     * Receives the filled holder through its IEpubBookInfo interface.
     */
    public interface Listener
    {
        void onReceived(IEpubBookInfo info);
    }
}

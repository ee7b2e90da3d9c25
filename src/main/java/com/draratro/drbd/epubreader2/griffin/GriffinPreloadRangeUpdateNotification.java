/*
 * Parses a preload-range notification into an EpubPreloadRangeInfo. It publishes the values as
 * environment variables through SysUtils, then passes the same object to the listener.
 */
package com.draratro.drbd.epubreader2.griffin;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPreloadRangeInfo;
import com.draratro.drbd.util.SysUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class GriffinPreloadRangeUpdateNotification implements IGriffinReceiver {
    private Listener mListener;

    public interface Listener {
        void onReceive(IEpubPreloadRangeInfo preloadRangeObject);
    }

    private GriffinPreloadRangeUpdateNotification(Listener listener) {
        mListener = listener;
    }

    public static GriffinPreloadRangeUpdateNotification newInstance(Listener listener) {
        return new GriffinPreloadRangeUpdateNotification(listener);
    }

    @Override
    public void parse(Context context, @Nullable JSONObject jsonObject) {
        // A null object does nothing: no variables are written and the listener is not called.
        if (jsonObject != null) {
            EpubPreloadRangeInfo preloadRangeObject = EpubPreloadRangeInfo.newInstance();
            // -1 marks a missing errorCode, while the view totals default to 0.
            preloadRangeObject.errorCode = jsonObject.optInt("errorCode", -1);
            preloadRangeObject.totalViewWidth = jsonObject.optInt("totalViewWidth", 0);
            preloadRangeObject.totalViewCount = jsonObject.optInt("totalViewCount", 0);

            JSONObject currentLoadedRangeObject = jsonObject.optJSONObject("currentLoadedRange");
            // Without a currentLoadedRange object, all four range fields keep their initial 0.
            if (currentLoadedRangeObject != null) {
                preloadRangeObject.startPoint = currentLoadedRangeObject.optInt("startPoint", 0);
                preloadRangeObject.endPoint = currentLoadedRangeObject.optInt("endPoint", 0);
                preloadRangeObject.startIndex = currentLoadedRangeObject.optInt("startIndex", 0);
                preloadRangeObject.endIndex = currentLoadedRangeObject.optInt("endIndex", 0);
            }
            // The variables are written before the listener runs, and they are written even when
            // no listener is set.
            notifyPreloadRangeToXWalk(preloadRangeObject);

            if (mListener != null) {
                mListener.onReceive(preloadRangeObject);
            }
        }
    }

    @Override
    public String authority() {
        return "preloadRangeUpdateNotification";
    }

    public static class EpubPreloadRangeInfo implements IEpubPreloadRangeInfo {
        private int errorCode;
        private int totalViewWidth;
        private int totalViewCount;
        private int startPoint;
        private int endPoint;
        private int startIndex;
        private int endIndex;

        public static EpubPreloadRangeInfo newInstance() {
            return new EpubPreloadRangeInfo();
        }

        @Override
        public int endIndex() {
            return endIndex;
        }

        @Override
        public int endPoint() {
            return endPoint;
        }

        @Override
        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public int getTotalViewCount() {
            return totalViewCount;
        }

        @Override
        public int getTotalViewWidth() {
            return totalViewWidth;
        }

        @Override
        public int startIndex() {
            return startIndex;
        }

        @Override
        public int startPoint() {
            return startPoint;
        }

        @Override
        public String toString() {
            // Prints the fields in declaration order: error, width, count, start point, end point,
            // start index, end index.
            return String.format(Locale.US, "{%d %d %d %d %d %d %d}", errorCode, totalViewWidth, totalViewCount, startPoint, endPoint, startIndex, endIndex);
        }
    }

    private void notifyPreloadRangeToXWalk(EpubPreloadRangeInfo preloadRangeObject) {
        SysUtils utils = new SysUtils();

        Calendar now = Calendar.getInstance();
        // The current time in milliseconds is written as the update stamp, ahead of the values
        // below.
        long millis = now.getTimeInMillis();
        utils.setEnvVar("SSKWVE_VIEWER_SETTINGS_UPDATED", String.valueOf(millis));

        // Each value is written as its decimal string, for example a width of 1080 as "1080".
        utils.setEnvVar("SSKWVE_TOTAL_VIEW_WIDTH", String.valueOf(preloadRangeObject.totalViewWidth));
        utils.setEnvVar("SSKWVE_TOTAL_VIEW_COUNT", String.valueOf(preloadRangeObject.totalViewCount));
        utils.setEnvVar("SSKWVE_VALID_START_POS", String.valueOf(preloadRangeObject.startPoint));
        utils.setEnvVar("SSKWVE_VALID_END_POS", String.valueOf(preloadRangeObject.endPoint));
        utils.setEnvVar("SSKWVE_VALID_START_INDEX", String.valueOf(preloadRangeObject.startIndex));
        utils.setEnvVar("SSKWVE_VALID_END_INDEX", String.valueOf(preloadRangeObject.endIndex));
    }
}

/*
 * Summarizes a histogram whose keys are read as milliseconds and whose values are counts.
 * summarize adds up all counts, plus those above 16 and those above 700, into a Totals.
 * Totals.subtract gives the field-wise difference of two such summaries.
 */
package app.metrics;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HistogramUtils {
    public static class Totals {

        public int total;
        public int mid;
        public int high;

        public Totals(int total, int mid, int high) {
            this.total = total;
            this.mid = mid;
            this.high = high;
        }

        public int getTotal() {
            return total;
        }

        public int getMid() {
            return mid;
        }

        public int getHigh() {
            return high;
        }

        /**
         * Each field is subtracted on its own, e.g. (10, 3, 1) minus (4, 1, 0) gives (6, 2, 1).
         */
        public Totals subtract(Totals sub) {
            return new Totals(
                    total - sub.getTotal(),
                    mid - sub.getMid(),
                    high - sub.getHigh()
            );
        }
    }

    @NonNull
    public static Totals summarize(@Nullable SparseIntArray[] histogram) {
        // A null array or a null first element leaves all three counts at zero.
        int total = 0, mid = 0, high = 0;

        if (histogram != null) {
            // Only index 0 is read, so entries after the first never count.
            SparseIntArray arr = histogram[0];

            if (arr != null) {
                for (int i = 0; i < arr.size(); i++) {
                    int ms = arr.keyAt(i);
                    int frequency = arr.valueAt(i);
                    total += frequency;
                    // The two thresholds overlap. A key of 800 with count 2 adds 2 to total, mid
                    // and high. A key of 16 adds only to total, because the test is strictly
                    // greater than.
                    if (ms > 16) {
                        mid += frequency;
                    }
                    if (ms > 700) {
                        high += frequency;
                    }
                }
            }
        }

        return new Totals(total, mid, high);
    }
}

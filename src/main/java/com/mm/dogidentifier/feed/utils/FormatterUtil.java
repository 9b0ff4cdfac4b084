package com.mm.dogidentifier.feed.utils;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats post dates for the lists.
 */
public class FormatterUtil {

    /**
     * How long ago the time was, in the largest whole unit: "just now", "5 min", "3 h", "2 d" or
     * "4 w". The caller adds the " ago".
     */
    public static CharSequence getRelativeTimeSpanStringShort(Context context, long time) {
        // Times in the future count as zero and read "just now" instead of a negative span.
        long span = Math.max(0, System.currentTimeMillis() - time);
        if (span < DateUtils.MINUTE_IN_MILLIS) {
            return "just now";
        } else if (span < DateUtils.HOUR_IN_MILLIS) {
            // Units are floored: a span of 150000 ms gives "2 min", and 3599999 ms still gives "59
            // min".
            return span / DateUtils.MINUTE_IN_MILLIS + " min";
        } else if (span < DateUtils.DAY_IN_MILLIS) {
            return span / DateUtils.HOUR_IN_MILLIS + " h";
        } else if (span < DateUtils.WEEK_IN_MILLIS) {
            return span / DateUtils.DAY_IN_MILLIS + " d";
        }
        return span / DateUtils.WEEK_IN_MILLIS + " w";
    }
}

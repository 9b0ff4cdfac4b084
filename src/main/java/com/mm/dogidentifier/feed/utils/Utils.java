package com.mm.dogidentifier.feed.utils;

/**
 * Text helpers of the feed lists.
 */
public class Utils {

    // Relative times that must not get " ago" appended.
    private static final String[] NO_AGO_WORDS = {"now"};

    /**
     * True when text holds any NO_AGO_WORDS entry, e.g. "just now"; text must not be null.
     */
    public static boolean stringContainsItemFromArray(String text) {
        for (String word : NO_AGO_WORDS) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}

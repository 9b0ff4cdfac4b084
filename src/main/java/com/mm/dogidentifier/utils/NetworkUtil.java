package com.mm.dogidentifier.utils;

import android.content.Context;

import com.mm.dogidentifier.AdsManager;

/**
 * Network checks for the feed; AdsManager already holds the connectivity check.
 */
public class NetworkUtil {

    public static boolean isNetWorkAvailable(Context context) {
        // This answers exactly as AdsManager does, so changing that check changes both.
        return AdsManager.getInstance().isNetworkAvailable(context);
    }
}

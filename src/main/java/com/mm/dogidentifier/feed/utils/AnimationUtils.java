package com.mm.dogidentifier.feed.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Show and hide animations of small views such as the new-posts counter.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    /**
     * The view is made visible first, so its growth from nothing is drawn.
     */
    public static void showViewByScaleAndVisibility(View view) {
        view.setVisibility(View.VISIBLE);
        // Pivots of 0.5 relative to the view itself grow it from its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(DURATION);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Starts a fade-out and returns it, so the caller can hide the view when it ends.
     */
    public static AlphaAnimation hideViewByAlpha(View view) {
        // Without fillAfter the view shows again at full alpha when the fade ends, so the caller
        // must hide it then.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(DURATION);
        view.startAnimation(alphaAnimation);
        return alphaAnimation;
    }
}

package com.mm.dogidentifier.feed.views.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mm.dogidentifier.feed.enums.FollowPostState;

/**
 * The follow button of a post row; it remembers whether the current user follows the post
 * (state 1) or not (state 0).
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * Stays 0 until setState is called, so a new row reads as not followed.
     */
    private int state = 0;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(FollowPostState followPostState) {
        // Any value other than FOLLOW_STATE, null included, stores 0.
        state = followPostState == FollowPostState.FOLLOW_STATE ? 1 : 0;
    }
}

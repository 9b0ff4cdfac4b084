/*
 * Updates a post's follow control in place: the label reads Following or Follow, and the layout
 * fades to 60% opacity when followed.
 */
package com.mm.dogidentifier.feed.views.customViews;

import android.widget.TextView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.enums.FollowPostState;

/**
 * Shows a post's follow button as "Following" (followed) or "Follow".
 */
public class FollowPostHelper {

    /**
     * The layout's stored state is not changed here; CustomLinearLayout.setState sets it.
     */
    public static void setFollowPostState(CustomLinearLayout followLayout, TextView followTextView, FollowPostState state) {
        boolean followed = state == FollowPostState.FOLLOW_STATE;
        followTextView.setText(followed ? R.string.following : R.string.follow);
        followLayout.setAlpha(followed ? 0.6f : 1f);
    }
}

/*
 * Button that turns a FollowState into a number, a label and a visibility, and keeps the number
 * for getState() to return.
 */
package com.mm.dogidentifier.feed.views.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.enums.FollowState;

/**
 * Follow button of a user: state 1 "Follow", 2 "Follow back", 3 "Following" (a tap unfollows);
 * hidden on the user's own profile (state 0).
 */
public class FollowButton extends AppCompatButton {

    /**
     * Stays 0 until setState runs, the same value as the hidden own-profile case.
     */
    private int state = 0;

    public FollowButton(Context context) {
        super(context);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(FollowState followState) {
        switch (followState) {
            case NO_ONE_FOLLOW:
                state = 1;
                setText(R.string.follow);
                break;
            case USER_FOLLOW_ME:
                state = 2;
                setText(R.string.follow_back);
                break;
            case I_FOLLOW_USER:
            // Following the user and following each other share state 3 and the same label.
            case FOLLOW_EACH_OTHER:
                state = 3;
                setText(R.string.following);
                break;
            // Returns early so the final line doesn't make the button visible again.
            case MY_PROFILE:
                state = 0;
                setVisibility(View.GONE);
                return;
        }
        // Every case but MY_PROFILE reaches this line, so a button hidden earlier shows again when
        // its state later changes.
        setVisibility(View.VISIBLE);
    }
}

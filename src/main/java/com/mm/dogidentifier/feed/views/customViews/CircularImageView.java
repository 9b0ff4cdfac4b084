package com.mm.dogidentifier.feed.views.customViews;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round image of a profile, a filter or an icon, with an optional border.
 */
public class CircularImageView extends CircleImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    /**
     * Inflation from layout XML calls this constructor with the tag's attributes.
     */
    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed on to CircleImageView unchanged.
        super(context, attrs, defStyle);
    }
}

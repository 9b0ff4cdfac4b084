package com.mm.dogidentifier.interfaces;

import android.view.View;

/**
 * Click on a list row.
 */
public interface ItemClickListener {
    /**
     * position is the index of the clicked row; isLongClick tells a long press from a tap.
     */
    void onClick(View view, int position, boolean isLongClick);
}

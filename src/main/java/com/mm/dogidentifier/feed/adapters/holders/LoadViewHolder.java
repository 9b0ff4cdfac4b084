package com.mm.dogidentifier.feed.adapters.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The loading row at the end of the feed while the next page is on its way.
 */
public class LoadViewHolder extends RecyclerView.ViewHolder {

    /**
     * Nothing to bind; the row's layout is shown as it is.
     */
    public LoadViewHolder(View itemView) {
        super(itemView);
    }
}

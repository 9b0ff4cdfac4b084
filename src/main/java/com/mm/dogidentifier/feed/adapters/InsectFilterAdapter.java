/*
 * Shows a row of species choices, each with a name and an image, and ticks the selected position.
 * The list starts empty and is filled by setList. Each bind loads the image through FilterManager
 * with a Glide request. A tap reports the position and name to the ClickListener, moves the
 * selection and redraws all rows, so only the new choice shows the tick.
 */
package com.mm.dogidentifier.feed.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Species;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class InsectFilterAdapter extends RecyclerView.Adapter<InsectFilterAdapter.ViewHolder> {
    private Context context;
    private FilterManager filterManger;
    /**
     * Index of the ticked row. It is set at construction and changed only by taps.
     */
    private int filterPosition;
    private ClickListener clickListener;
    /**
     * Empty until setList is called, so getItemCount returns 0 before then.
     */
    private List<Species> itemList = new ArrayList();
    private boolean IS_FILTER_FOR_SEARCH = false;

    public InsectFilterAdapter(Context conext, FilterManager filterManager, int filterPosition, boolean IS_FILTER_FOR_SEARCH) {
        this.context = conext;
        this.filterManger = filterManager;
        this.filterPosition = filterPosition;
        this.IS_FILTER_FOR_SEARCH = IS_FILTER_FOR_SEARCH;
    }

    public interface ClickListener {
        void onClick(int pos, String name);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView profileImageView;
        TextView profileNameTextView;
        ImageView tick_image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.profileImageView = itemView.findViewById(R.id.dogProfileImageView);
            this.profileNameTextView = itemView.findViewById(R.id.dogNameTextView);
            this.tick_image = itemView.findViewById(R.id.tick_mark);
        }
    }

    @Override
    public InsectFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dog_profile_item, parent, false);
        return new InsectFilterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InsectFilterAdapter.ViewHolder holder,  int position) {
        final Species item = this.itemList.get(position);
        // Both branches set the same name and image; they differ only in tick visibility and
        // border color.
        if (this.filterPosition == position) {
            holder.tick_image.setVisibility(View.VISIBLE);
            // Only the selected row gets the border color; other rows get the default back.
            holder.profileImageView.setBorderColor(R.color.colorAccent);
            holder.profileNameTextView.setText(item.getName());
            this.filterManger.loadImage(GlideApp.with(this.context), item.getUrl(), holder.profileImageView);
        } else {
            holder.profileNameTextView.setText(item.getName());
            this.filterManger.loadImage(GlideApp.with(this.context), item.getUrl(), holder.profileImageView);
            holder.tick_image.setVisibility(View.INVISIBLE);
            holder.profileImageView.setBorderColor(Color.BLACK);
        }
        // The listener is called before filterPosition changes and is not null-checked, so
        // setClickListener must be called before any tap.
        holder.itemView.setOnClickListener(v -> {
            InsectFilterAdapter.this.clickListener.onClick(position, item.getName());
            InsectFilterAdapter.this.filterPosition = position;
            // Rebinding every row is what hides the tick on the previously selected row.
            InsectFilterAdapter.this.notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    /**
     * Replaces the list reference without resetting filterPosition, so the same index stays ticked
     * in the new list.
     */
    public void setList(List<Species> itemsList) {
        this.itemList = itemsList;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Shows sub-filter choices under one parent filter as images loaded from app assets, with a tick
 * on the chosen one. Each item string is passed to FileUtil.getBitmapFromAssets to get its
 * picture. A tap reports the position, the parent filter and the item to the ClickListener. It
 * then records the selection and redraws every row, so only that row is ticked.
 */
package com.mm.dogidentifier.feed.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.feed.views.customViews.CircularImageView;
import com.mm.dogidentifier.utils.FileUtil;

import java.util.List;

public class InsectSubFilterAdapter extends RecyclerView.Adapter<InsectSubFilterAdapter.ViewHolder>{

    Context context;
    /**
     * Kept as passed, so the item count and bound rows follow this list.
     */
    public List<String> itemList;
    String parentFilter;
    FilterManager filterManger;
    ClickListener clickListener;
    /**
     * -1 matches no position, so no row is ticked until the first tap.
     */
    private int selectedPosition=-1;

    public interface ClickListener {
        void onClick(int pos,String root, String name);

    }



    public InsectSubFilterAdapter(Context context, FilterManager filterManger, String parentfilter, List<String> itemsList) {
        this.context = context;
        this.filterManger = filterManger;
        this.parentFilter = parentfilter;
        this.itemList = itemsList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView profileImageView;
        TextView profileNameTextView;
        ImageView tick_image;

        public ViewHolder(View itemView) {
            super(itemView);

            profileImageView = itemView.findViewById(R.id.dogProfileImageView);
            profileNameTextView = itemView.findViewById(R.id.dogNameTextView);
            tick_image = itemView.findViewById(R.id.tick_mark);
        }
    }

    @NonNull
    @Override
    public InsectSubFilterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.insect_sub_filter_recyclerview, parent, false);
        return new InsectSubFilterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InsectSubFilterAdapter.ViewHolder holder, int position) {

        // Both branches load the same bitmap; only the tick visibility differs. The name view is
        // not set here.
        if (selectedPosition==position) {
            holder.profileImageView.setImageBitmap(FileUtil.getBitmapFromAssets(itemList.get(position)));
            holder.tick_image.setVisibility(View.VISIBLE);
        } else {
            holder.profileImageView.setImageBitmap(FileUtil.getBitmapFromAssets(itemList.get(position)));
            holder.tick_image.setVisibility(View.INVISIBLE);

        }

        // clickListener must be set through setClickListener before a tap. The listener runs
        // before selectedPosition changes.
        holder.itemView.setOnClickListener(v->{
            clickListener.onClick(position, parentFilter,itemList.get(position));
            this.selectedPosition = position;
            // A full refresh is needed so the previously ticked row rebinds and hides its tick.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

package com.mm.dogidentifier.ui.menu;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of the left drawer menu. A tap checks that row and tells the listener its position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private final List<DrawerItem> items;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Each item makes its own row view, so the view type is the item's position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because viewType is the position, this picks the item that owns the row, and a row view
        // is only reused at its own position.
        return new ViewHolder(items.get(viewType).createView(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        items.get(position).bindView(holder.itemView);
        // The position is read at tap time rather than bind time, so it stays right if rows move.
        holder.itemView.setOnClickListener(v -> setSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks the row at the position, unchecks the others and tells the listener.
     */
    public void setSelected(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        // The whole list redraws, because the previously checked row can be anywhere.
        notifyDataSetChanged();
        // Rows are still checked and redrawn with no listener set. A call from code also reaches
        // the listener.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows a list of user profiles as rows built by UserViewHolder. The adapter keeps its own copy of
 * the profiles, and setList replaces that copy whole. The callback and activity are handed to each
 * holder when it is created. Because of that, setCallback has to run before the RecyclerView
 * creates rows, since holders made earlier keep the callback that was set at that time.
 */
package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.holders.UserViewHolder;
import com.mm.dogidentifier.feed.models.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * List of users (followers, followings, a post's followers); each row loads its own profile and
 * follow state.
 */
public class UsersAdapter extends RecyclerView.Adapter<UserViewHolder> {

    private List<Profile> itemsList = new ArrayList<>();
    private UserViewHolder.Callback callback;
    private Activity activity;

    public UsersAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(UserViewHolder.Callback callback) {
        this.callback = callback;
    }

    /**
     * Copies the given list, so later changes to the caller's list only show after the next
     * setList, and then redraws every row.
     */
    public void setList(List<Profile> list) {
        itemsList.clear();
        itemsList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The user id of the row.
     */
    public String getItemByPosition(int position) {
        // The position must be current; a stale position past the end throws
        // IndexOutOfBoundsException.
        return itemsList.get(position).getId();
    }

    /**
     * Rebinds only that row through onBindViewHolder and bindData, with the same profile object.
     */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_item_list_view, parent, false), callback, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bindData(itemsList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }
}

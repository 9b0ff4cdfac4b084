package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.feed.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the post lists: holds the posts (their item type is the view type) and the position of
 * the post last opened, so that row can be refreshed when its details screen reports a change.
 */
public abstract class BasePostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = BasePostsAdapter.class.getSimpleName();

    protected List<Post> postList = new ArrayList<>();
    protected Activity activity;
    /**
     * -1 means no post is selected.
     */
    protected int selectedPostPosition = -1;

    public BasePostsAdapter(Activity activity) {
        this.activity = activity;
    }

    protected void cleanSelectedPostInformation() {
        selectedPostPosition = -1;
    }

    /**
     * Reloads the post last opened and rebinds its row.
     */
    public void updateSelectedPost() {
        // Does nothing when no post is selected or the list has shrunk below the saved position.
        if (selectedPostPosition < 0 || selectedPostPosition >= postList.size()) {
            return;
        }
        // Copied so the reply updates the row that was opened, even if the selection changes
        // first.
        final int position = selectedPostPosition;
        PostManager.getInstance(activity).getSinglePostValue(getItemByPosition(position).getId(), new OnPostChangedListener() {
            @Override
            public void onObjectChanged(Post obj) {
                // The index is not checked again when the reply arrives, so the list must still be
                // long enough.
                postList.set(position, obj);
                notifyItemChanged(position);
            }

            @Override
            public void onError(String errorText) {
                LogUtil.logError(TAG, "updateSelectedPost", new Exception(errorText));
            }
        });
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the post's type code, so subclasses must create holders by the same
        // codes.
        return postList.get(position).getItemType().getTypeCode();
    }

    public Post getItemByPosition(int position) {
        return postList.get(position);
    }
}

package com.mm.dogidentifier.feed.adapters.holders;

import android.view.View;

import com.mm.dogidentifier.feed.main.base.BaseActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.feed.utils.LogUtil;

public class FollowPostViewHolder extends PostViewHolder {

    /** The post this row was last bound to; a fetch for another post is dropped. */
    private String shownPostId;

    public FollowPostViewHolder(View itemView, OnClickListener clickListener, BaseActivity baseActivity) {
        super(itemView, clickListener, baseActivity);
    }

    public FollowPostViewHolder(View itemView, OnClickListener clickListener, BaseActivity baseActivity, boolean isThisDetailScreen) {
        super(itemView, clickListener, baseActivity, isThisDetailScreen);
    }

    /**
     * Only the id of the passed post is used. The row is bound to the copy fetched from
     * postManager once its listener fires, if the row still shows that post.
     */
    public void bindFollowPostData(Post post){
        shownPostId = post.getId();
        postManager.getSinglePostValue(post.getId(), new OnPostChangedListener() {
            @Override
            public void onObjectChanged(Post obj) {
                if (obj.getId().equals(shownPostId)) {
                    bindData(obj);
                }
            }

            @Override
            public void onError(String errorText) {
                // On error the row keeps whatever it showed before. The failure is only logged.
                LogUtil.logError(TAG, "bindData", new RuntimeException(errorText));

            }
        });
    }
}

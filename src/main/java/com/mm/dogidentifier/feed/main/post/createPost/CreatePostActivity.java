package com.mm.dogidentifier.feed.main.post.createPost;

import android.view.Menu;
import android.view.MenuItem;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.main.post.BaseCreatePostActivity;
import com.mm.dogidentifier.feed.main.post.BaseCreatePostPresenter;
import com.mm.dogidentifier.feed.main.post.BaseCreatePostView;

/**
 * The "create post" screen: the post form, saved from the toolbar's post button.
 */
public class CreatePostActivity extends BaseCreatePostActivity<BaseCreatePostView, BaseCreatePostPresenter<BaseCreatePostView>> {

    @Override
    public BaseCreatePostPresenter<BaseCreatePostView> createPresenter() {
        return new BaseCreatePostPresenter<>(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_post_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.post) {
            presenter.doSavePost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

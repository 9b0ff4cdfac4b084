/*
 * Drives the paged, filtered news feed: a header row, post rows and a trailing loading row, all
 * held in the shared postList. Binding the last row asks for the next page, which is fetched
 * asynchronously for the current filter and appended. A pull to refresh resets to page one and
 * replaces the list. Row clicks arrive as positions in the MoPub ad-wrapped adapter and are mapped
 * back to postList indexes before the Callback is told. isLoading and isMoreDataAvailable gate
 * paging, so a bind does not start a new page while one is pending, and paging stops once a page
 * comes back empty.
 */
package com.mm.dogidentifier.feed.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.holders.HeaderViewHolder;
import com.mm.dogidentifier.feed.adapters.holders.LoadViewHolder;
import com.mm.dogidentifier.feed.adapters.holders.PostViewHolder;
import com.mm.dogidentifier.feed.controllers.LikeController;
import com.mm.dogidentifier.feed.enums.ItemType;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.utils.PreferencesUtil;
import com.mm.dogidentifier.feed.views.NewsFeedFragment;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.NetworkUtil;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PostsAdapter extends BasePostsAdapter {

    public static final String TAG = PostsAdapter.class.getSimpleName();

    /**
     * Set when a next-page request starts and cleared when a page is appended or found empty;
     * while it is set, binding the last row starts no further request.
     */
    private boolean isLoading = false;
    /**
     * Cleared once the server reports no posts or a later page adds nothing; nothing in this class
     * sets it back to true.
     */
    private boolean isMoreDataAvailable = true;
    /**
     * 1-based page counter: the first request uses 1, each load-more increments it before the
     * request, and a refresh sets it back to 1.
     */
    int pageNo = 1;

    private Callback callback;

    /**
     * Wraps this adapter to insert ads; the click handlers use it to turn on-screen positions into
     * postList indexes, so it must be set before any row can be clicked.
     */
    private MoPubRecyclerAdapter moPubRecylcerAdapter;


    private long lastLoadedItemCreatedDate;

    private SwipeRefreshLayout swipeContainer;
    private NewsFeedFragment mainNewsFeedFragment;
    private TrendingPostAdapter.OnItemClickListener onItemClickListener;
    private FilterManager filterManger;
    /**
     * Static, so all instances share it; the constructor and each refresh reset it, and the first
     * page re-adds the header whatever its value.
     */
    public static boolean isHeaderAdded;
    /**
     * Matched case-sensitively in loadNext against the known filter names to build the request.
     */
    String filter;
    InsectFilterAdapter.ClickListener clickListener;
    /**
     * Passed only to the header row; loadNext declares a local of the same name for its own
     * mapping.
     */
    private int filterPosition;

    public PostsAdapter(Activity activity, SwipeRefreshLayout swipeContainer,
                        NewsFeedFragment mainNewsFeedFragment,
                        TrendingPostAdapter.OnItemClickListener onItemClickListener,
                        FilterManager filterManger, String filter, InsectFilterAdapter.ClickListener clickListener,int filterPosition
    ) {
        super(activity);
        this.swipeContainer = swipeContainer;
        this.mainNewsFeedFragment = mainNewsFeedFragment;
        this.onItemClickListener = onItemClickListener;
        this.filterManger = filterManger;
        initRefreshLayout();
        // Row ids come from getItemId, a hash of each post's id, so RecyclerView can keep views
        // for posts that survive a notifyDataSetChanged.
        setHasStableIds(true);
        isHeaderAdded = false;
        this.filter = filter;
        this.clickListener = clickListener;
        this.filterPosition = filterPosition;
    }

    private void initRefreshLayout() {
        if (swipeContainer != null) {
            swipeContainer.setOnRefreshListener(this::onRefreshAction);
        }
    }

    public void onRefreshAction() {
        Log.d("_post", "***********************************");
        Log.d("_post", "onRefreshAction()");
        Log.d("_post", "***********************************");
        // Without a network, the refresh spinner is stopped and the list is left untouched, so the
        // user keeps the posts already shown.
        if (!NetworkUtil.isNetWorkAvailable(activity)) {
            swipeContainer.setRefreshing(false);
            mainNewsFeedFragment.showFloatButtonRelatedSnackBar(R.string.internet_connection_failed);

            return;
        }

        // The request is asynchronous, so the header flag and the selection below are reset before
        // its response arrives.
        this.pageNo = 1;
        loadFirstPage();
        isHeaderAdded = false;
        cleanSelectedPostInformation();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMoPubRecylcerAdapter(MoPubRecyclerAdapter moPubRecylcerAdapter) {
        this.moPubRecylcerAdapter = moPubRecylcerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // ITEM maps to a post row and LOAD to the spinner row; any other type gets the header
        // view, which receives the filter manager, the listeners and filterPosition.
        if (viewType == ItemType.ITEM.getTypeCode()) {
            return new PostViewHolder(inflater.inflate(R.layout.post_item_list_view, parent, false), createOnClickListener(), activity);
        } else if (viewType == ItemType.LOAD.getTypeCode()) {
            return new LoadViewHolder(inflater.inflate(R.layout.loading_view, parent, false));
        } else {
            return new HeaderViewHolder(inflater.inflate(R.layout.fragment_featured, parent, false),
                    activity, filterManger, onItemClickListener, callback, clickListener, filterPosition);
        }
    }

    /**
     * Each handler receives a position in the ad-wrapped list and maps it with getOriginalPosition
     * before looking up the post; for example, with one ad inserted above it, wrapped position 5
     * maps to post index 4.
     */
    private PostViewHolder.OnClickListener createOnClickListener() {
        return new PostViewHolder.OnClickListener() {
            @Override
            public void onItemClick(int selectedPostPosition, View view) {
                // The selection is recorded only when there is a callback to notify.
                if (callback != null) {
                    // Stored as a postList index, which removeSelectedPost and updateSelectedPost use.
                    PostsAdapter.this.selectedPostPosition = moPubRecylcerAdapter.getOriginalPosition(selectedPostPosition);
                    callback.onItemClick(getItemByPosition(PostsAdapter.this.selectedPostPosition), view);
                }
            }

            @Override
            public void onLikeClick(LikeController controller, int position) {
                // Likes are handled by the holder's LikeController directly, with no callback
                // involved.
                controller.handleLikeClickAction(getItemByPosition((moPubRecylcerAdapter.getOriginalPosition(position))));
            }

            @Override
            public void onAuthorClick(int position, View view) {
                if (callback != null) {
                    callback.onAuthorClick(getItemByPosition
                            (moPubRecylcerAdapter.getOriginalPosition(position)).getAuthorId(), view);
                }
            }

            @Override
            public void onAuthorNameClick(int position, View view) {
                if (callback != null) {
                    callback.onAuthorNameClick(getItemByPosition
                            (moPubRecylcerAdapter.getOriginalPosition(position)).getAuthorId(), view);
                }
            }

            @Override
            public void onShareClick(int position, View view) {
                callback.onShareClick(getItemByPosition(moPubRecylcerAdapter.getOriginalPosition(position)).getId(), view);
            }

            @Override
            public void onPostFollowClick(int position, TextView textView, CustomLinearLayout customLinearLayout) {
                callback.onPostFollowClick(getItemByPosition(moPubRecylcerAdapter.getOriginalPosition(position)).getId(),
                        textView, customLinearLayout);
            }

            @Override
            public void onFollowersCountClick(int position) {
                callback.onFollwersCount(getItemByPosition(moPubRecylcerAdapter.getOriginalPosition(position)).getId());
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the last row, for example index 10 of 11, triggers the next page when paging is
        // still open and no request is pending.
        if ((position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading)) {
            // The insert is posted to the window's handler so that it runs after the current
            // layout pass, because RecyclerView rejects adapter changes while it is binding.
            activity.getWindow().getDecorView().getHandler().post(() -> {
                // The network is checked again when the posted task runs; when offline, only a
                // snackbar shows and isLoading stays false, so the next bind of the last row tries
                // again.
                if (NetworkUtil.isNetWorkAvailable(App.getInstance())) {
                    isLoading = true;
                    // A LOAD row is appended as the spinner; hideProgress removes it when the page
                    // returns.
                    postList.add(new Post(ItemType.LOAD));
                    notifyItemInserted(postList.size() - 1);
                    // Incremented before the request, for example from 1 to 2, so loadNext asks
                    // for the following page.
                    pageNo++;
                    Log.d("_post", "Page: " + pageNo + " LOAD MORE ...!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    loadNext(pageNo, filter);
                } else {
                    mainNewsFeedFragment.showFloatButtonRelatedSnackBar(R.string.internet_connection_failed);

                }

            });

        }

        // Loading rows need no binding; row 0 is the header slot and every other row is treated as
        // a post.
        if (getItemViewType(position) != ItemType.LOAD.getTypeCode()) {
            if (position != 0)
                ((PostViewHolder) holder).bindData(postList.get(position));
            else {
                if (getItemViewType(position) == ItemType.HEADER.getTypeCode() && position == 0) {
                    ((HeaderViewHolder) holder).bindData();

                }
            }
        }
    }

    /**
     * Appends a page and clears isLoading, which reopens load-more from the next bind of the last
     * row.
     */
    private void addList(List<Post> items) {
        postList.addAll(items);

        notifyDataSetChanged();

        isLoading = false;
    }

    /**
     * Requests the current pageNo, which is 1 after construction or a refresh, and resets the
     * new-posts counter kept by PostManager.
     */
    public void loadFirstPage() {
        loadNext(pageNo, this.filter);
        PostManager.getInstance(mainNewsFeedFragment.getContext()).clearNewPostsCounter();
    }

    /**
     * Builds the filter query, sends it for the given page and merges the result into postList;
     * results are reported through onListLoadingFinished, or through onCanceled when the request
     * fails outright.
     */
    private void loadNext(int _currentPage, String filter) {
        // A missing network stops the request here only before the first successful load; once
        // posts have loaded, the request is still sent and a failure is handled in onFailure.
        if (!PreferencesUtil.isPostWasLoadedAtLeastOnce(mainNewsFeedFragment.getContext()) &&
                !NetworkUtil.isNetWorkAvailable(activity)) {
            mainNewsFeedFragment.showFloatButtonRelatedSnackBar(R.string.internet_connection_failed);
            hideProgress();
            callback.onListLoadingFinished();

            return;
        }
        String filterType = "all";
        String filterValue ="";
        // Two steps: the filter name maps to a position, then the position to the query. For
        // example, "butterfly" gives 2, then type "category" and value "butterfly", while "All"
        // gives 0, type "all" and value "all".
        int filterPosition = -1;
        switch (filter){
            case "All":
                filterPosition = 0;
                break;
            case "beetle":
                filterPosition = 1;
                break;
            case "butterfly":
                filterPosition = 2;
                break;
            case "insect":
                filterPosition = 3;
                break;
            case "spider":
                filterPosition = 4;
                break;


        }
        switch (filterPosition) {
            case 0:
                filterValue = "all";
                break;
            case 1:
                filterValue ="beetle".toLowerCase();
                filterType = "category";
                break;
            case 2:
                filterValue ="butterfly".toLowerCase();
                filterType = "category";
                break;
            case 3:
                filterValue ="insect".toLowerCase();
                filterType = "category";

                break;
            case 4:
                filterValue ="spider".toLowerCase();
                filterType = "category";

                break;
            default:
                // unknown filters are still sent as a category, with an empty value
                filterType = "category";
                break;

        }
        Log.d("_post", "========================================");
        Log.d("_post", "Get Filtered Posts ...");
        Log.d("_post", "Filter Type: " + filterType);
        Log.d("_post", "Filter Value: " + filterValue);
        Log.d("_post", "Limit: -1");
        Log.d("_post", "Page: " + pageNo);
        Call<ResponseBody> call = Common.getPostService().getFilteredPosts(
                filterType,
                filterValue,
                -1,
                _currentPage);
        // Retrofit delivers enqueue callbacks on the Android main thread, so the handlers below
        // can change postList and the views directly.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                Log.d("_post", "onResponse() {api/post/filterpost} with code: " + response.code());
                // Unsuccessful responses end the load; a pull asks again.
                if (!response.isSuccessful()) {
                    endLoading();
                    callback.onListLoadingFinished();
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body().string());
                    // getInt throws if total_posts is missing, which lands in the catch below and
                    // ends the load.
                    int total_posts = jsonObject.getInt("total_posts");
                    Log.d("_post", "Total Posts: " + total_posts);
                    // A first page with no posts still gets its header, so the filters stay. A
                    // later page with no posts ends the paging; when total_posts is 0 a toast
                    // says so.
                    if (total_posts > 0 || _currentPage == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("posts");
                        if (jsonArray != null) {
                            // Gson maps each JSON object to a Post. The copy into a LinkedList
                            // allows the header to be inserted at the front, which the fixed-size
                            // Arrays.asList view would reject.
                            Post[] posts = new Gson().fromJson(jsonArray.toString(), Post[].class);

                            List<Post> pagePosts = new LinkedList<>(Arrays.asList(posts));
                            // The header goes in on every first page, and on a later page only if
                            // none was added yet.
                            if (!isHeaderAdded || _currentPage == 1) {
                                pagePosts.add(0, new Post(ItemType.HEADER));
                                isHeaderAdded = true;
                            }
                            // A first page replaces the whole list, so a refresh shows only fresh
                            // posts.
                            if (_currentPage == 1) {
                                postList.clear();
                                notifyDataSetChanged();

                                swipeContainer.setRefreshing(false);
                            }
                            // Removes the LOAD row left by a load-more; on a first page the list
                            // was just cleared, so nothing is removed.
                            hideProgress();
                            // On a first page pagePosts holds at least the header, so this else is
                            // reached only by a later page with no posts, for example page 3
                            // returning an empty array, which closes paging.
                            if (!pagePosts.isEmpty()) {
                                addList(pagePosts);
                                swipeContainer.setRefreshing(false);
                                // Once this is set, later loads go to the server even when
                                // offline, because of the check at the start of loadNext.
                                if (!PreferencesUtil.isPostWasLoadedAtLeastOnce(App.getInstance())) {
                                    PreferencesUtil.setPostWasLoadedAtLeastOnce(App.getInstance(), true);
                                }
                            } else {
                                isLoading = false;
                                isMoreDataAvailable = false;
                            }
                            callback.onListLoadingFinished();
                        }
                    } else {
                        // Reached on a later page when the server reports no posts at all.
                        Toast.makeText(activity, activity.getString(R.string.no_post_message), Toast.LENGTH_SHORT).show();
                        hideProgress();
                        isLoading = false;
                        isMoreDataAvailable = false;
                        callback.onListLoadingFinished();
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    endLoading();
                    callback.onListLoadingFinished();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the load ends and the callback is told it was canceled; a
                // pull asks again.
                endLoading();
                callback.onCanceled("Canceled");
                Log.d("_post", "========================================");
                Log.d("_post", "Get all posts ...");
                Log.d("_post", "onFailure() {api/post/filterpost} with message: " + t.getMessage());
            }
        });
    }

    /**
     * Ends a load that brought no page: drops the loading row and the refresh spinner. isLoading
     * stays set, so the rebind that follows the row's removal does not ask again at once; a pull
     * does, and its first page clears the flag.
     */
    private void endLoading() {
        hideProgress();
        swipeContainer.setRefreshing(false);
    }

    /**
     * Removes the trailing LOAD row if there is one. For example, in a list of 11 with the spinner
     * at 10, removal leaves size 10, and notifyItemRemoved(10) names the old index.
     */
    private void hideProgress() {
        if (!postList.isEmpty()) {

            int itemViewType = getItemViewType(postList.size() - 1);
            if (itemViewType == ItemType.LOAD.getTypeCode()) {
                postList.remove(postList.size() - 1);
                notifyItemRemoved(postList.size());
            }
        }
    }

    /**
     * selectedPostPosition is the postList index recorded on item click.
     */
    public void removeSelectedPost() {
        postList.remove(selectedPostPosition);
        notifyItemRemoved(selectedPostPosition);
    }

    @Override
    public long getItemId(int position) {
        return getItemByPosition(position).getId().hashCode();
    }

    /**
     * Implemented by the feed's host: row clicks carry the post or its ids, and load results
     * arrive through onListLoadingFinished or onCanceled.
     */
    public interface Callback {

        void onItemClick(Post post, View v);

        void onAuthorClick(String authorId, View view);

        void onAuthorNameClick(String authorId, View view);

        void onListLoadingFinished();

        void onCanceled(String string);

        void onShareClick(String postId, View view);

        void onPostFollowClick(String postId, TextView view, CustomLinearLayout lyt_parent);

        void onFollwersCount(String postId);

        void onSeeAllClick(List<Post> postList, View view);
    }


}

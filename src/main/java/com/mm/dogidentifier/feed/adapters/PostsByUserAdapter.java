/*
 * Lists one user's posts, loaded in a single unpaged request and shown in full post rows.
 * loadPosts fetches the posts, replaces the list and then reports the count through CallBack. An
 * item click records the selected index, so removeSelectedPost can later drop that post and report
 * the new count. Positions from the holders are used as postList indexes without any mapping.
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

import com.google.gson.Gson;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.holders.PostViewHolder;
import com.mm.dogidentifier.feed.controllers.LikeController;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.views.customViews.CustomLinearLayout;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostsByUserAdapter extends BasePostsAdapter {

    public static final String TAG = PostsByUserAdapter.class.getSimpleName();

    private String userId;
    private CallBack callBack;


    /**
     * userId selects whose posts loadPosts requests.
     */
    public PostsByUserAdapter(Activity activity, String userId) {
        super(activity);
        this.userId = userId;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Every row is a post row; this adapter has no header or loading rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item_list_view,
                parent, false);
        return new PostViewHolder(v, createOnClickListener(), activity, true);
    }

    private PostViewHolder.OnClickListener createOnClickListener() {
        return new PostViewHolder.OnClickListener() {
            @Override
            public void onItemClick(int selectedPostPosition, View v) {
                if (callBack != null) {
                    // Recorded for removeSelectedPost, and only when a callBack is set.
                    PostsByUserAdapter.this.selectedPostPosition = selectedPostPosition;
                    callBack.onItemClick(getItemByPosition(selectedPostPosition), v);
                }
            }

            @Override
            public void onLikeClick(LikeController controller, int position) {
                controller.handleLikeClickAction(getItemByPosition(position));
            }

            @Override
            public void onAuthorClick(int position, View view) {

            }

            @Override
            public void onAuthorNameClick(int position, View view) {

            }

            // The share and follow handlers read postList directly and need callBack to be set.
            @Override
            public void onShareClick(int position, View v) {
                callBack.onShareClick(postList.get(position).getId(), v);

            }

            @Override
            public void onPostFollowClick(int position, TextView mTxtfollow, CustomLinearLayout follow_layout) {

                callBack.onFollowButtonClick(postList.get(position).getId(), mTxtfollow, follow_layout);

            }

            @Override
            public void onFollowersCountClick(int position) {
                callBack.onFollowersCountClick(postList.get(position).getId());

            }
        };
    }

    /**
     * Each holder is bound to the post at the same index, since the list holds posts only.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostViewHolder postHolder = (PostViewHolder) holder;
        postHolder.bindData(postList.get(position));
    }

    /**
     * Copies the given items into postList, so a fixed-size list from Arrays.asList can be passed
     * and removeSelectedPost can still remove from postList.
     */
    public void setList(List<Post> list) {
        postList.clear();
        postList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        postList.clear();
        notifyDataSetChanged();
    }

    /**
     * When offline, a toast shows and onPostLoadingCanceled is called without sending a request.
     */
    public void loadPosts() {
        if (!NetworkUtil.isNetWorkAvailable(activity)) {
            Toast.makeText(activity, "" + activity.getString(R.string.internet_connection_failed), Toast.LENGTH_SHORT).show();
            callBack.onPostLoadingCanceled();
            return;
        }

        final Call<ResponseBody> call = Common.getPostService().getPostsByUser(userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                Log.d("_profile", "========================================");
                Log.d("_profile", "Fetching user's post details for id ... " + userId);
                Log.d("_profile", "onResponse() {api/post/getposts} with code: " + response.code());
                // Unsuccessful responses and network failures are reported to callBack as a
                // canceled load, so the caller can end its progress.
                if (!response.isSuccessful()) {
                    callBack.onPostLoadingCanceled();
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body().string());
                    // A missing total_posts or an unreadable body throws into the catch below,
                    // which prints the stack trace.
                    int total_posts = jsonObject.getInt("total_posts");
                    Log.d("_profile", "Total Posts: " + total_posts);
                    // With posts, the list is replaced and the host gets the count, for example 7;
                    // with none, the host gets 0.
                    if (total_posts > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("posts");
                        if (jsonArray != null) {
                            List<Post> usersList = new ArrayList<>();
                            Gson gson = new Gson();
                            Post[] posts = gson.fromJson(jsonArray.toString(), Post[].class);
                            // Arrays.asList gives a fixed-size view over the parsed array, and
                            // setList copies it into postList.
                            usersList = Arrays.asList(posts);
                            setList(usersList);
                            callBack.onPostsListChanged(usersList.size());

                        }
                    } else {
                        callBack.onPostsListChanged(0);

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // A network failure is logged and reported as a canceled load.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.d("_profile", "========================================");
                Log.d("_profile", "Fetching user's post details for id ... " + userId);
                Log.d("_profile", "onFailure() {api/post/getposts} with message: " + t.getMessage());
                callBack.onPostLoadingCanceled();
            }
        });
    }

    /**
     * Removes the post at the index recorded on item click, for example index 2 of 5; the host is
     * told the new size, 4, before the row's removal is announced.
     */
    public void removeSelectedPost() {
        postList.remove(selectedPostPosition);
        callBack.onPostsListChanged(postList.size());
        notifyItemRemoved(selectedPostPosition);
    }

    /**
     * Implemented by the host of this list: clicks carry the post or its id, and load results
     * arrive as a count or a cancel.
     */
    public interface CallBack {
        void onItemClick(Post post, View view);

        void onPostsListChanged(int size);

        void onPostLoadingCanceled();

        void onFollowButtonClick(String postId, TextView textView, CustomLinearLayout customLinearLayout);

        void onFollowersCountClick(String postId);

        void onShareClick(String postId, View view);


    }
}

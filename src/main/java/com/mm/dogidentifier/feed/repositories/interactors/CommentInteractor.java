/*
 * Sends comment create, update and delete requests to a REST post service through Retrofit, and
 * reads comments and adjusts the comment counter in the Firebase Realtime Database through the
 * shared DatabaseHelper. Each REST method builds a JSON body keyed by the post id under "id" and
 * enqueues the call asynchronously. Each outcome, whether a 2xx response, a non-2xx response or a
 * network failure, ends in a single onTaskComplete call. The live comments listener is registered
 * with the helper's active listeners and also returned, so callers can detach it later. One shared
 * instance is created lazily and keeps the context and helper it was built with.
 */
package com.mm.dogidentifier.feed.repositories.interactors;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.feed.models.Comment;
import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnTaskCompleteListener;
import com.mm.dogidentifier.feed.utils.LogUtil;
import com.mm.dogidentifier.retrofit.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentInteractor {

    private static final String TAG = CommentInteractor.class.getSimpleName();

    /**
     * Created on the first getInstance call; the context passed on later calls is ignored, so the
     * first caller's context is the one kept.
     */
    private static CommentInteractor instance;

    private Context context;
    private DatabaseHelper databaseHelper;

    public static CommentInteractor getInstance(Context context) {
        if (instance == null) {
            instance = new CommentInteractor(context);
        }
        return instance;
    }

    private CommentInteractor(Context context) {
        this.context = context;

        // The same helper that getCommentsList registers its listeners with, so they can be
        // detached through it.
        databaseHelper = ApplicationHelper.getDatabaseHelper();
    }

    /**
     * Posts the comment with a client-side epoch-millisecond timestamp. The listener is called
     * with true on a 2xx response and with false on a non-2xx response or a network failure.
     */
    public void createComment(final String text, final String postId, final OnTaskCompleteListener onTaskCompleteListener){
        // The post id goes under "id", the key all three REST bodies in this class use for it.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", postId);
        jsonObject.addProperty("text", text);
        // Device-clock epoch milliseconds, so the stored date follows the phone's clock rather
        // than the server's.
        jsonObject.addProperty("createdDate", Calendar.getInstance().getTimeInMillis());

        Common.getPostService().commentOnPost(jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "adding comment on post ... " + postId);
                Log.d("_post", "onResponse() {api/post/comment} with code: " + response.code());
                // A non-2xx response is reported to the listener as a failure.
                if (!response.isSuccessful()) {
                    // The listener is called without a null check here and in the other REST
                    // callbacks, so it must be non-null, unlike in decrementCommentsCount.
                    onTaskCompleteListener.onTaskComplete(false);
                } else {
                    Log.d("_post", "comment success ...");
                    onTaskCompleteListener.onTaskComplete(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "adding comment on post ...");
                Log.d("_post", "onFailure() {api/post/comment} with message: " + t.getMessage());
                onTaskCompleteListener.onTaskComplete(false);
            }
        });
    }

    /**
     * Sends commentId, text and the post id under "id"; the listener follows the same rules as
     * createComment.
     */
    public void updateComment(final String commentId, final String text, final String postId, final OnTaskCompleteListener onTaskCompleteListener) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("commentId", commentId);
        jsonObject.addProperty("text", text);
        jsonObject.addProperty("id", postId);
        Common.getPostService().updateCommentOnPost(jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "update comment on post ... " + postId);
                Log.d("_post", "onResponse() {api/post/updatecomment} with code: " + response.code());
                if (!response.isSuccessful()) {
                    onTaskCompleteListener.onTaskComplete(false);
                } else {
                    Log.d("_post", "update comment success ...");
                    onTaskCompleteListener.onTaskComplete(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "update comment on post ...");
                Log.d("_post", "onFailure() {api/post/updatecomment} with message: " + t.getMessage());
                onTaskCompleteListener.onTaskComplete(false);
            }
        });
    }

    public void decrementCommentsCount(String postId, final OnTaskCompleteListener onTaskCompleteListener) {
        // The path is built by string concatenation, so postId must be a single key with no "/" in
        // it, or the counter of a different node is changed.
        DatabaseReference globalPostRef = databaseHelper.getDatabaseReference().child("posts/" + postId + "/commentsCount");
        globalPostRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // The transaction handler can run more than once, first against the locally cached
                // value (possibly null) and again with the server value if the write conflicts.
                Integer commentsCount = mutableData.getValue(Integer.class);
                // A missing or non-positive count is committed unchanged, so the counter never
                // goes below zero: 3 becomes 2, but 0 stays 0 and null stays absent.
                if (commentsCount == null || commentsCount < 1) {
                    return Transaction.success(mutableData);
                }
                mutableData.setValue(commentsCount - 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // Transaction completed
                LogUtil.logInfo(TAG, "Updating comments count transaction is completed.");
                // Reports false when databaseError is set or the transaction did not commit.
                if (onTaskCompleteListener != null) {
                    onTaskCompleteListener.onTaskComplete(databaseError == null && committed);
                }
            }
        });
    }

    /**
     * The listener is called with true on success and with false on a non-2xx response or a
     * network failure.
     */
    public void removeComment(final String commentId, final String postId, final OnTaskCompleteListener onTaskCompleteListener) {
        // Deleting through the service does not touch posts/<postId>/commentsCount;
        // decrementCommentsCount adjusts that counter in a separate call.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("commentId", commentId);
        jsonObject.addProperty("id", postId);
        Common.getPostService().deleteCommentOnPost(jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "Deleting Comment ...");
                Log.d("_post", "Comment Id: " + commentId);
                Log.d("_post", "Post Id: " + postId);
                Log.d("_post", "onResponse() {api/post/deletecomment} with code: " + response.code());
                if (!response.isSuccessful()) {
                    onTaskCompleteListener.onTaskComplete(false);
                } else {
                    onTaskCompleteListener.onTaskComplete(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "Deleting Comment ...");
                Log.d("_post", "onFailure() {api/post/deletecomment} with message: " + t.getMessage());
                onTaskCompleteListener.onTaskComplete(false);
            }
        });
    }

    public ValueEventListener getCommentsList(final String postId, final OnDataChangedListener<Comment> onDataChangedListener) {
        // Listens on post-comments/<postId>, a node whose children are the comment records of that
        // post.
        DatabaseReference reference = databaseHelper.getDatabaseReference().child("post-comments").child(postId);
        ValueEventListener valueEventListener = reference
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each data change rebuilds the whole list from the snapshot rather than
                        // patching the previous one, so the listener always receives the full
                        // current set.
                        List<Comment> comments = new ArrayList<>();

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // Each child is mapped to Comment by the database's bean mapping, so
                            // child field names must match Comment's properties.
                            comments.add(postSnapshot.getValue(Comment.class));
                        }

                        // Newest first: comparing o2 against o1 puts createdDate 200 ahead of 100.
                        Collections.sort(comments, (o1, o2) -> Long.valueOf(o2.getCreatedDate()).compareTo(o1.getCreatedDate()));
                        onDataChangedListener.onListChanged(comments);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Cancellation is only logged; onDataChangedListener is not called, so the
                        // caller sees no update and no error.
                        LogUtil.logError(TAG, "getCommentsList(), onCancelled",
                                new Exception(databaseError.getMessage()));
                    }
                });
        // Registering with the helper lets it remove this listener from the reference later; the
        // same listener is also returned to the caller.
        databaseHelper.addActiveListener(valueEventListener, reference);
        return valueEventListener;
    }

    /**
     * Removes every comment of the post at once by deleting the whole post-comments/<postId> node;
     * the returned Task reports when the delete finishes.
     */
    public Task<Void> removeCommentsByPost(String postId) {
        return databaseHelper.getDatabaseReference().child("post-comments").child(postId).removeValue();
    }
}

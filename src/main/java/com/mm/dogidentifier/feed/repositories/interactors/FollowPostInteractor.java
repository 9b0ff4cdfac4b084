/*
 * Stores and reads follow records linking a user to a post in a Firestore collection reached
 * through the shared DatabaseHelper, and asks the backend to subscribe to notifications for a
 * post. One instance is shared app-wide through getInstance. Every Firestore call is asynchronous,
 * so results reach only the caller's listener. That listener must check whether the task succeeded
 * and, for lookups, whether the document exists.
 */
package com.mm.dogidentifier.feed.repositories.interactors;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.FollowedPost;
import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;
import com.mm.dogidentifier.retrofit.Common;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowPostInteractor {
    private static final String TAG = "FollowPostInteractor";
    private Context context;
    private DatabaseHelper databaseHelper;

    private static FollowPostInteractor instance = null;

    /**
     * The first caller's context is kept; later calls return that same instance and ignore their
     * argument.
     */
    public static FollowPostInteractor getInstance(Context context) {
        if (instance == null) {
            instance = new FollowPostInteractor(context);
        }
        return instance;
    }

    private FollowPostInteractor(Context context) {
        this.context = context;
        this.databaseHelper = ApplicationHelper.getDatabaseHelper();
    }

    /**
     * Stores a followed post document, keyed by post id and user id
     */
    public void addFollowedPost(FollowedPost followedPost, OnCompleteListener<Void> listener) {
        // The document id is the post id followed directly by the user id, so post "p1" followed
        // by user "u9" is stored at "p1u9". Following the same post twice overwrites that document
        // instead of creating a duplicate.
        DocumentReference followedPostUserDocRef = databaseHelper
                .getFollowedPostDocumentRef(followedPost.getPostId() + followedPost.getUserId());
        followedPostUserDocRef.set(followedPost.toMap())
                .addOnCompleteListener(listener);
    }

    /**
     * Queries all the followed posts of the user.
     * Returns QuerySnapshot containing documents of FollowedPost class
     */
    public void getFollowedPostsByUser(String userId, OnCompleteListener<QuerySnapshot> listener) {
        // Matches on the userId field stored in each record, so it returns the records of every
        // post this user follows.
        Query query = databaseHelper
                .getFollowedPostCollectionRef()
                .whereEqualTo("userId", userId);

        query.orderBy("serverTimestamp", Query.Direction.DESCENDING);

        query
                .get()
                .addOnCompleteListener(listener);
    }

    /**Queries all the users/followers following the post.
     * Returns QuerySnapshot containing documents of FollowedPost class
     */
    public void getPostFollowers(String postId, OnCompleteListener<QuerySnapshot> listener) {
        // Filters on the postId field, giving one document per user who follows the post.
        databaseHelper.getFollowedPostCollectionRef()
                .whereEqualTo("postId", postId)
                .get()
                .addOnCompleteListener(listener);
    }

    /**
     * documentId must be the same postId-plus-userId concatenation used in addFollowedPost, or the
     * delete targets a different document.
     */
    public void removeFollowedPost(String documentId, OnCompleteListener<Void> callback) {
        DocumentReference followedPostDocRef = databaseHelper.getFollowedPostDocumentRef(documentId);

        followedPostDocRef.delete().addOnCompleteListener(callback);
    }

    /**
     * The listener reads existence from the snapshot: a missing document means the post is not
     * followed, and the task still completes successfully.
     */
    public void isPostFollowed(String documentId, OnCompleteListener<DocumentSnapshot> listener) {
        DocumentReference followedPostDocRef = databaseHelper.getFollowedPostDocumentRef(documentId);

        followedPostDocRef.get().addOnCompleteListener(listener);
    }

    public void subscribePostNotification(String postId) {
        Log.d("_post", "Post Id: " + postId);
        // The backend receives a body of the form {"id": postId}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", postId);

        Common.getPostService()
                .subscribePostNotifications(jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx reply returns silently, with no toast and no log.
                        if (!response.isSuccessful()) return;

                        Log.d("_post", "Subscribe Post Notification success");
                        // The confirmation uses the application instance from App, not the context
                        // held by this interactor.
                        Toast.makeText(
                                App.getInstance(),
                                App.getInstance().getString(R.string.notificationOn),
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures are only logged; the user sees no
                        // message.
                        Log.d("_post", "Subscribe Post Notification failed");
                        Log.d("_post", String.valueOf(t.getMessage()));
                    }
                });
    }
}

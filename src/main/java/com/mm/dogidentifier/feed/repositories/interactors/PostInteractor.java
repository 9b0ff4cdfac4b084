/*
 * Reads, writes and deletes feed posts and their likes through two back ends: a Firebase Realtime
 * Database under the posts and post-likes nodes, and a REST post service reached through
 * Common.getPostService(). Database reads build a Query, then either run it once or keep a
 * listener attached, and turn the raw snapshot map into Post objects through parsePostList, which
 * drops invalid or complained posts and sorts newest first. REST calls send multipart or JSON
 * bodies; their callbacks either only log the status code or parse a posts array with Gson and
 * hand it to a listener. Callers reach one shared instance through getInstance, and the long-lived
 * listeners from getPost, hasCurrentUserLike and getLikesCount are registered with the
 * DatabaseHelper.
 */
package com.mm.dogidentifier.feed.repositories.interactors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Like;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.PostListResult;
import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnCountChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnObjectExistListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostCreatedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostListChangedListener;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnTaskCompleteListener;
import com.mm.dogidentifier.feed.utils.LogUtil;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.FileUtilHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostInteractor {

    private static final String TAG = PostInteractor.class.getSimpleName();
    /**
     * Taken from ApplicationHelper once, at construction; supplies the database root, the storage
     * references and the registry that active listeners are added to.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Context from the first getInstance call; this class uses it only to look up error message
     * strings.
     */
    private Context context;
    /**
     * Shared result slot: getPostListOfDay's database callback replaces it and that method returns
     * it, so every caller of the single instance sees the same list object.
     */
    List<Post> list = new ArrayList<>();

    private PostInteractor(Context context) {
        this.context = context;
        this.databaseHelper = ApplicationHelper.getDatabaseHelper();

    }

    private static PostInteractor instance;

    /**
     * Lazily creates the one instance. The context passed on the first call is kept for the
     * instance's lifetime, and the context argument of every later call is ignored.
     */
    public static PostInteractor getInstance(Context context) {
        if(instance == null) {
            instance = new PostInteractor(context);
        }
        return instance;
    }

    /**
     * push() creates a new, time-ordered unique key under posts on the client without writing
     * anything, so an id can be put on a Post before the post is saved.
     */
    public String generatePostId() {
        return databaseHelper.getDatabaseReference().child("posts").push().getKey();
    }


    /**
     * Sends the post's text fields, identified by post.getId(), to updatePostWithoutImage. No
     * image part is sent and no caller is told the outcome; the callbacks only log the status or
     * error.
     */
    public void createOrUpdatePost(Post post) {
        try {
            // Dates and coordinates are sent as their decimal strings. A null string field makes
            // RequestBody.create throw; the catch at the end prints it, and the request is then
            // never sent.
            RequestBody createdDate = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(post.getCreatedDate()));
            RequestBody author_id = RequestBody.create(MediaType.parse("text/plain"), post.getAuthorId());
            RequestBody title = RequestBody.create(MediaType.parse("text/plain"), post.getTitle());
            RequestBody description = RequestBody.create(MediaType.parse("text/plain"), post.getDescription());
            RequestBody filter = RequestBody.create(MediaType.parse("text/plain"), post.getFilter());
            RequestBody sub_filter_image_name = RequestBody.create(MediaType.parse("text/plain"), post.getSubFilterImageName());
            RequestBody lng = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(post.getLng()));
            RequestBody lat = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(post.getLat()));
            RequestBody location = RequestBody.create(MediaType.parse("text/plain"), post.getLocation());
            RequestBody country = RequestBody.create(MediaType.parse("text/plain"), post.getCountry());
            RequestBody id = RequestBody.create(MediaType.parse("text/plain"), post.getId());

            // Unlike createOrUpdatePostWithImage with isUpdate set, this call carries no file or
            // file name part, only the id and the text fields.
            Call<Post> postCall = (Common.getPostService().updatePostWithoutImage(
                    id,
                    createdDate,
                    author_id,
                    title,
                    description,
                    filter,
                    sub_filter_image_name,
                    lat,
                    lng,
                    location,
                    country));

            postCall.enqueue(new Callback<Post>() {
                @Override
                public void onResponse(Call<Post> call, Response<Post> response) {
                    // Both branches only log the status code, so a rejected update and an accepted
                    // one look the same to the caller.
                    if (!response.isSuccessful()) {
                        Log.d("_post", "========================================");
                        Log.d("_post", "Creating new Post with Image ...");
                        Log.d("_profile", "onResponse() {api/post/createimagepost} with code: " + response.code());
                        return;
                    }
                    Log.d("_post", "========================================");
                    Log.d("_post", "Creating new Post with Image ...");
                    Log.d("_profile", "onResponse() {api/post/createimagepost} with code: " + response.code());

                }

                @Override
                public void onFailure(Call<Post> call, Throwable t) {
                    Log.d("_post", "========================================");
                    Log.d("_post", "Creating new Post with Image ...");
                    Log.d("_post", "onFailure() {api/post/createimagepost} with message: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the post node straight from the realtime database and returns the Firebase Task for
     * completion handling. Likes and comments are handled separately by
     * removeObjectsRelatedToPost, and the overload that takes a listener deletes through the REST
     * service instead.
     */
    public Task<Void> removePost(Post post) {
        return databaseHelper.getDatabaseReference().child("posts").child(post.getId()).removeValue();
    }

    /**
     * Sends the post id as a JSON body {"id": postId} to updateWatchersCount. The outcome is only
     * logged, so callers get no result.
     */
    public void incrementWatchersCount(final String postId) {

        JsonObject object = new JsonObject();
        object.addProperty("id", postId);

        Common.getPostService().updateWatchersCount(object).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                if (!response.isSuccessful()) {
                    Log.d("_post", "========================================");
                    Log.d("_post", "Updating Watcher's Count ...");
                    Log.d("_profile", "onResponse() {api/post/createimagepost} with code: " + response.code());
                    return;
                }
                Log.d("_post", "========================================");
                Log.d("_post", "Updating Watcher's Count ...");
                Log.d("_profile", "onResponse() {api/post/createimagepost} with code: " + response.code());

            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "Updating Watcher's Count ...");
                Log.d("_post", "onFailure() {api/post/createimagepost} with message: " + t.getMessage());
            }
        });
    }

    /**
     * Reads one set of posts once and hands a PostListResult to the listener. The All filter pages
     * by createdDate, using lastItemCreatedDate as a cursor; the other four names select every
     * post whose filter field equals that name and ignore the cursor.
     */
    public void getPostList(OnPostListChangedListener<Post> onDataChangedListener, long lastItemCreatedDate, String filter) {
        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = null;

        // Only these five strings assign queryRef, so filter must be one of them.
        switch (filter) {
            case "All":
                // First page: a cursor of 0 means none is set, so the 25 posts with the highest
                // createdDate are fetched.
                if (lastItemCreatedDate == 0) {
                    queryRef = reference.limitToLast(25)
                            .orderByChild("createdDate");
                } else {
                    // Later pages: endAt caps createdDate at the cursor. Example: a cursor of 999
                    // returns the 25 newest posts created at or before 999. The retry below passes
                    // the oldest date seen minus one, so the boundary post is not fetched again.
                    queryRef = reference.limitToLast(25)
                            .endAt(lastItemCreatedDate)
                            .orderByChild("createdDate");
                }
                break;
            case "beetle":
                queryRef = reference.orderByChild("filter")
                        .equalTo("beetle");
                break;
            case "butterfly":
                queryRef = reference.orderByChild("filter")
                        .equalTo("butterfly");
                break;
            case "insect":
                queryRef = reference.orderByChild("filter")
                        .equalTo("insect");
                break;
            case "spider":
                queryRef = reference.orderByChild("filter")
                        .equalTo("spider");
                break;
        }

        // keepSynced keeps this query's data mirrored in the local cache and refreshed, so later
        // reads of the same query can be answered from the local copy.
        queryRef.keepSynced(true);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The snapshot is read as a map from post key to that post's fields; it is null
                // when nothing matched.
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                PostListResult postListResult = parsePostList(value);
                // A full page of 25 nodes can be all invalid or complained, which leaves no
                // visible posts while moreDataAvailable is still true. Example: 25 complained
                // posts whose oldest createdDate is 1000 give an empty list and a cursor of 1000,
                // so the query runs again with endAt 999. For the All filter this repeats until a
                // page has visible posts or holds fewer than 25 nodes.
                if (postListResult.getPosts().isEmpty() && postListResult.isMoreDataAvailable()) {
                    // The recursive call reuses the same listener, so the caller still gets
                    // exactly one onListChanged for the page it asked for.
                    getPostList(onDataChangedListener, postListResult.getLastItemCreatedDate() - 1, filter);
                } else {
                    // parsePostList runs a second time on the same map here. The listener receives
                    // the posts, the cursor for the next page and the more-data flag together.
                    onDataChangedListener.onListChanged(parsePostList(value));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "getPostList(), onCancelled", new Exception(databaseError.getMessage()));
                // A cancelled read, such as one refused by the database rules, is logged, and the
                // listener gets the permission-denied message text instead of a result.
                onDataChangedListener.onCanceled(context.getString(R.string.permission_denied_error));
            }
        });
    }


    /**
     * Reads, once, every post whose createdDate lies between startDate and endDate, both bounds
     * included.
     */
    public void getPostListByDate(OnPostListChangedListener<Post> onDataChangedListener,
                                  long startDate, long endDate) {


        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = reference.orderByChild("createdDate")
                .startAt(startDate)
                .endAt(endDate);

        queryRef.keepSynced(true);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                PostListResult postListResult = parsePostList(value);
                // The listener is called only when some post survived parsing or fewer than 25
                // nodes matched. A range of exactly 25 nodes that are all invalid or complained
                // produces no call, and a cancelled read is silent as well.
                if (!postListResult.getPosts().isEmpty() || !postListResult.isMoreDataAvailable()) {
                    onDataChangedListener.onListChanged(parsePostList(value));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /*
     * Get Posts in Feed by Filter.
     */
    public void getPostListByFilter(final OnPostListChangedListener<Post> onDataChangedListener,
                                    String filterValue,
                                    String filterType) {

        Log.d("_location", "filterType: " + filterType);
        Log.d("_location", "filterValue: " + filterValue);

        // Asks the REST filter endpoint for posts where filterType matches filterValue, using the
        // same fixed numeric arguments as getPostsListByCityCountry and searchPostsByTitle. Note
        // that the parameter order here is value, then type.
        Common.getPostService().getFilteredPosts(
                filterType,
                filterValue,
                -1,
                1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_location", "onResponse() {api/post/filterpost} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                try {

                    List<Post> posts = new ArrayList<>();
                    // The body is parsed as one JSON object holding total_posts and, when that is
                    // positive, a posts array. body().string() consumes the stream, so the body
                    // can be read only once.
                    JSONObject resp = new JSONObject(response.body().string());
                    int total_posts = resp.getInt("total_posts");
                    Log.d("_location", "Total Posts: " + total_posts);

                    // When total_posts is 0 or less, or the status is not a success, onSuccess is
                    // never called, so the caller gets no signal for an empty result.
                    if (total_posts > 0) {
                        JSONArray jsonArray = resp.getJSONArray("posts");
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            // Gson maps each array element onto Post by field name. Arrays.asList
                            // then wraps the array in a fixed-size list, so the listener can read
                            // or replace items, but adding or removing throws
                            // UnsupportedOperationException.
                            Post[] mData = gson.fromJson(jsonArray.toString(), Post[].class);
                            posts = Arrays.asList(mData);
                            onDataChangedListener.onSuccess(posts);
                        }
                    }

                } catch (JSONException | IOException e) {
                    // A malformed body, a missing total_posts or posts key, or a read error lands
                    // here. It is printed, and the listener is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_location", "========================================");
                Log.d("_location", "onFailure() {api/post/filterpost} with message: " + t.getMessage());
            }
        });

    }

    /**
     * Runs the same createdDate range query as getPostListByDate, but stores the parsed posts in
     * the shared list field instead of calling a listener.
     */
    public List<Post> getPostListOfDay(long startDate,
                                       long endDate) {

        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = reference.orderByChild("createdDate")
                .startAt(startDate)
                .endAt(endDate);
        queryRef.keepSynced(true);
        // The single-value listener is invoked by Firebase on a later callback, not inside this
        // call.
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                PostListResult postListResult = parsePostList(value);
                if (!postListResult.getPosts().isEmpty() || !postListResult.isMoreDataAvailable()) {
                    // Replaces the shared field with this query's newest-first posts, under the
                    // same rule as getPostListByDate: some post survived, or fewer than 25 nodes
                    // matched. Because one instance serves every caller, the query that finishes
                    // last decides the contents.
                    list = parsePostList(value).getPosts();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Returns the field as it stands when this line runs: the list from whichever query
        // callback last completed, or the initial empty list if none has completed yet.
        if (list != null) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Loads every post whose authorId equals authorId in one read, with no page limit, and passes
     * the newest-first posts straight to onListChanged. Posts that parsePostList drops never reach
     * the caller, and a cancelled read is only logged.
     */
    public void getPostListByUser(final OnDataChangedListener<Post> onDataChangedListener, String authorId) {
        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = reference.orderByChild("authorId")
                .equalTo(authorId);

        queryRef.keepSynced(true);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                PostListResult postListResult = parsePostList(value);
                // Only the post list is passed on; the cursor and more-data flag from
                // parsePostList are not used for this query.
                onDataChangedListener.onListChanged(postListResult.getPosts());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "getPostListByUser(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });
    }

    /**
     * Same single read as getPostListByUser, but matching the country field exactly, so the string
     * must equal the stored country value, case included.
     */
    public void getPostListByCountry(final OnDataChangedListener<Post> onDataChangedListener, String country) {
        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = reference.orderByChild("country")
                .equalTo(country);

        queryRef.keepSynced(true);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                PostListResult postListResult = parsePostList(value);
                onDataChangedListener.onListChanged(postListResult.getPosts());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "getPostListByUser(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });

    }

    /**
     * Same server filter as getPostListByFilter, but it delivers through onListChanged, an empty
     * list too.
     */
    public void getPostsListByCityCountry(final OnDataChangedListener<Post> onDataChangeListener,
                                          String filterType,
                                          String filterValue) {

        // Parameter order here is filterType, then filterValue, the reverse of
        // getPostListByFilter.
        Log.d("_location", "filterType: " + filterType);
        Log.d("_location", "filterValue: " + filterValue);

        Common.getPostService().getFilteredPosts(
                filterType,
                filterValue,
                -1,
                1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_location", "========================================");
                Log.d("_location", "onResponse() {api/post/filterpost} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                try {

                    List<Post> posts = new ArrayList<>();
                    JSONObject resp = new JSONObject(response.body().string());
                    int total_posts = resp.getInt("total_posts");
                    Log.d("_location", "Total Posts: " + total_posts);

                    if (total_posts > 0) {
                        JSONArray jsonArray = resp.getJSONArray("posts");
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            Post[] mData = gson.fromJson(jsonArray.toString(), Post[].class);
                            posts = Arrays.asList(mData);
                        }
                    }
                    // When total_posts is 0, posts is still the empty ArrayList created above, so
                    // the listener receives an empty, mutable list. A filled result is the
                    // fixed-size list from Arrays.asList.
                    onDataChangeListener.onListChanged(posts);

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_location", "========================================");
                Log.d("_location", "onFailure() {api/post/filterpost} with message: " + t.getMessage());
            }
        });

    }

    /**
     * Same single read as getPostListByUser, matching posts whose dogId field equals dogId.
     */
    public void getPostListByDog(final OnDataChangedListener<Post> onDataChangedListener, String dogId) {
        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = reference.orderByChild("dogId")
                .equalTo(dogId);

        queryRef.keepSynced(true);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                PostListResult postListResult = parsePostList(value);
                onDataChangedListener.onListChanged(postListResult.getPosts());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "getPostListByDog(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });
    }

    /**
     * Keeps a live listener on posts/<id>, so the callback runs once with the current data and
     * again after each change to that node, until it is removed with the returned listener.
     */
    public ValueEventListener getPost(final String id, final OnPostChangedListener listener) {
        DatabaseReference ref = databaseHelper.getDatabaseReference().child("posts").child(id);
        ValueEventListener valueEventListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A deleted or never-created post gives a null value, and the listener then
                // receives null rather than an error.
                if (snapshot.getValue() != null) {
                    // A node missing one of the keys required by isPostValid is reported through
                    // onError with the general post error text instead of being converted.
                    if (isPostValid((Map<String, Object>) snapshot.getValue())) {
                        // Unlike parsePostList, this converts the whole node with the database
                        // mapper, so fields are bound onto Post by name and complained posts are
                        // returned too.
                        Post post = snapshot.getValue(Post.class);
                        if (post != null) {
                            // The database key is not part of the stored fields, so the id is set
                            // from the path argument.
                            post.setId(id);
                        }
                        listener.onObjectChanged(post);
                    } else {
                        listener.onError(String.format(context.getString(R.string.error_general_post)));
                    }
                } else {
                    listener.onObjectChanged(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "getPost(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });
        databaseHelper.addActiveListener(valueEventListener, ref);
        return valueEventListener;
    }

    /**
     * Fetches one post from the REST service once. A non-success status returns silently, without
     * onError; only a transport or conversion failure reaches onError.
     */
    public void getSinglePost(final String id, final OnPostChangedListener listener) {

        Common.getPostService()
                .getPostsById(id).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                // On success the body is used directly, so it is expected to be non-null. The id
                // from the argument then overwrites whatever id the body carries.
                Post post = response.body();
                post.setId(id);
                listener.onObjectChanged(post);
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                listener.onError(String.format(context.getString(R.string.error_general_post)));

            }
        });
    }

    /**
     * Converts a snapshot map of post key to post fields into a PostListResult. Example: five
     * child nodes, one missing title and one with hasComplain true, yield three posts. The oldest
     * createdDate among the four valid nodes becomes the cursor, and moreDataAvailable is false
     * because 5 is not 25.
     */
    private PostListResult parsePostList(Map<String, Object> data) {
        PostListResult postResult = new PostListResult();

        List<Post> postList = new ArrayList<>();
        long lastItemCreatedDate = 0;

        // When data is null, as for a query with no matches, none of the setters run and the
        // result keeps PostListResult's initial values.
        if (data != null) {
            // The 25 matches limitToLast(25) in getPostList. It counts raw child nodes, invalid
            // and complained ones included, so a full page reports more data even when few posts
            // survive.
            boolean moreDataAvailable = 25 == data.size();

            for (String key : data.keySet()) {
                Object newValue = data.get(key);
                // Child values that are not maps are skipped and do not affect the cursor.
                if (newValue instanceof Map) {

                    Map<String, Object> postMap = ((Map<String, Object>) newValue);
                    if (!isPostValid(postMap)) {
                        // post is invalid or corrupted, skipping
                        LogUtil.logDebug(TAG, "Invalid post, id: " + key);
                        continue;
                    }
                    // When present, hasComplain must be stored as a boolean; any other type fails
                    // the cast with ClassCastException.
                    boolean hasComplain = postMap.containsKey("hasComplain") && (boolean) postMap.get("hasComplain");
                    // createdDate is read without a check: a missing value unboxes null and throws
                    // NullPointerException. A whole number stored in the database arrives as Long,
                    // which this cast expects.
                    long createdDate = (long) postMap.get("createdDate");
                    // Tracks the smallest createdDate, complained posts included, so paging in
                    // getPostList moves past them. Example: dates 500, 300 and 400 leave 300. A
                    // stored 0 is treated as unset and replaced by the next value.
                    if (lastItemCreatedDate == 0 || lastItemCreatedDate > createdDate) {
                        lastItemCreatedDate = createdDate;
                    }

                    // Posts flagged through addComplainToPost are left out of the result but still
                    // count toward the cursor above.
                    if (!hasComplain) {
                        Post post = new Post();
                        post.setId(key);
                        post.setTitle((String) postMap.get("title"));
                        post.setDescription((String) postMap.get("description"));
                        post.setImageTitle((String) postMap.get("imageTitle"));
                        post.setImagePath((String) postMap.get("imagePath"));
                        post.setAuthorId((String) postMap.get("authorId"));
                        post.setFilter((String) postMap.get("filter"));
                        // Coordinates are copied only when lat arrives as a Double. A whole-number
                        // lat arrives as Long, and then both coordinates keep their Post defaults.
                        // When lat is a Double, lng is cast to double as well.
                        if (postMap.get("lat") instanceof Double) {
                            double lat = (double) postMap.get("lat");
                            double lng = (double) postMap.get("lng");
                            post.setLat(lat);
                            post.setLng(lng);
                        }
                        post.setLocation((String) postMap.get("location"));
                        post.setSubFilterImageName((String) postMap.get("subFilterImageName"));
                        post.setCreatedDate(createdDate);
                        // The three counts are optional; when missing, the Post keeps its default.
                        // When present they must be whole numbers, which arrive as Long.
                        if (postMap.containsKey("commentsCount")) {
                            post.setCommentsCount((long) postMap.get("commentsCount"));
                        }
                        if (postMap.containsKey("likesCount")) {
                            post.setLikesCount((long) postMap.get("likesCount"));
                        }
                        if (postMap.containsKey("watchersCount")) {
                            post.setWatchersCount((long) postMap.get("watchersCount"));
                        }
                        postList.add(post);
                    }
                }
            }
            // Sorts newest first, so the map's iteration order does not matter. Example: dates
            // 300, 100 and 200 end up as 300, 200, 100.
            Collections.sort(postList, (left, right) -> Long.valueOf(right.getCreatedDate()).compareTo(left.getCreatedDate()));
            postResult.setPosts(postList);
            postResult.setLastItemCreatedDate(lastItemCreatedDate);
            postResult.setMoreDataAvailable(moreDataAvailable);
        }
        return postResult;
    }

    /**
     * A post counts as valid when its map contains the title, description, imageTitle and authorId
     * keys. Only their presence is checked, not their values, and imagePath and the counts are not
     * required.
     */
    private boolean isPostValid(Map<String, Object> post) {
        return post.containsKey("title") &&
                post.containsKey("description") &&
                post.containsKey("imageTitle") &&
                post.containsKey("authorId") &&
                post.containsKey("description");
    }

    /**
     * Flags the post by writing hasComplain true. parsePostList then leaves it out of every list
     * it builds, while getPost still returns it.
     */
    public void addComplainToPost(Post post) {
        databaseHelper.getDatabaseReference().child("posts").child(post.getId()).child("hasComplain").setValue(true);
    }

    /**
     * Reports once whether the node posts/<postId> exists. A cancelled read is only logged, and
     * then the listener is never called.
     */
    public void isPostExistSingleValue(String postId, OnObjectExistListener<Post> listener) {
        databaseHelper.getDatabaseReference().child("posts")
                .child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.onDataChanged(snapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "isPostExistSingleValue(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });
    }

    /**
     * Registers this device for messages on the postsTopic Firebase Cloud Messaging topic; the
     * returned Task is not observed.
     */
    public void subscribeToNewPosts() {
        FirebaseMessaging.getInstance().subscribeToTopic("postsTopic");
    }

    /*
     * Delete the Post on the server.
     */
    public void removePost(final Post post, final OnTaskCompleteListener onTaskCompleteListener) {

        // The delete endpoint identifies the post by a JSON body {"id": ...}.
        JsonObject object = new JsonObject();
        object.addProperty("id", post.getId());

        Common.getPostService().deletePost(object).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "Deleting post: " + post.getId());
                Log.d("_post", "onResponse(): {api/post/deletepost} " + response.code());
                // On a non-success status the listener is not called at all; only a transport
                // failure reports false, in onFailure below.
                if (!response.isSuccessful()) {
                    return;
                }
                onTaskCompleteListener.onTaskComplete(true);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onTaskCompleteListener.onTaskComplete(false);
            }
        });
    }

    /**
     * Starts two independent deletions without waiting for either: comments through
     * CommentInteractor, and likes through removeLikesByPost. A failure of one does not stop the
     * other, and failures are only logged.
     */
    private void removeObjectsRelatedToPost(final String postId) {
        CommentInteractor.getInstance(context)
                .removeCommentsByPost(postId)
                .addOnSuccessListener(o -> LogUtil.logDebug(TAG, "Comments related to post with id: " + postId + " was removed"))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.logError(TAG, "Failed to remove comments related to post with id: " + postId, e);
                    }
                });
        // Removes the whole post-likes/<postId> branch, so every user's like for the post goes at
        // once.
        removeLikesByPost(postId)
                .addOnSuccessListener(o -> LogUtil.logDebug(TAG, "Likes related to post with id: " + postId + " was removed"))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.logError(TAG, "Failed to remove likes related to post with id: " + postId, e);
                    }
                });
    }

    /**
     * Uploads the image from selectedImage together with the post fields as one multipart request,
     * choosing the update or the create endpoint by isUpdate. Success reports true with the id
     * from the server's response. A non-success status, a transport failure or an exception while
     * building the request reports false with post's own id.
     */
    public void createOrUpdatePostWithImage(Uri selectedImage,
                                            final OnPostCreatedListener onPostCreatedListener,
                                            final Post post,
                                            boolean isUpdate) {

        try {
            // The uri is resolved to a file twice, once for this log line and again for the
            // request below.
            Log.d("_post", "image path: "+FileUtilHelper.getFileFromUri(App.getInstance(), selectedImage));
            // Any exception up to enqueue, such as a uri that cannot be resolved to a file, is
            // printed and reported to the listener as a failed save.
            File file = FileUtilHelper.getFileFromUri(App.getInstance(), selectedImage);
            RequestBody mFile = RequestBody.create(MediaType.parse("*/*"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), mFile);

            // The file name is also sent as its own text field, next to the filename inside the
            // file part.
            RequestBody fileName = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            RequestBody createdDate = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(post.getCreatedDate()));
            RequestBody author_id = RequestBody.create(MediaType.parse("text/plain"), post.getAuthorId());
            RequestBody title = RequestBody.create(MediaType.parse("text/plain"), post.getTitle());
            RequestBody description = RequestBody.create(MediaType.parse("text/plain"), post.getDescription());
            RequestBody filter = RequestBody.create(MediaType.parse("text/plain"), post.getFilter());
            RequestBody sub_filter_image_name = RequestBody.create(MediaType.parse("text/plain"), post.getSubFilterImageName());
            RequestBody lng = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(post.getLng()));
            RequestBody lat = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(post.getLat()));
            RequestBody location = RequestBody.create(MediaType.parse("text/plain"), post.getLocation());
            RequestBody country = RequestBody.create(MediaType.parse("text/plain"), post.getCountry());

            Call<Post> postCall;

            // Only an update sends the post id. A create leaves the id to the service, and the new
            // post's id comes back in the response body.
            if (isUpdate) {
                RequestBody postId = RequestBody.create(MediaType.parse("text/plain"), post.getId());
                postCall = Common.getPostService().updatePostWithImage(
                        body,
                        fileName,
                        postId,
                        createdDate,
                        author_id,
                        title,
                        description,
                        filter,
                        sub_filter_image_name,
                        lat,
                        lng,
                        location,
                        country);
            } else {
                postCall = Common.getPostService().createPostWithImage(
                        body,
                        fileName,
                        createdDate,
                        author_id,
                        title,
                        description,
                        filter,
                        sub_filter_image_name,
                        lat,
                        lng,
                        location,
                        country);
            }

            postCall.enqueue(new Callback<Post>() {

                @Override
                public void onResponse(Call<Post> call, Response<Post> response) {
                    Log.d("_post", "========================================");
                    Log.d("_post", "Creating new Post with Image ...");
                    Log.d("_profile", "onResponse() {api/post/createimagepost} with code: " + response.code());

                    // A rejected save still calls the listener once, with false and the id the
                    // caller supplied.
                    if (!response.isSuccessful()) {
                        onPostCreatedListener.onPostSaved(false, post.getId());
                        return;
                    }

                    Post responsePost = response.body();
                    // For a create this is the id the service assigned, not post.getId(); the
                    // success body is expected to be non-null.
                    onPostCreatedListener.onPostSaved(true, responsePost.getId());

                }

                @Override
                public void onFailure(Call<Post> call, Throwable t) {

                    onPostCreatedListener.onPostSaved(false, post.getId());
                    Log.d("_post", "========================================");
                    Log.d("_post", "Creating new Post with Image ...");
                    Log.d("_post", "onFailure() {api/post/createimagepost} with message: " + t.getMessage());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions raised before enqueue are reported the same way as a failed request, so
            // the caller's save flow still completes.
            onPostCreatedListener.onPostSaved(false, post.getId());
        }
    }


    /**
     * Decodes the image at path, downscaled by a power of two so that it stays at least width by
     * height.
     */
    public static Bitmap decodeImageFromFiles(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's width and height into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The loop doubles the sample size while the next halving would still be at least the
        // target in both dimensions. Example: a 4000x3000 image with a 1024x1024 target gives 2000
        // and 1500 at size 1, so the size becomes 2. At size 2, 4000/2/2 is 1000, which is below
        // 1024, so decoding uses 2 and yields about 2000x1500.
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize / 2 >= width
                && options.outHeight / options.inSampleSize / 2 >= height)
            options.inSampleSize *= 2;
        // The second pass decodes the pixels at the chosen sample size. If the file cannot be
        // decoded, outWidth stays -1, the loop never runs, and decodeFile returns null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Treats String.valueOf(uri) as a file path, so uri must be a plain file path rather than a
     * content URI. The downscaled bitmap is written as JPEG at quality 80 into a byte buffer and
     * also inserted into the MediaStore image collection, and the URI string that insertion
     * returns is parsed and returned.
     */
    private Uri getCompressedUri(Uri uri) {
        Bitmap bitmap = decodeImageFromFiles(String.valueOf(uri), 1024, 1024);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        String path = MediaStore.Images.Media.insertImage(App.getInstance().getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Sends {"id": postId} to the like endpoint. userId is not part of the request, and the
     * outcome is only logged.
     */
    public void createOrUpdateLike(final String postId,
                                   final String userId) {

        JsonObject object = new JsonObject();
        object.addProperty("id", postId);

        Common.getPostService().likePost(object).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d("_post", "========================================");
                Log.d("_post", "adding like on post ...");
                Log.d("_post", "onResponse() {api/post/like} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                Log.d("_post", "like success ...");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "adding like on post ...");
                Log.d("_post", "onFailure() {api/post/like} with message: " + t.getMessage());
            }
        });

    }

    /**
     * Sends {"id": postId} to the dislike endpoint. As with createOrUpdateLike, userId is not sent
     * and the result is only logged.
     */
    public void removeLike(String postId, String userId) {

        JsonObject object = new JsonObject();
        object.addProperty("id", postId);

        Common.getPostService().dislikePost(object).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "removing like on post ...");
                Log.d("_post", "onResponse() {api/post/dislike} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                Log.d("_post", "dislike success ...");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "removing like on post ...");
                Log.d("_post", "onFailure() {api/post/dislike} with message: " + t.getMessage());
            }
        });
    }

    /**
     * A like is stored as a child keyed by user id under post-likes/<postId>, so existence alone
     * answers the question. The listener gets true or false when attached and after every change,
     * until it is removed with the returned listener.
     */
    public ValueEventListener hasCurrentUserLike(final String postId,
                                                 final String userId,
                                                 OnObjectExistListener<Like> listener) {
        DatabaseReference ref = databaseHelper.getDatabaseReference().child("post-likes")
                .child(postId).child(userId);
        ValueEventListener valueEventListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.onDataChanged(snapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "hasCurrentUserLike(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });
        databaseHelper.addActiveListener(valueEventListener, ref);
        return valueEventListener;
    }

    /**
     * Same existence check as hasCurrentUserLike, answered once, with no listener left attached or
     * registered.
     */
    public void hasCurrentUserLikeSingleValue(final String postId, final String userId, OnObjectExistListener<Like> listener) {
        databaseHelper.getDatabaseReference().child("post-likes")
                .child(postId).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.onDataChanged(snapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                LogUtil.logError(TAG, "hasCurrentUserLikeSingleValue(), onCancelled", new Exception(databaseError.getMessage()));
            }
        });
    }

    /**
     * Removing the whole branch deletes every user's like for the post in one write. The returned
     * Task lets removeObjectsRelatedToPost log the outcome.
     */
    public Task<Void> removeLikesByPost(final String postId) {
        return databaseHelper.getDatabaseReference().child("post-likes")
                .child(postId).removeValue();
    }

    /**
     * Sends title as a text filter to the REST endpoint. Results arrive only through
     * onListChanged, and only when total_posts is positive.
     */
    public ValueEventListener searchPostsByTitle(String title, final OnDataChangedListener<Post> onDataChangedListener) {
        Common.getPostService().getFilteredPosts(
                "text",
                title,
                -1,
                1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "onResponse() {api/post/filterpost} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                try {

                    List<Post> posts = new ArrayList<>();
                    JSONObject resp = new JSONObject(response.body().string());
                    int total_posts = resp.getInt("total_posts");
                    Log.d("_post", "Total Posts: " + total_posts);

                    if (total_posts > 0) {
                        JSONArray jsonArray = resp.getJSONArray("posts");
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            Post[] mData = gson.fromJson(jsonArray.toString(), Post[].class);
                            posts = Arrays.asList(mData);
                            onDataChangedListener.onListChanged(posts);
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "onFailure() {api/post/filterpost} with message: " + t.getMessage());
            }
        });
        // Always returns null, because no database listener is created, so callers have nothing to
        // detach.
        return null;
    }

    /**
     * Asks the REST filter for the likesCount type, with an empty filter value and likesCount as
     * the numeric argument. Delivery follows getFilteredPosts: no callback for zero results or any
     * error.
     */
    public ValueEventListener filterPostsByLikes(int likesCount, final OnDataChangedListener<Post> onDataChangedListener) {

        Common.getPostService().getFilteredPosts(
                "likesCount",
                "",
                likesCount,
                1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "onResponse() {api/post/filterpost} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                try {

                    List<Post> posts = new ArrayList<>();
                    JSONObject resp = new JSONObject(response.body().string());
                    int total_posts = resp.getInt("total_posts");
                    Log.d("_post", "Total Posts: " + total_posts);

                    if (total_posts > 0) {
                        JSONArray jsonArray = resp.getJSONArray("posts");
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            Post[] mData = gson.fromJson(jsonArray.toString(), Post[].class);
                            posts = Arrays.asList(mData);
                            onDataChangedListener.onListChanged(posts);
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "onFailure() {api/post/filterpost} with message: " + t.getMessage());
            }
        });
        // Always returns null; results arrive only through the listener.
        return null;
    }

    /**
     * Builds a prefix search on a database child field.
     */
    private Query getSearchQuery(DatabaseReference reference, String field, String text) {
        return reference.orderByChild(field).startAt(text).endAt(text + "\uf8ff");
    }

    /**
     * limitToLast on a child ordering keeps the filterValue children with the highest values of
     * field. Example: likesCount and 10 give the ten most-liked posts.
     */
    private Query getFilteredQuery(DatabaseReference reference, String field, int filterValue) {
        return reference.orderByChild(field).limitToLast(filterValue);
    }

    /**
     * The three storage getters below pass the same image name to DatabaseHelper, one getter for
     * each stored image size.
     */
    public StorageReference getMediumImageStorageRef(String imageName) {
        return databaseHelper.getMediumImageStorageRef(imageName);
    }

    public StorageReference getOriginImageStorageRef(String imageName) {
        return databaseHelper.getOriginImageStorageRef(imageName);
    }

    public StorageReference getSmallImageStorageRef(String imageName) {
        return databaseHelper.getSmallImageStorageRef(imageName);
    }

    /**
     * A missing likesCount node gives null, which is not reported. The listener stays attached to
     * the node; it is registered with the helper so it can be detached later.
     */
    public ValueEventListener getLikesCount(String postId, final OnCountChangedListener<Long> onCountChangedListener) {
        // Listens on posts/<postId>/likesCount alone, so changes to other post fields do not
        // trigger it.
        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts").child(postId).child("likesCount");
        ValueEventListener valueEventListener = reference
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Long likesCount = snapshot.getValue(Long.class);
                        if (likesCount != null) {
                            onCountChangedListener.onCountChanged(likesCount);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        databaseHelper.addActiveListener(valueEventListener, reference);
        return valueEventListener;
    }

    /**
     * Matches posts by exact subFilterImageName, with no page limit. The listener is called only
     * when at least one post survives parsing, so an empty result produces no callback, and a
     * cancelled read is silent.
     */
    public void getPostListBySubFilter(
            final OnPostListChangedListener<Post> onDataChangeListener,
            String subFilterImageName
    ) {

        DatabaseReference reference = databaseHelper.getDatabaseReference().child("posts");
        Query queryRef = reference.orderByChild("subFilterImageName")
                .equalTo(subFilterImageName);

        queryRef.keepSynced(true);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> value = (Map<String, Object>) snapshot.getValue();
                // parsePostList runs twice on the same map, once for the emptiness check and once
                // for the value passed on.
                if (!parsePostList(value).getPosts().isEmpty()) {
                    onDataChangeListener.onListChanged(parsePostList(value));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }


    /**
     * General form of the REST filter, where the caller chooses filterType, filterValue and
     * filterNum. searchPostsByTitle and filterPostsByLikes call the same endpoint with some of
     * these fixed.
     */
    public void getFilteredPosts(
            final OnDataChangedListener<Post> onDataChangedListener,
            String filterType,
            String filterValue,
            int filterNum) {

        Common.getPostService().getFilteredPosts(
                filterType,
                filterValue,
                filterNum,
                1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("_post", "========================================");
                Log.d("_post", "Filter Type: " + filterType);
                Log.d("_post", "Filter Value: " + filterValue);
                Log.d("_post", "onResponse() {api/post/filterpost} with code: " + response.code());
                if (!response.isSuccessful()) {
                    return;
                }
                try {

                    List<Post> posts = new ArrayList<>();
                    JSONObject resp = new JSONObject(response.body().string());
                    int total_posts = resp.getInt("total_posts");
                    Log.d("_post", "Total Filtered Posts: " + total_posts);

                    if (total_posts > 0) {
                        JSONArray jsonArray = resp.getJSONArray("posts");
                        if (jsonArray != null) {
                            Gson gson = new Gson();
                            Post[] mData = gson.fromJson(jsonArray.toString(), Post[].class);
                            posts = Arrays.asList(mData);
                            // Only a positive total_posts together with a posts array reaches the
                            // listener. Zero results, a non-success status, parse errors and
                            // network failures all end in logging only.
                            onDataChangedListener.onListChanged(posts);
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("_post", "========================================");
                Log.d("_post", "Filter Type: " + filterType);
                Log.d("_post", "Filter Value: " + filterValue);
                Log.d("_post", "onFailure() {api/post/filterpost} with message: " + t.getMessage());
            }
        });
    }


    /**
     * Returns at once without querying either back end or calling the listener; getSimilarPosts
     * below does the same.
     */
    public void getRelatedPosts(final OnDataChangedListener<Post> onDataChangedListener, String filter, int limit) {
    }

    public void getSimilarPosts(final OnDataChangedListener<Post> onDataChangedListener, String filter, int limit) {
    }


}

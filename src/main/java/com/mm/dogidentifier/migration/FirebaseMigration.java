/*
 * Reads a Firebase JSON export from the app's assets, turns each top-level section into lists of
 * feed model objects, then sends them to the backend through Retrofit services. parseJSONFile is
 * the entry point: it fills the firebase* lists and starts the Firebase Storage listing, whose
 * callbacks rename post image titles and then call migrateAll once. migrateAll runs updateAllData,
 * which rewrites profile ids to emails in place and copies the kept records into the updated*
 * lists, and then enqueues one request per record. All lists live on the shared singleton and are
 * never cleared, so a second parse appends to the first one's data.
 */
package com.mm.dogidentifier.migration;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.ApplicationHelper;
import com.mm.dogidentifier.feed.models.Comment;
import com.mm.dogidentifier.feed.models.FollowedPost;
import com.mm.dogidentifier.feed.models.Follower;
import com.mm.dogidentifier.feed.models.Following;
import com.mm.dogidentifier.feed.models.Like;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.retrofit.PostService;
import com.mm.dogidentifier.retrofit.ProfileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for migrating the data of a Firebase JSON export to the backend services.
 * We are migrating :-
 * I. Profiles
 * II. Posts
 * III. Likes
 * IV. Comments
 * V. Followed Posts
 * VI. Following & Follower Users
 */

public class FirebaseMigration {
    // Class Instance
    private static FirebaseMigration firebaseMigration;

    // TAG VARIABLE FOR LOG
    private static String TAG = "migration";
    /**
     * Fetched from ApplicationHelper when the Storage listing starts.
     */
    private DatabaseHelper databaseHelper;

    // Lists used for saving the data form Firebase .JSON File
    private List<Post> firebasePosts = null;
    /**
     * Lookup table for updateAllData: each other record's profile ids are matched against these
     * ids and replaced with the matching email.
     */
    private List<Profile> firebaseProfiles = null;
    /**
     * One entry per (post, liker) pair, holding the liker's Firebase id until updateAllData swaps
     * in an email.
     */
    private List<Like> firebasePostLikes = null;
    /**
     * One entry per comment; the comment's own key from the export is not kept.
     */
    private List<Comment> firebaseComments = null;
    /**
     * One entry per (profile, post) pair taken from the keys under followingPostsIds.
     */
    private List<FollowedPost> firebaseFollowedPost = null;
    /**
     * Each entry pairs the followed profile (id) with one of its followers (profileId).
     */
    private List<Follower> firebaseFollowerUsers = null;
    /**
     * Each entry pairs a profile (id) with one profile it follows (profileId).
     */
    private List<Following> firebaseFollowingUsers = null;

    // Lists used for saving updated data for the backend
    private List<Post> updatedPosts = null;
    /**
     * Filled last by updateAllData with every parsed profile, after its id has been set to its
     * email.
     */
    private List<Profile> updatedProfiles = null;
    /**
     * These hold the same objects as the matching firebase* lists, so the in-place email rewrite
     * shows in both; likes, posts, comments and followed posts are added only when their author
     * matched a profile.
     */
    private List<Like> updatedPostLikes = null;
    /**
     * Holds only comments whose author id matched a parsed profile.
     */
    private List<Comment> updatedComments = null;
    /**
     * Holds only followed-post pairs whose profile id matched a parsed profile.
     */
    private List<FollowedPost> updatedFollowedPost = null;
    /**
     * Receives every parsed follower record, matched or not, because updateAllData adds them after
     * the profile loop.
     */
    private List<Follower> updatedFollowerUsers = null;
    /**
     * Receives every parsed following record, matched or not.
     */
    private List<Following> updatedFollowingUsers = null;

    /**
     * Incremented by migrationFollowPost once per request as it is enqueued, before any response
     * arrives; no other method here changes it.
     */
    int sent_requests = 0;
    int failed_requests = 0;


    /**
     * Creates all fourteen lists empty so the parse and update methods can add to them without
     * null checks.
     */
    private FirebaseMigration() {
        firebasePosts = new ArrayList<>();
        firebaseProfiles = new ArrayList<>();
        firebasePostLikes = new ArrayList<>();
        firebaseComments = new ArrayList<>();
        firebaseFollowedPost = new ArrayList<>();
        firebaseFollowerUsers = new ArrayList<>();
        firebaseFollowingUsers = new ArrayList<>();

        updatedPosts = new ArrayList<>();
        updatedProfiles = new ArrayList<>();
        updatedPostLikes = new ArrayList<>();
        updatedComments = new ArrayList<>();
        updatedFollowedPost = new ArrayList<>();
        updatedFollowerUsers = new ArrayList<>();
        updatedFollowingUsers = new ArrayList<>();
    }

    /**
     * Returns the lazily created shared instance.
     */
    public static FirebaseMigration getInstance() {

        // The first call creates the instance; later calls return the same object, so parsed and
        // updated lists persist across calls.
        if (firebaseMigration == null) {
            firebaseMigration = new FirebaseMigration();
        }

        return firebaseMigration;
    }

    /* Start parsing the data from .JSON file from assets folder */

    /* This method will read the JSON file from assets and return it's content */
    private String loadJSONFromAsset() {
        String json = null;

        try {
            // The whole asset is read into one byte array sized from the stream's available count.
            InputStream is = App.getInstance().getAssets().open("insects-identifier.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes the bytes as UTF-8 text for the org.json parser.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // A null return makes the JSONObject construction in parseJSONFile throw, and its
            // catch only logs it, so nothing is migrated.
            return null;
        }
        return json;
    }

    public void parseJSONFile() {
        // The JSON text is parsed once here, and each section goes to its own parse method.
        String jsonString = loadJSONFromAsset();
        JSONObject json = null;

        new TypeToken<JSONObject>() {
        }.getType();
        try {
            json = new JSONObject(jsonString);
            // Each getJSONObject call below throws if its top-level key is missing; the catch then
            // ends the method, so later sections stay unparsed and downloadAndParseImageTitles
            // never runs. Errors inside a section are caught by that section's parser, which keeps
            // the records added before the error.
            Log.d(TAG, "ok");

            // Will read the data in JSON file into their list with Profile object
            parseProfiles(json.getJSONObject("profiles"));
            // Will read the data in JSON file into their list with Post object
            parsePosts(json.getJSONObject("posts"));
            // Will read the data in JSON file into their list with Like object
            parseLikes(json.getJSONObject("post-likes"));
            // Will read the data in JSON file into their list with Comment object
            parseComments(json.getJSONObject("post-comments"));
            // Will read the data in JSON file into their list with Following Post object
            parseFollowedPost(json.getJSONObject("followingPostsIds"));
            // Will read the data in JSON file into their list with Follower/Following Users object
            parseFollow(json.getJSONObject("follow"));

            // Log the parsed counts
            Log.d(TAG, "***** BEFORE *****");
            // These counts are the raw parsed sizes; comparing them with the AFTER counts from
            // updateAllData shows how many records were dropped for lack of a matching profile.
            Log.d(TAG, "Profiles: " + firebaseProfiles.size());
            Log.d(TAG, "Posts: " + firebasePosts.size());
            Log.d(TAG, "Likes: " + firebasePostLikes.size());
            Log.d(TAG, "Comments: " + firebaseComments.size());
            Log.d(TAG, "Followed Posts: " + firebaseFollowedPost.size());
            Log.d(TAG, "Following Users: " + firebaseFollowingUsers.size());
            Log.d(TAG, "Follower Users: " + firebaseFollowerUsers.size());

            // This only starts the Storage requests. The migration starts once every title
            // change has been applied.
            downloadAndParseImageTitles();
        } catch (Exception e) {
            // Only logs, so a malformed export ends the run silently apart from this line.
            Log.d(TAG, e.toString());
        }

    }

    /* Rewrites the ids to emails and sends everything to the backend */
    private void migrateAll() {
        // Called below method after .JSON objects parsed
        // use update All data method for update & edit the data object
        updateAllData();

        // ************* Start Migration process of data *****************************
        migrateProfiles(updatedProfiles);
        // Each call only enqueues Retrofit requests and returns at once, so the requests run
        // asynchronously and the order here sets only the enqueue order, not the order in which
        // the backend handles them.
        migrationFollowingUsers(updatedFollowingUsers);
        migrationFollowerUsers(updatedFollowerUsers);
        migratePosts(updatedPosts);
        migrationPostLike(updatedPostLikes);
        migrationFollowPost(updatedFollowedPost);
        migrationPostComments(updatedComments);
    }

    //*****List all images in Firebase Storage and fix the post image titles by their content type
    public void downloadAndParseImageTitles() {
        Log.d(TAG, "Downloading All Images ...");
        // Runs before the Storage listing, on the thread that called parseJSONFile.
        databaseHelper = ApplicationHelper.getDatabaseHelper();

        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");
        // listAll returns the files directly under images; getItems below holds those files, not
        // any sub-folders.
        storageRef.child("images").listAll()
                .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult result) {

                        // Every metadata task is collected so whenAllComplete can wait for all of
                        // them before the migration starts.
                        List<Task<StorageMetadata>> metadataTasks = new ArrayList<>();
                        for (StorageReference fileRef : result.getItems()) {
                            // addOnCompleteListener returns the same metadata task, so the list
                            // holds the Storage requests themselves.
                            metadataTasks.add(fileRef.getMetadata()
                                    .addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
                                        @Override
                                        public void onComplete(Task<StorageMetadata> task) {
                                            // A failed request leaves the file's posts as they are.
                                            if (!task.isSuccessful()) {
                                                return;
                                            }

                                            Log.d(TAG, "onCompleteMetaData: Success");

                                            // The stored name is kept to find posts whose
                                            // imageTitle equals it exactly.
                                            String imageFileName = task.getResult().getName();
                                            // An empty fileName means no rename; parseImageTitles
                                            // skips empty names.
                                            String fileName = "";

                                            // Example: a file named abc with content type
                                            // image/png gives abc.png, while abc.png gives no
                                            // rename because its name already has the extension.
                                            if (task.getResult().getContentType().toLowerCase().contains("png")) {
                                                if (!task.getResult().getName().contains("png")) {
                                                    fileName = task.getResult().getName() + ".png";
                                                }
                                            }
                                            // Example: abc with image/jpeg gives abc.jpeg. Content
                                            // types containing neither png nor jpeg leave fileName
                                            // empty.
                                            if (task.getResult().getContentType().toLowerCase().contains("jpeg")) {
                                                if (!task.getResult().getName().contains("jpeg")) {
                                                    fileName = task.getResult().getName() + ".jpeg";
                                                }
                                            }

                                            // Replace the matching post image titles with the name carrying the extension
                                            parseImageTitles(imageFileName, fileName);

                                        }
                                    }));
                        }
                        // whenAllComplete finishes once every metadata task has finished, failed
                        // ones included, so migrateAll runs exactly once on this path. With no
                        // files it completes at once and migrateAll still runs.
                        Tasks.whenAllComplete(metadataTasks).addOnCompleteListener(task -> migrateAll());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(TAG, "Error in List All Call");
                        // A failed listing still runs the migration, with every post image title
                        // left as parsed.
                        migrateAll();
                    }
                });
    }

    // Method used to update imageTitle of the parsed posts with the Firebase title - Note (only matches)
    private void parseImageTitles(String imageFile, String fileName) {
        // Each file's metadata callback scans all posts, so several posts sharing one image title
        // are all renamed.
        for (Post post : firebasePosts) {
            // Example: a post with imageTitle abc and a file abc whose content type is image/jpeg
            // becomes abc.jpeg. Titles that differ in any character are left alone.
            if (!fileName.isEmpty() && post.getImageTitle().equals(imageFile)) {
                post.setImageTitle(fileName);
            }
        }
    }

    /**
     * Expected shape: follow/{authorId}/followers|followings/{key}/{profileId}. Each inner entry
     * becomes one Follower or Following whose id is the outer profile key.
     */
    private void parseFollow(JSONObject jsonFollow) {
        try {

            Iterator<String> keys = jsonFollow.keys();

            while (keys.hasNext()) {
                // Empty outer keys are skipped; the inner entry keys are dropped and only their
                // profileId field is kept.
                String authorId = keys.next();

                if (!authorId.isEmpty()) {

                    JSONObject jsonObject = jsonFollow.getJSONObject(authorId);

                    Iterator<String> jsonKeys = jsonObject.keys();

                    while (jsonKeys.hasNext()) {
                        String jsonKey = jsonKeys.next();
                        // Sub-keys are matched ignoring case, and any sub-key other than followers
                        // or followings is ignored.
                        if (jsonKey.equalsIgnoreCase("followers")) {
                            JSONObject jsonFollowers = jsonObject.getJSONObject(jsonKey);

                            Iterator<String> followerKeys = jsonFollowers.keys();
                            while (followerKeys.hasNext()) {
                                String followerKey = followerKeys.next();

                                JSONObject jsonFollower = jsonFollowers.getJSONObject(followerKey);
                                Follower follower = new Follower();
                                // A missing profileId field gives an empty string from optString,
                                // and that record is still added.
                                follower.setId(authorId);
                                follower.setProfileId(jsonFollower.optString("profileId"));
                                firebaseFollowerUsers.add(follower);
                            }

                        } else if (jsonKey.equalsIgnoreCase("followings")) {
                            JSONObject jsonFollowings = jsonObject.getJSONObject(jsonKey);

                            Iterator<String> followingKeys = jsonFollowings.keys();
                            while (followingKeys.hasNext()) {
                                String followingKey = followingKeys.next();

                                JSONObject jsonFollowing = jsonFollowings.getJSONObject(followingKey);
                                Following following = new Following();
                                following.setId(authorId);
                                following.setProfileId(jsonFollowing.optString("profileId"));
                                firebaseFollowingUsers.add(following);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expected shape: followingPostsIds/{authorId}/{postId}. Only the keys are read; the values
     * under each post id are ignored.
     */
    private void parseFollowedPost(JSONObject jsonFollowedPost) {
        try {

            Iterator<String> keys = jsonFollowedPost.keys();

            while (keys.hasNext()) {
                String authorId = keys.next();

                if (!authorId.isEmpty()) {

                    JSONObject jsonObject = jsonFollowedPost.getJSONObject(authorId);
                    Iterator<String> jsonKeys = jsonObject.keys();

                    while (jsonKeys.hasNext()) {
                        String jsonKey = jsonKeys.next();
                        // One FollowedPost per post key, so a profile following three posts yields
                        // three records.
                        FollowedPost followedPost = new FollowedPost();
                        followedPost.setAuthorId(authorId);
                        followedPost.setPostId(jsonKey);
                        firebaseFollowedPost.add(followedPost);

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expected shape: post-comments/{postId}/{commentKey}/{authorId, text, createdDate}. The post
     * id comes from the outer key; the comment key is dropped.
     */
    private void parseComments(JSONObject jsonPostComments) {
        try {

            Iterator<String> keys = jsonPostComments.keys();

            while (keys.hasNext()) {
                String postId = keys.next();

                if (!postId.isEmpty()) {

                    JSONObject jsonObject = jsonPostComments.getJSONObject(postId);

                    Iterator<String> jsonKeys = jsonObject.keys();

                    while (jsonKeys.hasNext()) {
                        String jsonKey = jsonKeys.next();

                        // getJSONObject throws if a comment entry is not an object, and the catch
                        // then stops parsing all remaining comments.
                        JSONObject jsonComment = jsonObject.getJSONObject(jsonKey);
                        Comment comment = new Comment();
                        comment.setPostId(postId);
                        comment.setAuthorId(jsonComment.optString("authorId"));
                        comment.setText(jsonComment.optString("text"));
                        // A missing createdDate becomes 0 through optLong.
                        comment.setCreatedDate(jsonComment.optLong("createdDate"));
                        firebaseComments.add(comment);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expected shape: post-likes/{postId}/{authorId}. This builds one Like per liker of each post.
     */
    private void parseLikes(JSONObject jsonPostLikes) {

        try {

            Iterator<String> keys = jsonPostLikes.keys();

            while (keys.hasNext()) {
                String jsonKey = keys.next();

                // Empty post keys are skipped along with all their likes.
                if (!jsonKey.isEmpty()) {

                    JSONObject jsonObject = jsonPostLikes.getJSONObject(jsonKey);

                    Iterator<String> jsonKeys = jsonObject.keys();

                    while (jsonKeys.hasNext()) {
                        // Only the liker's key is used; whatever value the export stores under it
                        // is ignored.
                        String likeId = jsonKeys.next();
                        Like like = new Like();
                        like.setPostId(jsonKey);
                        like.setAuthorId(likeId);
                        firebasePostLikes.add(like);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map keys under profiles are not used; the id comes from each profile's own id field.
     */
    private void parseProfiles(JSONObject jsonProfiles) {

        try {

            Iterator<String> keys = jsonProfiles.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = jsonProfiles.getJSONObject(key);

                // Profiles without an id field, or with an empty one, are skipped and cannot be
                // matched in updateAllData.
                if (!jsonObject.optString("id").isEmpty()) {
                    Profile profile = new Profile();
                    // Each field missing from the entry falls back to optString's empty string or
                    // optLong's 0.
                    profile.setId(jsonObject.optString("id"));
                    profile.setUsername(jsonObject.optString("username"));
                    profile.setEmail(jsonObject.optString("email"));
                    profile.setLikesCount(jsonObject.optLong("likesCount"));
                    profile.setPhotoUrl(jsonObject.optString("photoUrl"));
                    firebaseProfiles.add(profile);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expected shape: posts/{postId}/{fields}. The post id comes from the key, not from a field.
     */
    private void parsePosts(JSONObject jsonPosts) {
        try {

            Iterator<String> keys = jsonPosts.keys();

            while (keys.hasNext()) {
                // The key becomes the post id sent to the backend; likes, comments and followed
                // posts refer to posts by the same keys.
                String jsonFirebasePostId = keys.next();
                JSONObject jsonObject = jsonPosts.getJSONObject(jsonFirebasePostId);

                // Posts without an authorId are skipped, so they cannot be migrated.
                if (!jsonObject.optString("authorId").isEmpty()) {
                    Post post = new Post();
                    post.setId(jsonFirebasePostId);
                    post.setAuthorId(jsonObject.optString("authorId"));
                    post.setCreatedDate(jsonObject.optLong("createdDate"));
                    post.setTitle(jsonObject.optString("title"));
                    post.setDescription(jsonObject.optString("description"));
                    post.setImageTitle(jsonObject.optString("imageTitle"));
                    post.setFilter(jsonObject.optString("filter"));
                    post.setSubFilterImageName(jsonObject.optString("subFilterImageName"));
                    // Missing counts become 0 through optInt, and a missing hasComplain becomes
                    // false.
                    post.setLikesCount(jsonObject.optInt("likesCount"));
                    post.setCommentsCount(jsonObject.optInt("commentsCount"));
                    post.setWatchersCount(jsonObject.optInt("watchersCount"));
                    post.setHasComplain(jsonObject.optBoolean("hasComplain"));
                    // Missing coordinates become NaN, the default of org.json's optDouble.
                    post.setLat(jsonObject.optDouble("lat"));
                    post.setLng(jsonObject.optDouble("lng"));
                    post.setLocation(jsonObject.optString("location"));
                    post.setCountry(jsonObject.optString("country"));
                    firebasePosts.add(post);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught here; any other exception reaches parseJSONFile's catch
            // and stops the remaining sections.
            e.printStackTrace();
        }
    }


    /* This method sends every updated Profile to the backend */
    private void migrateProfiles(List<Profile> updatedProfiles) {
        Log.d(TAG, "*******************************");

        // One createUserProfile request is enqueued per profile; the response body is not used,
        // and failures are only logged with no retry.
        ProfileService profileServices = Common.getProfileServices();
        // An empty list enqueues nothing.
        for (int i = 0; i < updatedProfiles.size(); i++) {
            profileServices.createUserProfile(updatedProfiles.get(i))
                    .enqueue(new Callback<Profile>() {
                        @Override
                        public void onResponse(Call<Profile> call, Response<Profile> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                // HTTP errors land here with their status code, while network or
                                // conversion errors reach onFailure.
                                Log.d(TAG, "Request failed with code: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onProfileResponse: Success");
                        }

                        @Override
                        public void onFailure(Call<Profile> call, Throwable t) {
                            Log.d(TAG, "Request failed with code: " + t.getMessage());
                        }
                    });
        }
    }

    /* This method sends every updated Post to the backend */
    private void migratePosts(List<Post> updatedPosts) {
        Log.d(TAG, "*******************************");

        // One createPost request per post, each carrying the email author and any image title
        // renamed earlier.
        PostService postServices = Common.getPostService();
        for (int i = 0; i < updatedPosts.size(); i++) {
            postServices.createPost(updatedPosts.get(i))
                    .enqueue(new Callback<Post>() {
                        @Override
                        public void onResponse(Call<Post> call, Response<Post> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                Log.d(TAG, "onPostsResponse: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onResponse: Success");
                        }

                        @Override
                        public void onFailure(Call<Post> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        }

    }

    /* This method sends every updated Post Like to the backend */
    private void migrationPostLike(List<Like> updatedPostLikes) {
        Log.d(TAG, "*******************************");

        PostService postServices = Common.getPostService();

        for (int i = 0; i < updatedPostLikes.size(); i++) {
            // Example body: {"id": post key, "profileId": liker's email}.
            JsonObject like = new JsonObject();
            like.addProperty("id", updatedPostLikes.get(i).getPostId());
            like.addProperty("profileId", updatedPostLikes.get(i).getAuthorId());

            postServices.migrationPostLike(like)
                    .enqueue(new Callback<Like>() {
                        @Override
                        public void onResponse(Call<Like> call, Response<Like> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                Log.d(TAG, "onLikeResponse: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onResponse: Success");
                        }

                        @Override
                        public void onFailure(Call<Like> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        }

    }

    /* This method sends every updated Post Comment to the backend */
    private void migrationPostComments(List<Comment> updatedComments) {

        PostService postServices = Common.getPostService();
        for (int i = 0; i < updatedComments.size(); i++) {

            // Example body: {"id": post key, "profileId": author email, "createdDate": millis,
            // "text": comment text}; the id field carries the post id.
            JsonObject comment = new JsonObject();
            // The comment is tied to its post only through this post id.
            comment.addProperty("id", updatedComments.get(i).getPostId());
            comment.addProperty("profileId", updatedComments.get(i).getAuthorId());
            comment.addProperty("createdDate", updatedComments.get(i).getCreatedDate());
            comment.addProperty("text", updatedComments.get(i).getText());

            postServices.migrationPostComments(comment)
                    .enqueue(new Callback<Comment>() {
                        @Override
                        public void onResponse(Call<Comment> call, Response<Comment> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                Log.d(TAG, "onResponse: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onCommentResponse: Success");

                        }

                        @Override
                        public void onFailure(Call<Comment> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });

        }

    }

    /* This method sends every Post followed by a Profile to the backend */
    private void migrationFollowPost(List<FollowedPost> updatedFollowedPost) {

        PostService postServices = Common.getPostService();
        for (int i = 0; i < updatedFollowedPost.size(); i++) {
            // Example body: {"id": post key, "profileId": email of the profile following that
            // post}.
            JsonObject obj = new JsonObject();
            obj.addProperty("id", updatedFollowedPost.get(i).getPostId());
            obj.addProperty("profileId", updatedFollowedPost.get(i).getAuthorId());

            postServices.migrationFollowPost(obj)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                Log.d(TAG, "onResponse: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onFollowPostResponse: Success");

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });
            // Counts enqueued requests, whatever their outcome.
            sent_requests++;
        }

    }

    /* This method sends every Profile Follower to the backend */
    private void migrationFollowerUsers(List<Follower> updatedFollowerUsers) {
        ProfileService profileService = Common.getProfileServices();

        for (int i = 0; i < updatedFollowerUsers.size(); i++) {
            // Example body: {"id": followed profile's email, "profileId": follower's email}.
            // Either side stays a Firebase id if updateAllData found no match for it.
            JsonObject obj = new JsonObject();
            // The profileId is the follower taken from the followers sub-tree of the followed
            // profile's entry.
            obj.addProperty("id", updatedFollowerUsers.get(i).getId());
            obj.addProperty("profileId", updatedFollowerUsers.get(i).getProfileId());

            profileService.migrationFollow(obj)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                Log.d(TAG, "onResponse: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onFollowerResponse: Success");

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        }

    }

    /* This method sends every Profile Following to the backend */
    private void migrationFollowingUsers(List<Following> updatedFollowingUsers) {
        ProfileService profileService = Common.getProfileServices();

        for (int i = 0; i < updatedFollowingUsers.size(); i++) {
            // Same body shape as the follower request: id is the profile that follows and
            // profileId is the profile being followed.
            JsonObject obj = new JsonObject();
            obj.addProperty("id", updatedFollowingUsers.get(i).getId());
            obj.addProperty("profileId", updatedFollowingUsers.get(i).getProfileId());

            profileService.migrationFollowing(obj)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // read the response and log it
                            if (!response.isSuccessful()) {
                                Log.d(TAG, "onResponse: " + response.code());
                                return;
                            }

                            Log.d(TAG, "onFollowingResponse: Success");

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });
        }
    }

    /**
     * Asks the backend to download a Firebase image, given its file name and url.
     **/
    public void migrateFirebaseImages(String fileName, String imageUrl) {

        // Sends one request for one image; no method shown here calls it, and the Storage listing
        // above does not pass it any files.
        PostService postService = Common.getPostService();
        // Example body: {"filename": given name, "fileUrl": given url}, with both values sent as
        // given.
        JsonObject image = new JsonObject();
        image.addProperty("filename", fileName);
        image.addProperty("fileUrl", imageUrl);

        postService.downloadFirebaseImage(image)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // read the response and log it
                        if (!response.isSuccessful()) {
                            Log.d(TAG, "onResponse: " + response.code());
                            return;
                        }

                        Log.d(TAG, "onResponse: Success");

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * update all data object with Email instead UserId
     **/

    private void updateAllData() {

        // Each loop checks every record against every profile, so the work grows with records
        // times profiles.
        for (int i = 0; i < firebasePosts.size(); i++) {
            Post post = firebasePosts.get(i);

            for (Profile profile : firebaseProfiles) {
                // The profile ids are still the Firebase ids at this point, because profiles are
                // rewritten only at the end of this method.
                if (post.getAuthorId().equals(profile.getId())) {
                    post.setAuthorId(profile.getEmail());
                    // A post whose author matches no profile is never added and is not migrated.
                    // Example: profile u1 with email a@x turns a post by u1 into a post by a@x,
                    // while a post by u9 with no profile is dropped.
                    updatedPosts.add(post);
                }
            }
        }

        for (int i = 0; i < firebasePostLikes.size(); i++) {
            Like like = firebasePostLikes.get(i);

            for (Profile profile : firebaseProfiles) {
                // Likes follow the same rule: matched likers become emails and are kept, unmatched
                // ones are dropped.
                if (like.getAuthorId().equals(profile.getId())) {

                    like.setAuthorId(profile.getEmail());
                    updatedPostLikes.add(like);
                }
            }
        }

        for (int i = 0; i < firebaseComments.size(); i++) {
            Comment comment = firebaseComments.get(i);

            for (Profile profile : firebaseProfiles) {
                if (comment.getAuthorId().equals(profile.getId())) {
                    comment.setAuthorId(profile.getEmail());
                    updatedComments.add(comment);
                }
            }
        }

        for (int i = 0; i < firebaseFollowedPost.size(); i++) {
            FollowedPost followedPost = firebaseFollowedPost.get(i);

            for (Profile profile : firebaseProfiles) {
                if (followedPost.getAuthorId().equals(profile.getId())) {
                    followedPost.setAuthorId(profile.getEmail());
                    updatedFollowedPost.add(followedPost);
                }
            }
        }

        // Both ends of a following pair are rewritten independently, so one side can become an
        // email while the other keeps its Firebase id.
        for (int i = 0; i < firebaseFollowingUsers.size(); i++) {
            Following followingUser = firebaseFollowingUsers.get(i);

            for (Profile profile : firebaseProfiles) {
                if (profile.getId().equals(followingUser.getId())) {
                    followingUser.setId(profile.getEmail());
                }
                if (profile.getId().equals(followingUser.getProfileId())) {
                    followingUser.setProfileId(profile.getEmail());
                }
            }

            // Added after the inner loop, so following records are kept even when neither side
            // matched a profile.
            updatedFollowingUsers.add(followingUser);
        }

        for (int i = 0; i < firebaseFollowerUsers.size(); i++) {
            Follower followerUser = firebaseFollowerUsers.get(i);

            for (Profile profile : firebaseProfiles) {
                if (profile.getId().equals(followerUser.getId())) {
                    followerUser.setId(profile.getEmail());
                }
                if (profile.getId().equals(followerUser.getProfileId())) {
                    followerUser.setProfileId(profile.getEmail());
                }
            }

            updatedFollowerUsers.add(followerUser);
        }


        // Must come last: the loops above compare against profile.getId(), and once ids are emails
        // no Firebase id would match any more.
        for (Profile profile : firebaseProfiles) {
            profile.setId(profile.getEmail());
            updatedProfiles.add(profile);
        }

        // These counts go with the BEFORE counts logged in parseJSONFile; the gap in posts, likes,
        // comments and followed posts is the records dropped for lack of a matching profile.
        Log.d(TAG, "***** AFTER *****");
        Log.d(TAG, "Profiles: " + updatedProfiles.size());
        Log.d(TAG, "Posts: " + updatedPosts.size());
        Log.d(TAG, "Likes: " + updatedPostLikes.size());
        Log.d(TAG, "Comments: " + updatedComments.size());
        Log.d(TAG, "Followed Posts: " + updatedFollowedPost.size());
        Log.d(TAG, "Following Users: " + updatedFollowingUsers.size());
        Log.d(TAG, "Follower Users: " + updatedFollowerUsers.size());


    }
}

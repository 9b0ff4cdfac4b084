/*
 * Declares the post endpoints as a Retrofit interface. Paths are relative to the base URL of the
 * Retrofit that creates it, which through Common is AppConstants.BASE_URL. No method declares a
 * No-Authentication header, so RetrofitClient's interceptor adds the bearer token to every call.
 * Most methods return a raw ResponseBody for the caller to parse; those typed as Post, Comment or
 * Like are decoded by the Gson converter.
 */
package com.mm.dogidentifier.retrofit;

import com.google.gson.JsonObject;
import com.mm.dogidentifier.feed.models.Comment;
import com.mm.dogidentifier.feed.models.Like;
import com.mm.dogidentifier.feed.models.Post;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface PostService {

    /**
     * This and the other JsonObject-bodied calls send whatever fields the caller puts into the
     * object; the interface fixes no shape for them.
     */
    @PUT("api/post/like")
    Call<ResponseBody> likePost(@Body JsonObject postIdObj);

    @PUT("api/post/dislike")
    Call<ResponseBody> dislikePost(@Body JsonObject postIdObj);

    @PUT("api/post/comment")
    Call<ResponseBody> commentOnPost(@Body JsonObject commentObject);

    @PUT("api/post/updatecomment")
    Call<ResponseBody> updateCommentOnPost(@Body JsonObject commentObj);

    @PUT("api/post/deletecomment")
    Call<ResponseBody> deleteCommentOnPost(@Body JsonObject commentObj);

    /**
     * Sent and returned as JSON through the Gson converter, so the field names of Post decide the
     * request and response keys.
     */
    @POST("api/post/createpost")
    Call<Post> createPost(@Body Post post);

    /**
     * Uses POST, unlike the other changes to existing posts, which use PUT.
     */
    @POST("api/post/deletepost")
    Call<ResponseBody> deletePost(@Body JsonObject postIdObj);

    @GET("api/post/getposts")
    Call<ResponseBody> getPostsByUser(@Query("id") String id);

    /**
     * Paged listing: both values go into the query string, for example page=2&limit=10.
     */
    @GET("api/post/showallposts")
    Call<ResponseBody> getAllPosts(@Query("page") int page, @Query("limit") int limit);

    @GET("api/post/recent")
    Call<ResponseBody> getRecentPosts(@Query("id") String id);

    @PUT("api/post/complain")
    Call<ResponseBody> addComplain(@Body JsonObject complainObj);

    /**
     * Same path as commentOnPost. This variant sends a serialized Comment and expects a Comment
     * back instead of a raw body.
     */
    @PUT("api/post/comment")
    Call<Comment> createPostComments(@Body Comment commentJson);

    @PUT("api/post/followpost")
    Call<ResponseBody> followPost(@Body JsonObject followPost);

    @PUT("api/post/unfollowpost")
    Call<ResponseBody> unfollowPost(@Body JsonObject unfollowPostObj);

    @GET("api/post/followingpost")
     Call<ResponseBody> getPostFollowingStatus(@Query("id") String id);

    /**
     * Takes no parameters, so the only request-specific data sent is the headers added by the
     * client.
     */
    @GET("api/post/followedpost")
    Call<ResponseBody> getPostsFollowedByCurrentUser();


    @Multipart
    @POST("api/post/createimagepost")
    Call<Post> createPostWithImage(@Part MultipartBody.Part uploadFile, @Part("file") RequestBody fileRequestBody,
                                   @Part("createdDate") RequestBody date, @Part("authorId") RequestBody AuthorId,
                                   @Part("title") RequestBody title, @Part("description") RequestBody description,
                                   @Part("category") RequestBody category, @Part("sub_category") RequestBody subCategory,
                                   @Part("lat") RequestBody lat, @Part("lng") RequestBody lng,
                                   @Part("location") RequestBody location, @Part("country") RequestBody country);

    /**
     * Posts to the same path as updatePostWithoutImage and adds the id part that
     * createPostWithImage lacks.
     */
    @Multipart
    @POST("api/post/updatepost")
    Call<Post> updatePostWithImage(@Part MultipartBody.Part uploadFile, @Part("file") RequestBody fileRequestBody,
                                   @Part("id") RequestBody id,@Part("createdDate") RequestBody date, @Part("authorId") RequestBody AuthorId,
                                   @Part("title") RequestBody title, @Part("description") RequestBody description,
                                   @Part("category") RequestBody category, @Part("sub_category") RequestBody subCategory,
                                   @Part("lat") RequestBody lat, @Part("lng") RequestBody lng,
                                   @Part("location") RequestBody location, @Part("country") RequestBody country);

    /**
     * Same path as updatePostWithImage, but without the two file parts, for edits that send no new
     * image.
     */
    @Multipart
    @POST("api/post/updatepost")
    Call<Post> updatePostWithoutImage(@Part("id") RequestBody id, @Part("createdDate") RequestBody date,
                                      @Part("authorId") RequestBody AuthorId, @Part("title") RequestBody title,
                                      @Part("description") RequestBody description, @Part("category") RequestBody category,
                                      @Part("sub_category") RequestBody subCategory, @Part("lat") RequestBody lat,
                                      @Part("lng") RequestBody lng, @Part("location") RequestBody location,
                                      @Part("country") RequestBody country);

    @POST("api/post/downloadFirebaseImage")
    Call<ResponseBody> downloadFirebaseImage(@Body JsonObject downloadFirebaseImage);

    /**
     * Shares its path with getFilteredPosts. This one sends a single filter and a limit; the other
     * sends a filter type, a filter value, a limit and a page.
     */
    @GET("api/post/filterpost")
    Call<ResponseBody> getFilterPosts(@Query("filter") String filter, @Query("limit") int limit);

    @GET("api/post/filterpost")
    Call<ResponseBody> getFilteredPosts(@Query("filterType") String filterType, @Query("filterValue") String filterValue,
                                        @Query("limit") int limit, @Query("page") int page);

    @GET("api/post/getpostbyid")
    Call<Post> getPostsById(@Query("id") String postId);

    /**
     * Each migration call PUTs a JsonObject built by the caller; only the return type differs
     * between them.
     */
    @PUT("api/post/migrationlike")
    Call<Like> migrationPostLike(@Body JsonObject likeObj);

    @PUT("api/post/migrationcomment")
    Call<Comment> migrationPostComments(@Body JsonObject commentObj);

    @PUT("api/post/migrationfollowpost")
    Call<ResponseBody> migrationFollowPost(@Body JsonObject fcmTokenObj);

    @PUT("api/post/subscribepost")
    Call<ResponseBody> subscribePostNotifications(@Body JsonObject subscribeObj);

    /**
     * A POST that returns a decoded Post, unlike most state-changing calls here, which return a
     * raw body.
     */
    @POST("api/post/watcherscount")
    Call<Post> updateWatchersCount(@Body JsonObject watcherCountObj);
}

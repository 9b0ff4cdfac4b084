/*
 * Declares the profile and follow endpoints as a Retrofit interface, plus two post-listing calls
 * that take no parameters. Every call except createUserProfile gets the bearer token from
 * RetrofitClient's interceptor.
 */
package com.mm.dogidentifier.retrofit;

import com.google.gson.JsonObject;
import com.mm.dogidentifier.feed.models.Profile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ProfileService {

    @PUT("api/profile/registerToken")
    Call<ResponseBody> registerToken(@Body JsonObject fcmTokenObj);

    /**
     * The No-Authentication header makes the interceptor skip the Authorization header, so this
     * request is sent without a bearer token.
     */
    @Headers({"No-Authentication: true"})
    @POST("api/profile/createprofile")
    Call<Profile> createUserProfile(@Body Profile profile);

    /**
     * Shares its path with updateProfileWithImage: this one sends a JSON body, and that one sends
     * a multipart form with the file and the username.
     */
    @POST("api/profile/updateprofile")
    Call<Profile> updateProfile(@Body JsonObject updatedProfile);

    @GET("api/profile/userdetails")
    Call<Profile> getUserDetail(@Query("id") String id);

    @GET("api/profile/searchuser")
    Call<ResponseBody> getSearchProfile(@Query("username") String username);

    @PUT("api/profile/follow")
    Call<ResponseBody> followOtherUser(@Body JsonObject followObj);

    @PUT("api/profile/unfollow")
    Call<ResponseBody> unfollowOtherUser(@Body JsonObject unfollowObj);

    /**
     * Sends only the other user's id; the request carries no id for the current user.
     */
    @GET("api/profile/followstate")
    Call<ResponseBody> checkFollowState(@Query("otherId") String otherId);

    @GET("api/profile/getfollowings")
    Call<ResponseBody> getFollowingUsers(@Query("id") String id);

    @PUT("api/profile/migrationfollow")
    Call<ResponseBody> migrationFollow(@Body JsonObject follow);

    @PUT("api/profile/migrationfollowing")
    Call<ResponseBody> migrationFollowing(@Body JsonObject migrationFollowObj);

    @GET("api/profile/getfollowers")
    Call<ResponseBody> getFollowerUsers(@Query("id") String id);

    /**
     * Unlike PostService.getPostsByUser, this sends no id query parameter.
     */
    @GET("api/post/getposts")
    Call<ResponseBody> getPostsByUser();

    @GET("api/post/followedpost")
    Call<ResponseBody> getFollowedPost();

    /**
     * The file goes as a self-named part, and the username is sent as a plain form field beside
     * it.
     */
    @Multipart
    @POST("api/profile/updateprofile")
    Call<Profile> updateProfileWithImage(@Part MultipartBody.Part uploadFile, @Part("file") RequestBody fileRequestBody, @Part("username") RequestBody username);

}

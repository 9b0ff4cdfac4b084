/*
 * Builds Retrofit service proxies. Image search uses this class's own base URL, while the profile
 * and post services use AppConstants.BASE_URL. Every call goes through RetrofitClient, which
 * rebuilds its shared Retrofit whenever the URL differs from the previous one.
 */
package com.mm.dogidentifier.retrofit;

import com.mm.dogidentifier.utils.AppConstants;

public class Common {
    public static RapidImageSearchServices getImagesSearchServices() {
        return RetrofitClient.getRetrofitClient(BASE_URL).create(RapidImageSearchServices.class);
    }

    public static ProfileService getProfileServices() {
        return RetrofitClient.getRetrofitClient(AppConstants.BASE_URL).create(ProfileService.class);
    }

    public static PostService getPostService() {
        return RetrofitClient.getRetrofitClient(AppConstants.BASE_URL).create(PostService.class);
    }

    private static final String BASE_URL = "https://contextualwebsearch-websearch-v1.p.rapidapi.com/api/Search/";

}

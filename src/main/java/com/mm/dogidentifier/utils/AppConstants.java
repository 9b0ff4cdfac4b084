/*
 * Holds the server base URL, API paths, and key strings for login status and user details as
 * public, non-final statics.
 */
package com.mm.dogidentifier.utils;

public class AppConstants
{
    public static String BASE_URL = "http://203.0.113.10:8080";

    /**
     * The paths have no leading slash, so joining them with BASE_URL needs a separator.
     */
    public static String  GET_USER_DETAIL = "api/profile/userdetails";

    public static String IS_USER_LOGGED_IN = "login_status";

    public static String  CREATE_USER_PROFILE = "api/profile/createprofile";

    //user detail
    public static String CURRENT_USER = "current_user";

    public static String USER_ID = "user_id";
    public static String AUTH_TOKEN = "auth_token";

}

package com.mm.dogidentifier.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.util.Log;

import com.mm.dogidentifier.App;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Small text, location and network helpers shared by the screens.
 */
public class Utils {

    /**
     * Tag for the log line written when the geocoder fails.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * "beagle" becomes "Beagle"; an empty text stays empty.
     */
    public static String convertFirstLetterToUpper(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes, so "bEAGLE" becomes "BEAGLE". Upper-casing uses the
        // default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Turns Arabic-Indic and Persian digits into ASCII digits, so a locale-formatted score can
     * be parsed as a number.
     */
    public static String replaceNonstandardDigits(String text) {
        // text must not be null; unlike convertFirstLetterToUpper, this method has no null check.
        StringBuilder builder = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            // Character.isDigit is true for the decimal digits of every script, so ASCII digits
            // are copied as they are. Any other digit is replaced by the ASCII digit of the same
            // numeric value: one worth 3 becomes '3'.
            if (Character.isDigit(ch) && !(ch >= '0' && ch <= '9')) {
                builder.append(Character.forDigit(Character.getNumericValue(ch), 10));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static boolean getStatusOfGPS() {
        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // false both when there is no location service and when the GPS provider is off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetWorkAvailable(context);
    }

    /**
     * The city of the position, or "" when the geocoder knows none.
     */
    public static String getCityName(double lat, double lng, Context context) {
        Address address = getAddress(lat, lng, context);
        return address != null && address.getLocality() != null ? address.getLocality() : "";
    }

    /**
     * The country of the position, or "" when the geocoder knows none.
     */
    public static String getCountyName(double lat, double lng, Context context) {
        Address address = getAddress(lat, lng, context);
        return address != null && address.getCountryName() != null ? address.getCountryName() : "";
    }

    private static Address getAddress(double lat, double lng, Context context) {
        try {
            // Asks for at most one match. An IOException is logged and treated like no match, so
            // the two public callers return "" instead of throwing.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            Log.e(TAG, "getAddress: " + e.getMessage());
        }
        return null;
    }
}

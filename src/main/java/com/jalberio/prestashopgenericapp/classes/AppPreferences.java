/*
 * Keeps the app's session, cart, wishlist, theme, language and recent-search state in one private
 * SharedPreferences file named "AppPrefrences", through static setter and getter pairs that share
 * a key string. Every method opens that file by name from the Context it is given, so a pair only
 * works when both sides use the identical, case-sensitive key. All setters except saveString write
 * with commit(), which saves to disk before returning; saveString uses apply(). Getters return a
 * fixed default when the key is absent.
 */
package com.jalberio.prestashopgenericapp.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

public class AppPreferences {

    /**
     * Counts are stored as ints; getCartItemCount returns 0 until a count has been saved.
     */
    public static void setCartItemCount(Context context, int count) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putInt("CartItemCount", count);
        editor.commit();
    }

    public static int getCartItemCount(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getInt("CartItemCount", 0);
    }

    public static void setWishlistItemCount(Context context, int count) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putInt("WishlistItemCount", count);
        editor.commit();
    }

    public static int getWishlistItemCount(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getInt("WishlistItemCount", 0);
    }

    //setting variables
    public static void setLoginUserEmail(Context context, String userEmail) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("LoginUserEmail", userEmail);
        editor.commit();
    }

    /**
     * String getters here return "" when the key is absent, except getThemeColor and
     * getLanguageCode, whose defaults are AppConstants.defaultThemeColor and "en".
     */
    public static String getLoginUserEmail(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("LoginUserEmail", "");
    }

    public static void setLoginUserImageUri(Context context, String userImageUri) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("LoginUserImageURI", userImageUri);
        editor.commit();
    }

    public static String getLoginUserImageUri(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("LoginUserImageURI", "");
    }

    /**
     * This key starts with a lower-case "l" while "LoginUserEmail" and "LoginUserImageURI" start
     * upper-case; getLoginUserName uses the same lower-case spelling, so the pair matches.
     */
    public static void setLoginUserName(Context context, String userName) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("loginUserName", userName);
        editor.commit();
    }

    public static String getLoginUserName(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("loginUserName", "");
    }

    /**
     * Login state is spread over separate boolean keys: IsLogin plus the guest, social-provider
     * and registered-user flags below. Each setter writes only its own key, so setting one flag
     * false leaves the others as they were.
     */
    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putBoolean("IsLogin", isLoggedIn);
        editor.commit();
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getBoolean("IsLogin", false);
    }

    public static void setGuestLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putBoolean("IsLoginGuest", isLoggedIn);
        editor.commit();
    }

    public static boolean isGuestLoggedIn(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getBoolean("IsLoginGuest", false);
    }

    public static void setFacebookLoggedIn(Context context, boolean isFBLoggedIn) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putBoolean("IsFacebookLogin", isFBLoggedIn);
        editor.commit();
    }

    public static boolean isFacebookLoggedIn(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getBoolean("IsFacebookLogin", false);
    }

    public static void setGoogleLoggedIn(Context context, boolean isGoogleLoggedIn) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putBoolean("IsLoginGoogle", isGoogleLoggedIn);
        editor.commit();
    }

    public static boolean isGoogleLoggedIn(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getBoolean("IsLoginGoogle", false);
    }

    public static void setRegisteredUserLoggedIn(Context context, boolean isLogin) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putBoolean("IsLoginRegisteredUser", isLogin);
        editor.commit();
    }

    public static boolean isRegisteredUserLoggedIn(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getBoolean("IsLoginRegisteredUser", false);
    }

    //setting shopping cart items list
    public static void saveCartItemsList(Context context, ArrayList cartItemList) {
        // cartItemList must not be null, since size() is called on it; each element is written as
        // its toString() text followed by a comma.
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        // An empty list removes the key rather than storing "", so getCartItemsList then finds
        // null and returns an empty list.
        if(cartItemList.size()>0) {
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<cartItemList.size(); i++) {
                // Example: a list of "12" and "7" is stored as "12,7," with a trailing comma;
                // String.split drops trailing empty strings, so getCartItemsList reads it back as
                // ["12", "7"]. An element that itself contains a comma comes back as two elements.
                sb.append(cartItemList.get(i)).append(",");
            }
            editor.putString("cartItemsList", sb.toString());
        } else {
            editor.remove("cartItemsList");
        }
        editor.commit();
    }

    public static ArrayList<String> getCartItemsList(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        ArrayList<String> cartItemList = new ArrayList<String>();

        String itemList = prefrences.getString("cartItemsList", null);
        if(itemList != null && !itemList.isEmpty()) {
            // split keeps empty strings between adjacent commas but not at the end, so "12,,7,"
            // yields three elements with an empty one in the middle.
            cartItemList = new ArrayList<String>(Arrays.asList(itemList.split(",")));
        }
        return cartItemList;
    }

    //saving a string value under the given key
    public static void saveString(Context context,String key,String value) {
        // apply() updates the in-memory values at once, so getStringByKey sees the new value
        // immediately while the disk write finishes in the background. Keys share the file with
        // the typed keys of this class, so saving under "themeColor" replaces the theme color.
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    //getting the string value stored under the given key
    public static String getStringByKey(Context context,String key) {
        // Any key in the file can be read here; a key holding a non-string value, such as
        // "CartItemCount", makes getString throw ClassCastException. An absent key gives "".
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString(key, "");
    }

    public static void setCartSessionData(Context context, String cartSessionData) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("CartSessionData", cartSessionData);
        editor.commit();
    }

    public static String getCartSessionData(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("CartSessionData", "");
    }

    /**
     * Guest-checkout and wishlist status are kept as strings, not booleans, and default to "", so
     * a check must compare against the exact text that was saved.
     */
    public static void setGuestCheckoutAllowed(Context context, String guestCheckoutAllowed) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("guestCheckoutAllowed", guestCheckoutAllowed);
        editor.commit();
    }

    public static String getGuestCheckoutAllowed(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("guestCheckoutAllowed", "");
    }

    public static void setWishlistActiveStatus(Context context, String wishlistActiveStatus) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("wishlistActiveStatus", wishlistActiveStatus);
        editor.commit();
    }

    public static String getWishlistActiveStatus(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("wishlistActiveStatus", "");
    }

    public static void setViewStoreUrl(Context context, String viewStoreUrl) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("viewStoreURL", viewStoreUrl);
        editor.commit();
    }

    public static String getViewStoreUrl(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("viewStoreURL", "");
    }

    public static void setThemeColor(Context context, String themeColor) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("themeColor", themeColor);
        editor.commit();
    }

    /**
     * Falls back to AppConstants.defaultThemeColor ("DEFAULT") when nothing has been saved.
     */
    public static String getThemeColor(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("themeColor", AppConstants.defaultThemeColor);
    }

    public static void setLoggingEnabled(Context context, boolean isLoggingEnabled) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putBoolean("isLoggingEnabled", isLoggingEnabled);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean that defaults to true, so logging reads as enabled until
     * setLoggingEnabled(context, false) is called.
     */
    public static Boolean isLoggingEnabled(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getBoolean("isLoggingEnabled", true);
    }

    public static void setLastGuestEmail(Context context, String lastGuestEmail) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("lastGuestEmail", lastGuestEmail);
        editor.commit();
    }

    public static String getLastGuestEmail(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("lastGuestEmail", "");
    }

    /**
     * Saves under "recentSearchResult" as a JSON list, the key and format getRecentSearchResults
     * reads. An empty list leaves the earlier value in place.
     */
    public static void saveLatestSearchResults(Context context, ArrayList<String> recentSearchResults) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        // recentSearchResults must not be null, as size() is called on it.
        if(recentSearchResults.size()>0) {
            editor.putString("recentSearchResult", new Gson().toJson(recentSearchResults));
        }
        editor.commit();
    }

    /**
     * Reads the "recentSearchResult" key as JSON, as saveLatestSearchResults writes it. Returns an
     * empty list when the key is absent.
     */
    public static ArrayList<String> getRecentSearchResults(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        ArrayList<String> recentSearchResults;
        String recentSearchResultJson = prefrences.getString("recentSearchResult", null);
        // Only a missing key leads to a new empty list; a stored value is handed to Gson as it is.
        if(recentSearchResultJson!=null) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<String>, which
            // erasure would otherwise lose, so Gson builds a list of strings.
            recentSearchResults = gson.fromJson(recentSearchResultJson, new TypeToken<ArrayList<String>>(){}.getType());
        } else {
            recentSearchResults = new ArrayList<String>();
        }
        return recentSearchResults;
    }

    public static void setLanguageCode(Context context, String languageCode) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("languageCode", languageCode);
        editor.commit();
    }

    /**
     * Defaults to "en" until a language code is saved.
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        return prefrences.getString("languageCode", "en");
    }

    /**
     * Stored under "CustomerId" with commit(); getStringByKey(context, "CustomerId") reads it back
     * and returns "" when it is unset.
     */
    public static void setCustomerId(Context context, String customerId) {
        SharedPreferences prefrences = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString("CustomerId", customerId);
        editor.commit();
    }
}

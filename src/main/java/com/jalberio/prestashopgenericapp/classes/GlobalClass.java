/*
 * Holds session and checkout state on the Application object, so every activity reaching it
 * through getApplicationContext sees the same instance for the life of the process. initialize
 * copies the persisted values in once. After that, each getter returns the field as last set, and
 * each setter changes only memory, since nothing in this class writes back to AppPreferences.
 * Fields that initialize does not load, such as the social account data, coupon, voucher, shipping
 * params and filters, start at their declared defaults in every new process.
 */
package com.jalberio.prestashopgenericapp.classes;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory state of the running app: who is logged in, the cart session and counts, and the
 * checkout choices. The login state, e-mail, cart session and counts are also kept in
 * AppPreferences, from which initialize restores them.
 */
public class GlobalClass extends Application {

    // A registered (e-mail), Google or Facebook user is signed in; a guest is not
    private boolean loggedIn;
    /**
     * Which sign-in route is active; these are separate booleans, so nothing here stops more than
     * one from being true at once.
     */
    private boolean emailLogin;
    private boolean googleLogin;
    private boolean facebookLogin;
    private boolean guestUser;
    // The signed-in user's or guest's e-mail
    private String userEmail = "";
    /**
     * Cart session string restored by initialize; it is "" until then.
     */
    private String cartSessionData = "";
    /**
     * Badge counts restored by initialize; they are plain ints with no bounds check, so a negative
     * value passed to a setter is kept as is.
     */
    private int cartCount;
    private int wishlistCount;
    /**
     * Replaced wholesale by initialize and by setWishlistProductIds, so a caller holding the old
     * list no longer sees the current one.
     */
    private ArrayList<String> wishlistProductIds = new ArrayList<String>();
    // E-mail, display name and photo of the Google or Facebook account
    private String socialEmail = "";
    private String googleDisplayName = "";
    /**
     * Unlike the other strings this has no "" default, so getSocialPhotoUrl returns null until a
     * URL is set.
     */
    private String socialPhotoUrl;
    // Profile image of an e-mail user; "" shows the default picture
    private String userImageUrl = "";
    private String shippingMethodCode = "";
    private String coupon = "";
    private String voucher = "";
    private HashMap coupons;
    private String firebaseToken = "";
    // Product id -> chosen shipping id, sent as pp_shippings
    private HashMap<String, String> shippingParams = new HashMap<String, String>();
    // The category filter selection: filter group name -> chosen value id
    private HashMap<String, String> localFilters;
    // Set by the no-internet screen once the connection is back
    private boolean verified;

    /**
     * Must run before the restored fields are read, and any context of this app will do. The cast
     * needs this class to be the app's Application class, otherwise it throws ClassCastException.
     * Each call overwrites the ten restored fields with what AppPreferences holds now, discarding
     * in-memory changes that were never saved there.
     */
    public static void initialize(Context context) {
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        globalClass.loggedIn = AppPreferences.isLoggedIn(context);
        globalClass.emailLogin = AppPreferences.isRegisteredUserLoggedIn(context);
        globalClass.googleLogin = AppPreferences.isGoogleLoggedIn(context);
        globalClass.facebookLogin = AppPreferences.isFacebookLoggedIn(context);
        globalClass.guestUser = AppPreferences.isGuestLoggedIn(context);
        globalClass.userEmail = AppPreferences.getLoginUserEmail(context);
        globalClass.cartSessionData = AppPreferences.getCartSessionData(context);
        globalClass.cartCount = AppPreferences.getCartItemCount(context);
        globalClass.wishlistCount = AppPreferences.getWishlistItemCount(context);
        globalClass.wishlistProductIds = AppPreferences.getCartItemsList(context);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isEmailLogin() {
        return emailLogin;
    }

    public void setEmailLogin(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    public boolean isGoogleLogin() {
        return googleLogin;
    }

    public void setGoogleLogin(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    public boolean isFacebookLogin() {
        return facebookLogin;
    }

    public void setFacebookLogin(boolean facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public boolean isGuestUser() {
        return guestUser;
    }

    public void setGuestUser(boolean guestUser) {
        this.guestUser = guestUser;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getCartSessionData() {
        return cartSessionData;
    }

    public void setCartSessionData(String cartSessionData) {
        this.cartSessionData = cartSessionData;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    public int getWishlistCount() {
        return wishlistCount;
    }

    public void setWishlistCount(int wishlistCount) {
        this.wishlistCount = wishlistCount;
    }

    public void setWishlistProductIds(ArrayList<String> wishlistProductIds) {
        this.wishlistProductIds = wishlistProductIds;
    }

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public String getGoogleDisplayName() {
        return googleDisplayName;
    }

    public void setGoogleDisplayName(String googleDisplayName) {
        this.googleDisplayName = googleDisplayName;
    }

    public String getSocialPhotoUrl() {
        return socialPhotoUrl;
    }

    public void setSocialPhotoUrl(String socialPhotoUrl) {
        this.socialPhotoUrl = socialPhotoUrl;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getShippingMethodCode() {
        return shippingMethodCode;
    }

    public void setShippingMethodCode(String shippingMethodCode) {
        this.shippingMethodCode = shippingMethodCode;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public void setCoupons(HashMap coupons) {
        this.coupons = coupons;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    /**
     * Returns the live map, not a copy; ShippingListAdapter.onShippingMethodChanged writes into it
     * directly, so its later set call only stores the same instance back.
     */
    public HashMap<String, String> getShippingParams() {
        return shippingParams;
    }

    public void setShippingParams(HashMap<String, String> shippingParams) {
        this.shippingParams = shippingParams;
    }

    /**
     * Null until setLocalFilters is first called, since the field has no initializer; callers must
     * check before reading keys.
     */
    public HashMap<String, String> getLocalFilters() {
        return localFilters;
    }

    public void setLocalFilters(HashMap<String, String> localFilters) {
        this.localFilters = localFilters;
    }

    /**
     * Starts false in each new process, and only a setVerified(true) call turns it on.
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}

package com.jalberio.prestashopgenericapp.classes;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory state of the running app: who is logged in, the cart session and counts, and the
 * checkout choices. The callers reach several values under more than one name; each name below
 * reads or writes the one field of its value. The login state, e-mail, cart session and counts
 * are also kept in AppPreferences, from which initialize restores them.
 */
public class GlobalClass extends Application {

    // A registered (e-mail), Google or Facebook user is signed in; a guest is not
    private boolean loggedIn;
    private boolean emailLogin;
    private boolean googleLogin;
    private boolean facebookLogin;
    private boolean guestUser;
    // The signed-in user's or guest's e-mail
    private String userEmail = "";
    private String cartSessionData = "";
    private int cartCount;
    private int wishlistCount;
    private ArrayList<String> wishlistProductIds = new ArrayList<String>();
    // E-mail, display name and photo of the Google or Facebook account
    private String socialEmail = "";
    private String googleDisplayName = "";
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

    public boolean isActive() {
        return emailLogin;
    }

    public void setActive(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    public boolean isGoogleLogin() {
        return googleLogin;
    }

    public boolean isNewUser() {
        return googleLogin;
    }

    public void setNewUser(boolean googleLogin) {
        this.googleLogin = googleLogin;
    }

    public boolean isFacebookLogin() {
        return facebookLogin;
    }

    public boolean isDarkMode() {
        return facebookLogin;
    }

    public void setDarkMode(boolean facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    public boolean isGuestUser() {
        return guestUser;
    }

    public boolean isConnected() {
        return guestUser;
    }

    public void setConnected(boolean guestUser) {
        this.guestUser = guestUser;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getPhone() {
        return userEmail;
    }

    public void setPhone(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getSessionData() {
        return cartSessionData;
    }

    public String getBaseUrl() {
        return cartSessionData;
    }

    public void setBaseUrl(String cartSessionData) {
        this.cartSessionData = cartSessionData;
    }

    public void setCartId(String cartSessionData) {
        this.cartSessionData = cartSessionData;
    }

    public int getCartCount() {
        return cartCount;
    }

    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    public int getQuantity() {
        return wishlistCount;
    }

    public void setQuantity(int wishlistCount) {
        this.wishlistCount = wishlistCount;
    }

    public void setWishlistCount(int wishlistCount) {
        this.wishlistCount = wishlistCount;
    }

    public void setWishlistProductIds(ArrayList<String> wishlistProductIds) {
        this.wishlistProductIds = wishlistProductIds;
    }

    public void setFavorites(ArrayList<String> wishlistProductIds) {
        this.wishlistProductIds = wishlistProductIds;
    }

    public void setLanguage(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public String getToken() {
        return googleDisplayName;
    }

    public void setToken(String googleDisplayName) {
        this.googleDisplayName = googleDisplayName;
    }

    public String getEmail() {
        return socialPhotoUrl;
    }

    public void setEmail(String socialPhotoUrl) {
        this.socialPhotoUrl = socialPhotoUrl;
    }

    public String getAddress() {
        return userImageUrl;
    }

    public void setAddress(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getShopName() {
        return shippingMethodCode;
    }

    public void setShopName(String shippingMethodCode) {
        this.shippingMethodCode = shippingMethodCode;
    }

    public String getSessionId() {
        return coupon;
    }

    public void setSessionId(String coupon) {
        this.coupon = coupon;
    }

    public String getCustomerId() {
        return voucher;
    }

    public void setCustomerId(String voucher) {
        this.voucher = voucher;
    }

    public void setCoupons(HashMap coupons) {
        this.coupons = coupons;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public HashMap<String, String> getShippingParams() {
        return shippingParams;
    }

    public void setShippingParams(HashMap<String, String> shippingParams) {
        this.shippingParams = shippingParams;
    }

    public HashMap<String, String> getLocalFilters() {
        return localFilters;
    }

    public void setLocalFilters(HashMap<String, String> localFilters) {
        this.localFilters = localFilters;
    }

    public void setCartItems(HashMap<String, String> localFilters) {
        this.localFilters = localFilters;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}

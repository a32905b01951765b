// Stand-in for the Facebook SDK (com.facebook): the profile of the logged-in account, or null when
// nobody is logged in.
package com.facebook;

public final class Profile {

    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() == null ? null : new Profile();
    }
}

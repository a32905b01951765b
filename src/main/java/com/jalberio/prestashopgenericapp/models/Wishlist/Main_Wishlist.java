/*
 * Holds the wishlist lines as an array, which is null when the field was never set.
 */
package com.jalberio.prestashopgenericapp.models.Wishlist;

/**
 * Root of the appGetWishlist reply.
 */
public class Main_Wishlist {
    private Wishlist_products[] wishlist_products;

    public Wishlist_products[] getWishlist_products() {
        return wishlist_products;
    }
}

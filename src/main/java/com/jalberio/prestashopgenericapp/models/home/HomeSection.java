package com.jalberio.prestashopgenericapp.models.home;

/**
 * One product section of the home screen (featured, special, best sellers, new).
 */
public class HomeSection {
    private String title;
    /**
     * These are models.home.Products, the product card type, not the cart line type.
     */
    private Products[] products;

    public String getTitle() {
        return title;
    }

    public Products[] getProducts() {
        return products;
    }
}

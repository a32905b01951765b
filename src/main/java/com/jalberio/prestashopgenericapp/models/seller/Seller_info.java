/*
 * Holds a seller page's data as read from a reply: name, address, rating, logo and banner as text,
 * plus the seller's comments, the category and sort filters and the listed products. There are no
 * setters, so every value is only read back through the getters.
 */
package com.jalberio.prestashopgenericapp.models.seller;

import com.jalberio.prestashopgenericapp.models.home.Products;

public class Seller_info {
    private String name;
    private String address;
    private String rating;
    private String logo;
    private String banner;
    private Comments[] comments;
    private Filters filters;
    private Products[] products;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRating() {
        return rating;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public Comments[] getComments() {
        return comments;
    }

    public Filters getFilters() {
        return filters;
    }

    public Products[] getProducts() {
        return products;
    }
}

/*
 * A seller of a product: id, name, rating, address and logo source as strings. The rating is text,
 * so it must be parsed before it can be shown or used as a number.
 */
package com.jalberio.prestashopgenericapp.models.product;

import java.io.Serializable;

public class Seller_details implements Serializable {
    private String seller_id;
    private String name;
    private String rating;
    private String address;
    private String logo;

    public String getSeller_id() {
        return seller_id;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getAddress() {
        return address;
    }

    public String getLogo() {
        return logo;
    }
}

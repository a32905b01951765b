/*
 * A category given by its name and id_category, both read-only strings.
 */
package com.jalberio.prestashopgenericapp.models.seller;

public class Category {
    private String name;
    private String id_category;

    public String getName() {
        return name;
    }

    public String getId_category() {
        return id_category;
    }
}

/*
 * A subcategory under a menu category, given as read-only id and name strings.
 */
package com.jalberio.prestashopgenericapp.models.home;

public class Second_children {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

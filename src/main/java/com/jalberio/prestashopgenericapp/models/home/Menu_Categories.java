/*
 * A top menu category with an id and name, plus one nested level of subcategories in
 * second_children.
 */
package com.jalberio.prestashopgenericapp.models.home;

public class Menu_Categories {
    private String id;
    private String name;
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Second_children[] getSecond_children() {
        return second_children;
    }
}

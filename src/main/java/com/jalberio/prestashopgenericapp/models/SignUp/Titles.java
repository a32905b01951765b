/*
 * A selectable title, given as an id and its label, both read-only strings.
 */
package com.jalberio.prestashopgenericapp.models.SignUp;

public class Titles {
    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}

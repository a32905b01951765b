package com.jalberio.prestashopgenericapp.models.product;

import java.io.Serializable;

/**
 * One value of a product option: its id and label.
 */
public class Items implements Serializable {
    /**
     * Not the Filter Items type; this one has a value label and no selection flag.
     */
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

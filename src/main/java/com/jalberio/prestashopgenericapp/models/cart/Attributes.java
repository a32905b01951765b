package com.jalberio.prestashopgenericapp.models.cart;

import java.io.Serializable;

/**
 * One chosen option of a cart line, e.g. Size: M.
 */
public class Attributes implements Serializable {
    /**
     * Both fields are text with no setters, so nothing in this class changes them after they are
     * set.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

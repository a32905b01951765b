/*
 * One name and value pair of a totals list. The value stays text and is not parsed here.
 */
package com.jalberio.prestashopgenericapp.models.cart;

import java.io.Serializable;

public class Total implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

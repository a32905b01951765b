/*
 * One name and value row of a product's info table, both strings.
 */
package com.jalberio.prestashopgenericapp.models.product;

public class Product_info {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Wraps the array of a product's customization fields, which is null when absent.
 */
package com.jalberio.prestashopgenericapp.models.product;

public class Customization_fields {
    private Customizable_items[] customizable_items;

    public Customizable_items[] getCustomizable_items() {
        return customizable_items;
    }
}

/*
 * Wraps the array of accessory products listed with a product.
 */
package com.jalberio.prestashopgenericapp.models.product;

public class Accessories {
    private Accessories_items[] accessories_items;

    public Accessories_items[] getAccessories_items() {
        return accessories_items;
    }
}

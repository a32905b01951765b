/*
 * One purchasable combination of a product's options: its id_product_attribute, a code, price,
 * stock quantity and minimal quantity. All are strings, so the quantities need parsing before they
 * can be compared.
 */
package com.jalberio.prestashopgenericapp.models.product;

public class Combinations {
    private String id_product_attribute;
    private String combination_code;
    private String price;
    private String quantity;
    private String minimal_quantity;

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getCombination_code() {
        return combination_code;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }
}

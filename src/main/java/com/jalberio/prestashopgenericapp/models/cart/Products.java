/*
 * Carries a line's product and combination ids, name, image, quantity, unit price, line total and
 * stock flag as strings, plus its chosen attributes. The class is Serializable and so is
 * Attributes, so a whole line, attributes array included, can be serialized. A field of a
 * non-serializable type would break that.
 */
package com.jalberio.prestashopgenericapp.models.cart;

import java.io.Serializable;

/**
 * A cart or order line; stock is "1" when in stock.
 */
public class Products implements Serializable {
    private String id_product;
    private String id_product_attribute;
    private String name;
    private String src;
    private String quantity;
    private String price;
    private String total;
    private String stock;
    private Attributes[] attributes;

    public String getId_product() {
        return id_product;
    }

    public String getId_product_attribute() {
        return id_product_attribute;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getStock() {
        return stock;
    }

    public Attributes[] getAttributes() {
        return attributes;
    }
}

/*
 * An option's shipping_id is the value that Product_shipping holds in default_shipping_id when
 * that option is chosen. Price and delay are kept as display text.
 */
package com.jalberio.prestashopgenericapp.models.checkout;

/**
 * One carrier a product can be shipped with.
 */
public class Shipping_option {
    private String shipping_id;
    private String name;
    private String price;
    private String delay_text;

    public String getShipping_id() {
        return shipping_id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDelay_text() {
        return delay_text;
    }
}

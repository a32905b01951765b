/*
 * An order-level shipping method, given as name, code, price and delay text strings. It is
 * Serializable, so a chosen method can be serialized with other data.
 */
package com.jalberio.prestashopgenericapp.models.checkout;

import java.io.Serializable;

public class Shipping_methods implements Serializable {
    private String name;
    private String code;
    private String price;
    private String delay_text;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getDelay_text() {
        return delay_text;
    }
}

package com.jalberio.prestashopgenericapp.models.order_history_details;

/**
 * The shipping or payment method of an order.
 */
public class Order_method {
    /**
     * Only a name; no code or price is kept for an order's method.
     */
    private String name;

    public String getName() {
        return name;
    }
}

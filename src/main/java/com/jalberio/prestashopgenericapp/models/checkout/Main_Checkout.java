/*
 * Groups everything a checkout view reads into one object: lines, both addresses, shipping data at
 * two levels (per product and per order), totals, vouchers, and the order total with its currency.
 * No field has a setter here. Arrays left out of the reply stay null, so callers should check them
 * before iterating.
 */
package com.jalberio.prestashopgenericapp.models.checkout;

import com.jalberio.prestashopgenericapp.models.cart.Products;
import com.jalberio.prestashopgenericapp.models.cart.Total;
import com.jalberio.prestashopgenericapp.models.cart.Vouchers;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;

/**
 * Root of the appCheckout reply: the cart lines, the addresses, each product's shipping options,
 * the order's shipping methods and the totals.
 */
public class Main_Checkout {
    private Products[] products;
    private Shipping_address shipping_address;
    /**
     * Billing uses the same type as shipping, so one address view can render either.
     */
    private Shipping_address billing_address;
    /**
     * Each per-product row records its own chosen option id. The caller can change that id through
     * Product_shipping's setter without touching this object.
     */
    private Product_shipping[] per_products_shipping;
    private String shipping_available;
    private String shipping_message;
    private String default_shipping;
    private Shipping_methods[] shipping_methods;
    private Total[] total;
    private Vouchers[] vouchers;
    /**
     * The order total, currency code and symbol are separate strings, so any display has to
     * combine them itself.
     */
    private String order_total;
    private String currency_code;
    private String currency_symbol;

    public Products[] getProducts() {
        return products;
    }

    public Shipping_address getShipping_address() {
        return shipping_address;
    }

    public Shipping_address getBilling_address() {
        return billing_address;
    }

    public Product_shipping[] getPer_products_shipping() {
        return per_products_shipping;
    }

    public String getShipping_available() {
        return shipping_available;
    }

    public String getShipping_message() {
        return shipping_message;
    }

    public String getDefault_shipping() {
        return default_shipping;
    }

    public Shipping_methods[] getShipping_methods() {
        return shipping_methods;
    }

    public Total[] getTotal() {
        return total;
    }

    public Vouchers[] getVouchers() {
        return vouchers;
    }

    public String getOrder_total() {
        return order_total;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }
}

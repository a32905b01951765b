/*
 * Carries a customer's list of addresses and, as text, which address is the default; there are no
 * setters, so both are read-only.
 */
package com.jalberio.prestashopgenericapp.models.shipping_address;

/**
 * Root of the appGetCustomerAddress reply.
 */
public class Main_Shipping_Address {
    private Shipping_address[] shipping_address;
    private String default_address;

    public Shipping_address[] getShipping_address() {
        return shipping_address;
    }

    public String getDefault_address() {
        return default_address;
    }
}

/*
 * Describes one payment method by display name and code, with its Configurations object reached
 * through getConfigurations. None of the three fields can be changed here.
 */
package com.jalberio.prestashopgenericapp.models.Payment;

public class Payment_methods {
    private String payment_method_name;
    private String payment_method_code;
    private Configurations configurations;

    public String getPayment_method_name() {
        return payment_method_name;
    }

    public String getPayment_method_code() {
        return payment_method_code;
    }

    public Configurations getConfigurations() {
        return configurations;
    }
}

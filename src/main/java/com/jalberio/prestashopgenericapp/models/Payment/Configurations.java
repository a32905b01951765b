/*
 * Carries a payment method's client id and a default flag. Only the flag has a setter, so it can
 * be changed after the object is built.
 */
package com.jalberio.prestashopgenericapp.models.Payment;

public class Configurations {
    private String client_id;
    private boolean is_default;

    public String getClient_id() {
        return client_id;
    }

    public boolean is_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}

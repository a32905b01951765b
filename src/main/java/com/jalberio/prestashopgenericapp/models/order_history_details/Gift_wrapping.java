/*
 * Says whether gift wrapping was available and applied to an order, as text flags, together with
 * its message.
 */
package com.jalberio.prestashopgenericapp.models.order_history_details;

public class Gift_wrapping {
    private String available;
    private String applied;
    private String message;

    public String getAvailable() {
        return available;
    }

    public String getApplied() {
        return applied;
    }

    public String getMessage() {
        return message;
    }
}

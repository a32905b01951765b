/*
 * One step in an order's status history: the date, the status text and its display colour, all
 * strings.
 */
package com.jalberio.prestashopgenericapp.models.order_history_details;

public class Status_history {
    private String history_date;
    private String order_status;
    private String status_color;

    public String getHistory_date() {
        return history_date;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getStatus_color() {
        return status_color;
    }
}

/*
 * A past order's summary: order and cart ids, date, number, status with its colour, reorder flag
 * and total, all as strings. The same type is reused inside Order_details. It is Serializable, so
 * a summary can be serialized whole.
 */
package com.jalberio.prestashopgenericapp.models.order_history;

import java.io.Serializable;

public class Order_history implements Serializable {
    private String order_id;
    private String cart_id;
    private String date_added;
    private String order_number;
    private String status;
    private String status_color;
    private String reorder_allowed;
    private String total;

    public String getOrder_id() {
        return order_id;
    }

    public String getCart_id() {
        return cart_id;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_color() {
        return status_color;
    }

    public String getReorder_allowed() {
        return reorder_allowed;
    }

    public String getTotal() {
        return total;
    }
}

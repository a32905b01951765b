/*
 * Wraps the single Order_details object, which is null if the reply lacked it.
 */
package com.jalberio.prestashopgenericapp.models.order_history_details;

/**
 * Root of the appGetOrderDetails reply.
 */
public class Main_Order_Details {
    private Order_details order_details;

    public Order_details getOrder_details() {
        return order_details;
    }
}

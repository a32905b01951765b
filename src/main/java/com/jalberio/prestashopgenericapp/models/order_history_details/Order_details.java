/*
 * Builds a past order's full view from shared types: the Order_history summary, shipping and
 * billing addresses, and Products lines, totals and vouchers from the cart package. It adds
 * shipping and payment methods, gift wrapping, status history and the customer's comment. Checkout
 * uses the same cart types, so any change to Products, Total or Vouchers affects both checkout
 * data and order details.
 */
package com.jalberio.prestashopgenericapp.models.order_history_details;

import com.jalberio.prestashopgenericapp.models.cart.Products;
import com.jalberio.prestashopgenericapp.models.cart.Total;
import com.jalberio.prestashopgenericapp.models.cart.Vouchers;
import com.jalberio.prestashopgenericapp.models.order_history.Order_history;
import com.jalberio.prestashopgenericapp.models.shipping_address.Shipping_address;

public class Order_details {
    private Order_history order_history;
    private Shipping_address shipping_address;
    private Shipping_address billing_address;
    private Products[] products;
    /**
     * Shipping and payment methods share Order_method, which holds only a name.
     */
    private Order_method shipping_method;
    private Order_method payment_method;
    private Total[] total;
    private Vouchers[] vouchers;
    private Gift_wrapping gift_wrapping;
    private Status_history[] status_history;
    private String order_comment;

    public Order_history getOrder_history() {
        return order_history;
    }

    public Shipping_address getShipping_address() {
        return shipping_address;
    }

    public Shipping_address getBilling_address() {
        return billing_address;
    }

    public Products[] getProducts() {
        return products;
    }

    public Order_method getShipping_method() {
        return shipping_method;
    }

    public Order_method getPayment_method() {
        return payment_method;
    }

    public Total[] getTotal() {
        return total;
    }

    public Vouchers[] getVouchers() {
        return vouchers;
    }

    public Gift_wrapping getGift_wrapping() {
        return gift_wrapping;
    }

    public Status_history[] getStatus_history() {
        return status_history;
    }

    public String getOrder_comment() {
        return order_comment;
    }
}

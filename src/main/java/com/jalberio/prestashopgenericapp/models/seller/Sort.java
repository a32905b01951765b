/*
 * One sort choice of the seller page: a label to show and the order_by and order_way values it
 * stands for.
 */
package com.jalberio.prestashopgenericapp.models.seller;

public class Sort {
    private String label;
    private String order_by;
    private String order_way;

    public String getLabel() {
        return label;
    }

    public String getOrder_by() {
        return order_by;
    }

    public String getOrder_way() {
        return order_way;
    }
}

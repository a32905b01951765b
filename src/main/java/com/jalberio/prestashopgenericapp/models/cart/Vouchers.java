/*
 * A voucher on a cart or order, given as id, name and value strings. It is Serializable like the
 * other cart types.
 */
package com.jalberio.prestashopgenericapp.models.cart;

import java.io.Serializable;

public class Vouchers implements Serializable {
    private String id;
    private String name;
    private String value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

package com.jalberio.prestashopgenericapp.models.checkout;

/**
 * One product's shipping choice on the review screen (a row of ShippingListAdapter):
 * default_shipping_id is the id of the chosen option.
 */
public class Product_shipping {
    private String product_id;
    private String name;
    private String default_shipping_id;
    private Shipping_option[] shipping_options;

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getDefault_shipping_id() {
        return default_shipping_id;
    }

    /**
     * The only setter here; set it to a shipping_id from shipping_options so it still names one of
     * them.
     */
    public void setDefault_shipping_id(String default_shipping_id) {
        this.default_shipping_id = default_shipping_id;
    }

    public Shipping_option[] getShipping_options() {
        return shipping_options;
    }
}

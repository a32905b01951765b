package com.jalberio.prestashopgenericapp.models.product;

/**
 * Root of the appGetProductDetails reply.
 */
public class Main_Product {
    /**
     * One product per reply, unlike the replies that return lists.
     */
    private Product product;

    public Product getProduct() {
        return product;
    }
}

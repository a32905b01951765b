package com.jalberio.prestashopgenericapp.models.seller;

/**
 * Root of the seller page and seller comments replies.
 */
public class Main_Seller {
    /**
     * Null when the reply has no seller_info, and the getter passes that null on.
     */
    private Seller_info seller_info;

    public Seller_info getSeller_info() {
        return seller_info;
    }
}

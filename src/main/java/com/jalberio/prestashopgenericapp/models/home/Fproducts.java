package com.jalberio.prestashopgenericapp.models.home;

import java.util.ArrayList;

/**
 * The product list of the appGetCategoryDetails reply.
 */
public class Fproducts {
    /**
     * An ArrayList of models.home.Products, unlike the plain arrays that HomeSection holds.
     */
    private ArrayList<Products> products;

    public ArrayList<Products> getProducts() {
        return products;
    }
}

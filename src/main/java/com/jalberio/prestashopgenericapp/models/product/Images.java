/*
 * One product image, held only as its source string.
 */
package com.jalberio.prestashopgenericapp.models.product;

public class Images {
    private String src;

    public String getSrc() {
        return src;
    }
}

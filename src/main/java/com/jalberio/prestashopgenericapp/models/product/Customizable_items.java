/*
 * One customization field of a product: id, required flag, type and title as strings. It is
 * Serializable, so a list of fields can be serialized along with other data.
 */
package com.jalberio.prestashopgenericapp.models.product;

import java.io.Serializable;

public class Customizable_items implements Serializable {
    private String id_customization_field;
    private String required;
    private String type;
    private String title;

    public String getId_customization_field() {
        return id_customization_field;
    }

    public String getRequired() {
        return required;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}

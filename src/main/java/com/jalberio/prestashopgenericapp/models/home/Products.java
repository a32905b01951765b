/*
 * Carries a product card's data: id, image, name, price, discounted price, discount percentage,
 * and string flags for new, on sale, orderable and price shown. Only the first six fields have
 * setters, so a card's core data can be built or edited in code. The four flags can only come from
 * the reply.
 */
package com.jalberio.prestashopgenericapp.models.home;

import java.io.Serializable;

/**
 * A product card.
 */
public class Products implements Serializable {
    private String id;
    private String src;
    private String name;
    private String price;
    /**
     * The discounted price and percentage sit beside price rather than replacing it, so the
     * original and the reduced price are both available.
     */
    private String discount_price;
    private String discount_percentage;
    private String new_products;
    private String on_sale_products;
    private String available_for_order;
    /**
     * show_price and available_for_order are independent fields. A card can therefore be orderable
     * with its price hidden, or the other way round.
     */
    private String show_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public void setDiscount_percentage(String discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public String getNew_products() {
        return new_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }
}

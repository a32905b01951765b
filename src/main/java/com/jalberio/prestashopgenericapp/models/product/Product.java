/*
 * Holds a product's full detail: string fields for name, prices, flags, stock and description;
 * arrays of combinations, images, options, info rows, sellers and attachments; and wrapper objects
 * for customization, pack contents and accessories. No field has a setter, and strings are never
 * parsed here, so prices and quantities must be converted by the caller. The wrappers add a level
 * of nesting, so reaching pack items takes two null checks: first on getPack_products(), then on
 * getPack_items().
 */
package com.jalberio.prestashopgenericapp.models.product;

public class Product {
    private String name;
    private String price;
    private String new_product;
    private String on_sale_product;
    private String product_youtube_url;
    private String has_file_customization;
    private String customization_message;
    private String available_for_order;
    private String show_price;
    /**
     * Out-of-stock permission, quantity and minimal quantity are separate strings. Any check on
     * whether an order is possible has to combine them itself.
     */
    private String allow_out_of_stock;
    private String quantity;
    private String minimal_quantity;
    private String discount_price;
    private String discount_percentage;
    private String description;
    /**
     * Combinations carry their own price and quantities, kept apart from the product-level values
     * above.
     */
    private Combinations[] combinations;
    private Images[] images;
    private Options[] options;
    private Product_info[] product_info;
    /**
     * The field seller_info holds Seller_details elements, so the field name and its type name
     * differ.
     */
    private Seller_details[] seller_info;
    private Product_attachments[] product_attachments;
    private Customization_fields customization_fields;
    private Pack_products pack_products;
    private Accessories accessories;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getNew_product() {
        return new_product;
    }

    public String getOn_sale_product() {
        return on_sale_product;
    }

    public String getProduct_youtube_url() {
        return product_youtube_url;
    }

    public String getHas_file_customization() {
        return has_file_customization;
    }

    public String getCustomization_message() {
        return customization_message;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getAllow_out_of_stock() {
        return allow_out_of_stock;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getDescription() {
        return description;
    }

    public Combinations[] getCombinations() {
        return combinations;
    }

    public Images[] getImages() {
        return images;
    }

    public Options[] getOptions() {
        return options;
    }

    public Product_info[] getProduct_info() {
        return product_info;
    }

    public Seller_details[] getSeller_info() {
        return seller_info;
    }

    public Product_attachments[] getProduct_attachments() {
        return product_attachments;
    }

    public Customization_fields getCustomization_fields() {
        return customization_fields;
    }

    public Pack_products getPack_products() {
        return pack_products;
    }

    public Accessories getAccessories() {
        return accessories;
    }
}

/*
 * Carries the data for one product card as eleven strings, set through the constructor and read
 * back through getters, with setters for later changes. No field is parsed or checked, so prices,
 * discounts and flags stay in the text form the caller passed in.
 */
package com.jalberio.prestashopgenericapp.classes;

/**
 * One product card of the product grids.
 */
public class RecordDetails {

    private String productId;
    private String imageUrl;
    private String productName;
    /**
     * price and discountPrice are kept as text, so any currency symbol or formatting in the passed
     * value is kept, and nothing here does arithmetic on them.
     */
    private String price;
    private String activityName;
    private String discountPercentage;
    private String discountPrice;
    /**
     * These four flags are strings, not booleans, so their meaning depends on the text the caller
     * passes; a null stays null, and its getter returns it unchanged.
     */
    private String availableForOrder;
    private String showPrice;
    private String newProduct;
    private String onSale;

    /**
     * The argument order differs from the field order: discountPrice comes before
     * discountPercentage, and newProduct and onSale come before availableForOrder and showPrice.
     * Callers must keep that order.
     */
    public RecordDetails(String productId, String imageUrl, String productName, String price, String activityName, String discountPrice, String discountPercentage, String newProduct, String onSale, String availableForOrder, String showPrice) {

        // Every field is set through its public setter rather than directly, so a subclass that
        // overrides a setter also changes what the constructor stores.
        this.setProductId(productId);
        this.setImageUrl(imageUrl);
        this.setProductName(productName);
        this.setPrice(price);
        this.setActivityName(activityName);
        this.setDiscountPrice(discountPrice);
        this.setDiscountPercentage(discountPercentage);
        this.setNewProduct(newProduct);
        this.setOnSale(onSale);
        this.setAvailableForOrder(availableForOrder);
        this.setShowPrice(showPrice);
    }

    public String getAvailableForOrder(){
        return availableForOrder;
    }

    public void setAvailableForOrder(String availableForOrder){
        this.availableForOrder = availableForOrder;
    }

    public String getShowPrice(){
        return showPrice;
    }

    public void setShowPrice(String showPrice){
        this.showPrice = showPrice;
    }

    public String getNewProduct(){
        return newProduct;
    }

    public void setNewProduct(String newProduct){
        this.newProduct = newProduct;
    }

    public String getOnSale(){
        return onSale;
    }

    public void setOnSale(String onSale){
        this.onSale = onSale;
    }

    public String getDiscountPrice(){
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice){
        this.discountPrice = discountPrice;
    }

    public String getDiscountPercentage(){
        return discountPercentage;
    }

    public void setDiscountPercentage(String discountPercentage){
        this.discountPercentage = discountPercentage;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

}

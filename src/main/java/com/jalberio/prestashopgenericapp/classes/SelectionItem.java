/*
 * Plain holder for a choice with a label, description, image URL and integer quantity; the fields
 * are public, so code can read and change them directly as well as through the setters.
 */
package com.jalberio.prestashopgenericapp.classes;

public class SelectionItem {

    public String label;
    public String description;
    public int quantity;
    public String imageUrl;

    /**
     * imageUrl is the third argument and quantity the fourth.
     */
    public SelectionItem(String label, String description, String imageUrl, int quantity) {

        this.setLabel(label);
        this.setDescription(description);
        this.setQuantity(quantity);
        this.setImageUrl(imageUrl);

    }

    public String getLabel(){
        return label;
    }

    public void setQuantity(int quant){
        this.quantity = quant;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setDescription(String desc){
        this.description = desc;
    }

    public void setImageUrl(String img){
        this.imageUrl = img;
    }
}

package com.jalberio.prestashopgenericapp.classes;

/**
 * One product card of the product grids; the constructor's parameters tell what each field holds.
 */
public class RecordDetails {

    private String recordId;
    private String recordName;
    private String recordCode;
    private String recordType;
    private String recordStatus;
    private String recordNote;
    private String recordTitle;
    private String recordDate;
    private String recordUrl;
    private String recordLabel;
    private String recordValue;

    /**
     * The argument order differs from the field order: title comes before note, and label and
     * value come before date and url. Callers must keep that order.
     */
    public RecordDetails(String productId, String imageUrl, String productName, String price, String activityName, String discountPrice, String discountPercentage, String newProduct, String onSale, String availableForOrder, String showPrice) {

        this.setRecordId(productId);
        this.setRecordName(imageUrl);
        this.setRecordCode(productName);
        this.setRecordType(price);
        this.setRecordStatus(activityName);
        this.setRecordTitle(discountPrice);
        this.setRecordNote(discountPercentage);
        this.setRecordLabel(newProduct);
        this.setRecordValue(onSale);
        this.setRecordDate(availableForOrder);
        this.setRecordUrl(showPrice);
    }

    public String getRecordDate(){
        return recordDate;
    }

    public void setRecordDate(String date){
        this.recordDate = date;
    }

    public String getRecordUrl(){
        return recordUrl;
    }

    public void setRecordUrl(String url){
        this.recordUrl = url;
    }

    public String getRecordLabel(){
        return recordLabel;
    }

    public void setRecordLabel(String recordLabel){
        this.recordLabel = recordLabel;
    }

    public String getRecordValue(){
        return recordValue;
    }

    public void setRecordValue(String recordValue){
        this.recordValue = recordValue;
    }

    public String getRecordTitle(){
        return recordTitle;
    }

    public void setRecordTitle(String recordTitle){
        this.recordTitle = recordTitle;
    }

    public String getRecordNote(){
        return recordNote;
    }

    public void setRecordNote(String note){
        this.recordNote = note;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordCode() {
        return recordCode;
    }

    public void setRecordCode(String recordCode) {
        this.recordCode = recordCode;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
    }

}

package com.jalberio.prestashopgenericapp.classes;

/**
 * Generic holder for a list record; every field is an optional string.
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
    public RecordDetails(String id, String name, String code, String type, String status, String title, String note, String recordLabel, String recordValue, String date, String url) {

        this.setRecordId(id);
        this.setRecordName(name);
        this.setRecordCode(code);
        this.setRecordType(type);
        this.setRecordStatus(status);
        this.setRecordTitle(title);
        this.setRecordNote(note);
        this.setRecordLabel(recordLabel);
        this.setRecordValue(recordValue);
        this.setRecordDate(date);
        this.setRecordUrl(url);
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

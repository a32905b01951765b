/*
 * One customer address as the store sends it: its id, names, company, two street lines, city,
 * postcode, country and state each as both a name and an id, two phone numbers and an alias. Every
 * field is a String, ids included, and is only read through getters. Being Serializable lets an
 * instance travel in an Intent extra or a Bundle, since every field it holds is a String.
 */
package com.jalberio.prestashopgenericapp.models.shipping_address;

import java.io.Serializable;

public class Shipping_address implements Serializable {
    private String id_shipping_address;
    private String firstname;
    private String lastname;
    private String company;
    private String address_1;
    private String address_2;
    private String city;
    private String postcode;
    private String country;
    /**
     * country_id and id_state are the ids that go with the country and state names, and are kept
     * as text like the other ids.
     */
    private String country_id;
    private String state;
    private String id_state;
    private String phone;
    private String mobile_no;
    private String alias;

    public String getId_shipping_address() {
        return id_shipping_address;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress_1() {
        return address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getState() {
        return state;
    }

    public String getId_state() {
        return id_state;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAlias() {
        return alias;
    }
}

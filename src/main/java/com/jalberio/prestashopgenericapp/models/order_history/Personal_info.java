/*
 * Holds the customer's first and last name, gender, and the list of selectable Titles, each an id
 * and label. A form can therefore show the title choices next to the gender.
 */
package com.jalberio.prestashopgenericapp.models.order_history;

import com.jalberio.prestashopgenericapp.models.SignUp.Titles;

public class Personal_info {
    private String firstname;
    private String lastname;
    private String gender;
    private Titles[] titles;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getGender() {
        return gender;
    }

    public Titles[] getTitles() {
        return titles;
    }
}

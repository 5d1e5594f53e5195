/*
 * A mutable holder for a postal address: one field per part plus a phone number, each read and
 * written through a plain getter and setter. Nothing is checked, trimmed or normalised. A new
 * Address has every field null until it is set, so readers must allow for null parts. The parts
 * mirror those of a pickup store, so a store's company, address lines, city, state, zipcode and
 * country can be copied across one by one.
 */
package com.qualaro.model;

/**
 * A postal address, as used for shipping and for the chosen pickup store.
 */
public class Address {
    private String company;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipcode;
    private String country;
    private String phone;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

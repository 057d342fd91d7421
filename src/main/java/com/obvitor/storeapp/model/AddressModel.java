/*
 * Gson data holder for one delivery address, with a plain getter and setter for each field.
 */
package com.obvitor.storeapp.model;

/**
 * A delivery address (gson): the member's saved ones, the profile's default one, and the one
 * posted to CHANGE_ADDRESS. tel is the landline, tel2 the mobile; is_selected marks the address
 * chosen for delivery.
 */
public class AddressModel {

    private String address;
    private String tel;
    private String tel2;
    private String postCode;
    private String city;
    private String province;
    private String reciver;
    /**
     * lat and lon stay 0.0 when the JSON leaves them out.
     */
    private double lat;
    private double lon;
    /**
     * With no naming annotations, gson matches JSON keys to these exact field names, so the key
     * must be "is_selected"; it defaults to false when absent.
     */
    private boolean is_selected;

    /**
     * The no-argument constructor lets gson and callers build an empty address and fill it through
     * the setters.
     */
    public AddressModel() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getReciver() {
        return reciver;
    }

    public void setReciver(String reciver) {
        this.reciver = reciver;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}

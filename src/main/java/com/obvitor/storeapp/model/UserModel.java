/*
 * Holds a member's profile as private fields behind plain getters and setters, with no logic of
 * its own. gson maps fields by name, so each field name is a JSON key, both in the server's
 * answers and in the copy stored under USER_INFO. Renaming a field therefore changes the key, and
 * a copy stored before the rename would no longer fill it.
 */
package com.obvitor.storeapp.model;

/**
 * The member, as the server sends it (gson) and as it is stored under USER_INFO. The
 * seven-argument constructor builds the bodies posted for sign-up and profile edits; login posts
 * one with only email and password set. credit -1 means the member has no credit account;
 * lat/lon 0 mean no location.
 */
public class UserModel {

    private String userId;
    private String membershipId;
    private String fullName;
    private String email;
    /**
     * gson leaves out null fields by default, so the password goes into the JSON only when it has
     * been set, as it is for login, sign-up and profile edits.
     */
    private String password;
    private String address;
    private String postalCode;
    private String tell;
    private String mobile;
    private int credit;
    private int debt;
    /**
     * The JSON key is isEnable, taken from the field name; the accessors isEnable and setIsEnable
     * do not affect it, and a missing key reads as false.
     */
    private boolean isEnable;
    private String nationalId;
    /**
     * A missing cityId or provinceId reads as 0, because the int field keeps its default when the
     * JSON omits it; cityName and provinceName stay null in that case.
     */
    private int cityId;
    private String cityName;
    private int provinceId;
    private String provinceName;
    private double lat;
    private double lon;

    public UserModel() {
    }

    /**
     * The name argument goes into fullName. Everything else keeps its default: userId and
     * nationalId stay null, and credit, debt, cityId, provinceId, lat and lon stay 0. Because gson
     * writes primitives even at their defaults, the posted body carries credit 0 rather than -1
     * and isEnable false.
     */
    public UserModel(String name, String email, String password, String address, String postalCode,
                     String tell, String mobile) {
        this.fullName = name;
        this.email = email;
        this.password = password;
        this.address = address;
        this.postalCode = postalCode;
        this.tell = tell;
        this.mobile = mobile;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(String membershipId) {
        this.membershipId = membershipId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getDebt() {
        return debt;
    }

    public void setDebt(int debt) {
        this.debt = debt;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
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
}

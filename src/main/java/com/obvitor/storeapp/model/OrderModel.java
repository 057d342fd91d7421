/*
 * Holds the fields of one order as package-private values, each with a plain getter and setter
 * pair. No method derives, converts or checks a value, so whatever a parser or caller sets is
 * returned unchanged. Any validation of addresses, codes or totals has to happen in the code that
 * fills or reads the object.
 */
package com.obvitor.storeapp.model;

public class OrderModel {

    /**
     * date is kept as text, so its format is whatever the source supplied, and no parsing or
     * ordering by date happens here.
     */
    String address,date;
    /**
     * status and total are plain ints with no range enforced here; codes and amounts are taken
     * exactly as given.
     */
    int ordID,codeRahgiri,status,total;
    int sSalt,sCity,sState;
    String sReceiver,paymethod;


    public int getsCity() {
        return sCity;
    }

    public void setsCity(int sCity) {
        this.sCity = sCity;
    }

    public int getsState() {
        return sState;
    }

    public void setsState(int sState) {
        this.sState = sState;
    }

    public String getsReceiver() {
        return sReceiver;
    }

    public void setsReceiver(String sReceiver) {
        this.sReceiver = sReceiver;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getOrdID() {
        return ordID;
    }

    public void setOrdID(int ordID) {
        this.ordID = ordID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCodeRahgiri() {
        return codeRahgiri;
    }

    public void setCodeRahgiri(int codeRahgiri) {
        this.codeRahgiri = codeRahgiri;
    }

    public int getsSalt() {
        return sSalt;
    }

    public void setsSalt(int sSalt) {
        this.sSalt = sSalt;
    }

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }
}
